/*
 * Static wrappers that write error and info lines under one tag; String.valueOf turns a null
 * message into "null".
 */
package com.ralvomex.xlibs.core.logger;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
