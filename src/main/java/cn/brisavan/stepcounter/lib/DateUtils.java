/*
 * Converts between the current time, epoch milliseconds and date strings under caller-supplied
 * patterns. The synchronized methods reset the shared formatter's pattern on every call, so one
 * call's pattern never leaks into the next; getTodayDate builds its own formatter instead. A parse
 * failure gives 0, and the string-to-string form uses that 0 to hand back its input.
 */
package cn.brisavan.stepcounter.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * One formatter is shared by all static calls, and each call swaps its pattern;
     * SimpleDateFormat is not thread-safe, so calls that use it are synchronized.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat();

    /**
     * 获取当前时间
     */
    public static synchronized String getCurrentDate(String pattern) {
        SIMPLE_DATE_FORMAT.applyPattern(pattern);

        Date curDate = new Date(System.currentTimeMillis());

        return SIMPLE_DATE_FORMAT.format(curDate);
    }

    /**
     * 获取当天时间
     */
    public static String getTodayDate() {
        Date curDate = new Date(System.currentTimeMillis());
        // Uses a formatter of its own, so this method needs no lock on the shared one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        return formatter.format(curDate);
    }

    public static synchronized long getDateMillis(String date, String pattern) {
        // Stays 0 if parsing fails, so 0 doubles as the failure signal.
        long time = 0;

        SIMPLE_DATE_FORMAT.applyPattern(pattern);
        try {
            Date d = SIMPLE_DATE_FORMAT.parse(date);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static synchronized String dateFormat(long time, String pattern) {
        SIMPLE_DATE_FORMAT.applyPattern(pattern);

        Date curDate = new Date(time);

        return SIMPLE_DATE_FORMAT.format(curDate);
    }

    public static String dateFormat(String date, String fromPattern, String toPattern){
        long time = getDateMillis(date, fromPattern);

        // A string that does not match fromPattern comes back unchanged, as does one that parses
        // to exactly epoch 0.
        if (0L == time) {
            return date;
        }

        return dateFormat(time, toPattern);
    }
}
