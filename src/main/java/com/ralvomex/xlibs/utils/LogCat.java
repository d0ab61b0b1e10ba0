/*
 * Writes info and warning lines to the Android log under one fixed tag; String.valueOf turns a
 * null message into "null".
 */
package com.ralvomex.xlibs.utils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogCat {

    private static final String TAG = "xlibs";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
