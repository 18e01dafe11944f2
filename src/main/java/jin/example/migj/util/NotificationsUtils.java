/*
 * Asks NotificationManagerCompat whether notifications are switched on for this app.
 */
package jin.example.migj.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

	/**
	 * 是否允许本应用发通知
	 */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
