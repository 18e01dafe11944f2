/*
 * Sends a POST body on a new background thread and hands the response text to a callback, posting
 * it through a Handler when one is given. doPostAsyn owns the threading and error reporting, while
 * doPost does the blocking HTTP exchange.
 */
package jin.example.migj.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;

/**
 * 异步POST请求：在新线程里发送，结果交给CallBack（在所给handler的线程上，没有handler时在该线程上）。
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * params是表单串(a=b&c=d)或JSON串，原样作为请求体。失败时给handler发-101，不回调。
	 */
	public static void doPostAsyn(final String urlStr, final String params,
			final Handler handler, final CallBack callBack) {
		new Thread() {
			public void run() {
				String result;
				try {
					// Any failure ends here with the -101 message and no callback, including an
					// HTTP error status that makes getInputStream throw.
					result = doPost(urlStr, params);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(-101);// 网络连接超时
					}
					return;
				}
				if (callBack == null) {
					return;
				}
				Runnable reply = new Runnable() {
					public void run() {
						callBack.onRequestComplete(result);
					}
				};
				if (handler != null) {
					handler.post(reply);
				} else {
					// Without a handler the callback runs on this worker thread, so it must not
					// touch views.
					reply.run();
				}
			}
		}.start();
	}

	private static String doPost(String urlStr, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			String body = params == null ? "" : params;
			// A body that starts with { after trimming, such as {"id":1}, is sent as JSON; a=1&b=2
			// is sent as a form.
			conn.setRequestProperty("Content-Type", body.trim().startsWith("{")
					? "application/json;charset=utf-8"
					: "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The response is always decoded as UTF-8, whatever charset the server declares.
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
