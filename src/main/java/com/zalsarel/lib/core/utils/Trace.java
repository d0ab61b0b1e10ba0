/*
 * Forwards messages to Android Log under one fixed tag, at five levels, each printed only while
 * DEBUG_MODE is true.
 */
package com.zalsarel.lib.core.utils;

import android.util.Log;

public class Trace {
    /**
     * Public and mutable, so any caller can silence every level at runtime.
     */
    public static boolean DEBUG_MODE = true;
    public static final String LOG_KEY = "mo_ble";

    public static void v(String message) {
        if (DEBUG_MODE) {
            Log.v(LOG_KEY, message);
        }
    }

    public static void d(String message) {
        if (DEBUG_MODE) {
            Log.d(LOG_KEY, message);
        }
    }

    public static void i(String message) {
        if (DEBUG_MODE) {
            Log.i(LOG_KEY, message);
        }
    }

    public static void w(String message) {
        if (DEBUG_MODE) {
            Log.w(LOG_KEY, message);
        }
    }

    public static void e(String message) {
        if (DEBUG_MODE) {
            Log.e(LOG_KEY, message);
        }
    }
}
