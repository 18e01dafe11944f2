/*
 * Downloads an image over HTTP with 10 second connect and read timeouts and decodes it to a Bitmap
 * on the calling thread.
 */
package jin.example.migj.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PostPic {

	/**
	 * 下载网络图片（阻塞，需在子线程调用），失败返回null
	 */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the caller sees only a null bitmap.
			e.printStackTrace();
		}
		return bitmap;
	}
}
