/*
 * Formats the current time with the caller's pattern, building a new SimpleDateFormat on each call
 * so no formatter instance is shared between threads.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * describe: 时间工具
 *
 */
public class ZTimeTool {

    /**
     * 按格式取当前时间，如 "yy-MM-dd-HH-mm-ss"
     */
    public static String getCurrentDateTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
