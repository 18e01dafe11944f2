/*
 * Reads today's date from the default Calendar, using a fresh instance on each call.
 */
package jin.example.migj.timepicker;

import java.util.Calendar;

/**
 * 今天的年、月、日，给日期选择框定初始位置用。都是不补零的数字文字。
 */
public class Util {

    public static String getTodayYearTime() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 1 到 12
     */
    public static String getMonth() {
        // Calendar.MONTH counts from 0, so January becomes 1.
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
