package com.dalroro.android.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class DateFormatUtils {

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text; 0 when it is neither.
     */
    public static long fromDateStringToLong(String date) {
        if (date == null) {
            return 0;
        }
        // A 10-character text uses the date-only pattern; anything longer uses the date-time
        // pattern.
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // parse reads from the start and may ignore trailing text. It uses the default time
            // zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatDate(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // SimpleDateFormat is not thread-safe, so every call makes its own.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The date of a text in pattern; null when it doesn't match.
     */
    public static Date formatStrToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text in another pattern.
     */
    public static String formatStrToStr(String date, String pattern) {
        long time = fromDateStringToLong(date);
        // Unparsed text, and a null, come back unchanged.
        return time == 0 ? date : formatDate(time, pattern);
    }

    public static String formatDateStr(String date, String fromPattern, String toPattern) {
        Date d = formatStrToDate(date, fromPattern);
        // Text that does not match fromPattern comes back unchanged.
        return d == null ? date : formatDate(d, toPattern);
    }

    public static Date addDate(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Negative days go back. Calendar carries over month and year ends.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Calendar days from start to end (0 on the same day, 1 when end is the next day).
     */
    public static long getDaySub(Date start, Date end) {
        // Rounding absorbs days shortened or lengthened by daylight saving: 23 h / 24 h = 0.958
        // rounds to 1. The result is negative when end is before start.
        return Math.round((startOfDay(end) - startOfDay(start)) / (24 * 3600 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
