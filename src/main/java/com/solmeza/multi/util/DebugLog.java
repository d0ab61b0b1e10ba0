/*
 * Sends debug and info messages to logcat under one fixed tag shared by the whole SDK.
 */
package com.solmeza.multi.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "SolmeZa";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
