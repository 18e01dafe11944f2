/*
 * Stand-in for the JPush client's JPushInterface: there is no push service here; the alias and tags the app
 * sets are kept in alias and tags, and the callback is told 0 on the main looper. A custom
 * message reaches the app as the client delivers it: a broadcast of ACTION_MESSAGE_RECEIVED with the message
 * under EXTRA_MESSAGE and its extras (a JSON text) under EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static volatile String alias;
	public static volatile Set<String> tags;

	private JPushInterface() {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		answer(callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = new HashSet<String>(tags);
		answer(callback);
	}

	/** Statistics of app use; nothing is reported here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static void answer(final TagAliasCallback callback) {
		final String keptAlias = alias;
		final Set<String> keptTags = tags;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, keptAlias, keptTags);
			}
		});
	}
}
