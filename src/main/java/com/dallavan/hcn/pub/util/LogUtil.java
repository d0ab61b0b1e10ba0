/*
 * Writes logs to android.util.Log, either under the fixed tag "hcn" or under a tag the caller
 * passes in.
 */
package com.dallavan.hcn.pub.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "hcn";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
