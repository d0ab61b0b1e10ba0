package com.alvalin.protocal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeTools {
    /**
     * Local time of a watch timestamp in seconds, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getTimeString(long seconds) {
        // Seconds become milliseconds as a long, in the default time zone; a new formatter per
        // call keeps it thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }
}
