/*
 * Sends SDK messages to the Android debug log under one tag.
 */
package com.pelrerex.sdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class SdkLog {
    private static final String TAG = "pelrerex-sdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
