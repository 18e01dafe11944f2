/* Stand-in for okhttpfinal's JsonHttpRequestCallback: told the reply of an HttpRequest as a fastjson object. */
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class JsonHttpRequestCallback {

	/** Called on the main thread with the parsed reply. */
	protected void onSuccess(JSONObject obj) {
	}
}
