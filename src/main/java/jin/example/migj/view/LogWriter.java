/*
 * Appends one timestamped line per call to migj/log.txt on external storage, catching any
 * exception so that a failed write only prints a stack trace.
 */
package jin.example.migj.view;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

/**
 * 调试日志：每次追加一行（带时间）到外部存储的 migj/log.txt，写不了就忽略。
 */
public class LogWriter {

	public static void writeTxtToFile(String content) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "migj");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "log.txt"), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			// CRLF ends each line, and the text is encoded as UTF-8 whatever the platform default
			// is.
			out.write((time + " " + content + "\r\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
