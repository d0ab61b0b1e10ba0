package com.dalroro.android.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
