/*
 * Handles only custom push messages. It reads the type field from the JSON extras, sets the
 * matching stored flag and sends the matching local broadcast. When either MainActivity is in the
 * foreground, it also forwards the message text and extras.
 */
package jin.example.migj;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 极光推送的自定义消息：附加字段的type（house房源、activity活动、order账单）点亮对应的“新”标记；
 * 主界面在前台时把消息和附加字段转给它。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other push action returns at once.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		// Stays empty when extras are missing, blank or not valid JSON, and optString also gives
		// an empty string when type is absent, so no flag is raised.
		String type = "";
		if (!ExampleUtil.isEmpty(extras)) {
			try {
				type = new JSONObject(extras).optString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 标记留到界面onResume时再显示，广播让正在显示的界面马上显示
		if (type.equals("house")) {
			SharedPreferencesMgr.setBoolean("isHouseShow", true);
			context.sendBroadcast(new Intent("send.house.message"));
		} else if (type.equals("activity")) {
			SharedPreferencesMgr.setBoolean("isActivityShow", true);
			context.sendBroadcast(new Intent("send.activity.message"));
		} else if (type.equals("order")) {
			SharedPreferencesMgr.setBoolean("isOrderShow", true);
			context.sendBroadcast(new Intent("send.order.message"));
		}
		// The forwarded intent always uses the action and keys of the news MainActivity, even when
		// only the other MainActivity is in front.
		if (MainActivity.isForeground || jin.example.migj.activity.MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
