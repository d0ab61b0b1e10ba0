/*
 * Writes debug, info and error messages to the Android log under one fixed tag, but only after
 * setDebug(true) has been called.
 */
package com.evmero.protocol.util;

import android.util.Log;

/**
 * SDK日志，setDebug(true)后才输出
 */
public class VPLogger {
    private static final String TAG = "VPLogger";
    /**
     * This flag is static and shared by every caller, and it is false by default, so d, i and e
     * drop every message until it is set.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
