/*
 * Stand-in for okhttpfinal's HttpRequest: posts the params as a multipart form with OkHttp on a worker thread,
 * parses the reply with fastjson and hands it to the callback on the main thread.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpRequest {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	private HttpRequest() {
	}

	public static void post(String url, RequestParams params, final JsonHttpRequestCallback callback) {
		final Request request = new Request.Builder().url(url).headers(params.headers.build())
				.post(params.body.build()).build();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = CLIENT.newCall(request).execute();
					final JSONObject obj;
					try {
						obj = JSON.parseObject(response.body().string());
					} finally {
						response.close();
					}
					if (obj != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(obj);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		worker.setDaemon(true);
		worker.start();
	}
}
