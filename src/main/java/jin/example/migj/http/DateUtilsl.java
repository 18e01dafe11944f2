/*
 * Formats a Unix timestamp given in seconds as a yyyy-MM-dd date in the device's default time
 * zone.
 */
package jin.example.migj.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilsl {

	/**
	 * 时间戳（秒）转成日期字符串 yyyy-MM-dd
	 */
	public static String getDateToString(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
