/*
 * Thin wrapper that passes debug and error messages straight to android.util.Log.
 */
package com.android.mltcode.blecorelib.utils;

import android.util.Log;

public class DebugLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
