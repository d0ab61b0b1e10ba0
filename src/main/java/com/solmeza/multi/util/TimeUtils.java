/*
 * Reads parts of the current local date and time. It also converts dates given with a 1-12 month
 * into yyyyMMdd strings or into epoch milliseconds in the default time zone.
 */
package com.solmeza.multi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Each getter takes a fresh Calendar, so separate calls such as getYear then getMonth read the
     * clock at different moments.
     */
    private static Calendar now() {
        return Calendar.getInstance();
    }

    public static int getYear() {
        return now().get(Calendar.YEAR);
    }

    /**
     * 1-12
     */
    public static int getMonth() {
        return now().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return now().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return now().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return now().get(Calendar.MINUTE);
    }

    public static int getSecond() {
        return now().get(Calendar.SECOND);
    }

    /**
     * "yyyyMMdd", digits only, so callers parse it as an int to compare days.
     */
    public static String getCurTimeFormat(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    public static String getCurTimeFormat(int year, int month, int day) {
        // The month is shifted to Calendar's 0-based form; for example, month 3 becomes Calendar
        // index 2 and is still written as 03.
        return getCurTimeFormat(new GregorianCalendar(year, month - 1, day).getTime());
    }

    /**
     * Local time to milliseconds; month is 1-12.
     */
    public static long dateToStamp(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
    }

    public static long getDateToStampStart(int year, int month, int day) {
        return dateToStamp(year, month, day, 0, 0, 0);
    }

    public static long getDateToStampEnd(int year, int month, int day) {
        // Adding 999 ms makes the end the last millisecond of the day, 23:59:59.999, so start to
        // end covers the whole day.
        return dateToStamp(year, month, day, 23, 59, 59) + 999;
    }
}
