/*
 * Holds one static check that tells whether text parses as JSON.
 */
package jin.example.migj.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

	/**
	 * 判断是否可被解析为json对象或数组（否则按AES密文处理）
	 */
	public static boolean isJSONValid3(String text) {
		if (text == null) {
			return false;
		}
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			// An array is tried only after the object parse fails.
			try {
				new JSONArray(text);
				return true;
			} catch (JSONException e1) {
				return false;
			}
		}
	}
}
