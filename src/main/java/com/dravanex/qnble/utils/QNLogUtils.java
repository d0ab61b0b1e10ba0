/*
 * Static logging gate for the SDK, driven by two process-wide flags that are both off by default.
 * One flag decides whether messages reach logcat. The other decides whether logAndWrite also
 * appends a timestamped line to a file on external storage. Arguments are joined with spaces
 * before output.
 */
package com.dravanex.qnble.utils;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：打开日志时输出到 logcat，打开写文件时 logAndWrite 的内容同时追加到外部存储的日志文件。
 */
public class QNLogUtils {

    private static final String TAG = "qn-ble";

    private static boolean logEnable = false;
    private static boolean writeEnable = false;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setWriteEnable(boolean enable) {
        writeEnable = enable;
    }

    public static void log(Object... args) {
        if (logEnable) {
            Log.d(TAG, join(args));
        }
    }

    public static void companyLog(Object... args) {
        // Hands the same varargs array on, so the output is identical to log.
        log(args);
    }

    public static void error(Object... args) {
        if (logEnable) {
            Log.e(TAG, join(args));
        }
    }

    public static void logAndWrite(Object... args) {
        String msg = join(args);
        // Logcat output still depends on logEnable, while the file write below depends only on
        // writeEnable.
        log(msg);
        if (!writeEnable) {
            return;
        }
        try {
            // Opens the file in append mode on each call. Any failure is reported with Log.e even
            // when logEnable is off.
            FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qn_ble_sdk.log", true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + ":" + msg + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "写日志文件失败:" + e);
        }
    }

    /** 字节数组转为以空格分隔的大写十六进制 */
    public static String byte2hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so (byte) 0xFF prints as FF; {0x0A, (byte)
            // 0xFF} gives "0A FF".
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            // Each argument, with null written as "null", is followed by a space, so the result
            // ends with one.
            sb.append(o).append(' ');
        }
        return sb.toString();
    }
}
