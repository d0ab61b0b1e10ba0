/*
 * Checks whether a string parses strictly as a date and a time to the minute.
 */
package com.evmero.protocol.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 日期是否合法，格式 yyyy-MM-dd HH:mm（如 2019-03-05 13:30）
     */
    public static boolean isDateVailt(String time) {
        if (time == null) {
            return false;
        }
        // A new formatter on each call means no SimpleDateFormat, which keeps parse state, is
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Strict parsing rejects values such as month 13, February 30 or hour 25 and does not roll
        // them over.
        format.setLenient(false);
        try {
            // parse(String) needs a match only from the start, so trailing text after the minutes
            // still passes.
            format.parse(time);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
