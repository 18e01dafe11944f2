/*
 * Wraps one process-wide SharedPreferences file behind static getters and setters. init must run
 * before any other call, because every method dereferences the static sp and throws
 * NullPointerException while it is null.
 */
package jin.example.migj.http;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局SharedPreferences读写，先init再使用。
 */
public class SharedPreferencesMgr {

	private static SharedPreferences sp;

	public static void init(Context context, String name) {
		// The application context is used so the stored reference keeps no Activity alive.
		sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		// commit writes synchronously on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 清空所有保存的数据 */
	public static void clearAll() {
		sp.edit().clear().commit();
	}
}
