/*
 * Stand-in for afinal's FinalBitmap: loads an image URL off the main thread (HttpURLConnection and
 * BitmapFactory) and shows it in the ImageView on the main thread.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

	/** The URL each view was last asked to show (main thread only), so a reused list row keeps its own image. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private final Handler main = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView view, String url) {
		display(view, url, null, null);
	}

	public void display(final ImageView view, final String url, Bitmap loadingBitmap, final Bitmap loadfailBitmap) {
		if (loadingBitmap != null) {
			view.setImageBitmap(loadingBitmap);
		}
		WANTED.put(view, url);
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url != WANTED.get(view)) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (loadfailBitmap != null) {
							view.setImageBitmap(loadfailBitmap);
						}
					}
				});
			}
		});
		loader.setDaemon(true);
		loader.start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
