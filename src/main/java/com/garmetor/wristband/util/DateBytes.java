/*
 * Static helpers giving today's year, month and day as single bytes; each call builds its own
 * Calendar, so calls that straddle midnight can come from different days.
 */
package com.garmetor.wristband.util;

import java.util.Calendar;

/**
 * 当天日期的三个字节：年（减2000）、月（1-12）、日
 */
public class DateBytes {

    public static byte firstByte() {
        return (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000);
    }

    public static byte secondByte() {
        return (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static byte thirdByte() {
        return (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
