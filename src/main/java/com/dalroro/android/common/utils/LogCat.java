/*
 * Sends info, warning and error lines to the Android log, using the fixed tag "LogCat" when the
 * caller gives none. Each message passes through String.valueOf, so a null message is logged as
 * the text "null".
 */
package com.dalroro.android.common.utils;

import android.util.Log;

/**
 * Log lines, under the caller's tag or a common one.
 */
public class LogCat {

    private static final String TAG = "LogCat";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
