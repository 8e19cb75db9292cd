/*
 * Formats epoch milliseconds as local text to the minute; 0 yields the epoch, not an empty string.
 */
package cn.lannevo.emergency.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** 毫秒 -> "yyyy-MM-dd HH:mm" */
    public static String getString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
