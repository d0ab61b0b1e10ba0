/*
 * Reads the device's current offset from UTC, in seconds, from the default time zone.
 */
package com.pelrerex.sdk.util;

import java.util.TimeZone;

public class TimeUtil {

    /**
     * 本机时区相对 UTC 的秒数（含夏令时），例如东八区为 28800
     */
    public static int getTimeZoneSecond() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
