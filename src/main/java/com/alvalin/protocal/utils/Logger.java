/*
 * Static wrappers that pass a tag and a message, or a throwable, straight to android.util.Log at
 * info, debug, warn and error levels.
 */
package com.alvalin.protocal.utils;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs the throwable with an empty message.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
