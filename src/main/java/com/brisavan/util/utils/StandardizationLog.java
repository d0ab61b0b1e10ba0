/*
 * Logs under Standardization.LOG_TAG; whether info messages are written depends on the debug
 * switch.
 */
package com.brisavan.util.utils;

import android.util.Log;

import com.brisavan.util.Standardization;

/**
 * 标准化sdk日志，debug模式下输出
 */
public class StandardizationLog {

    public static void i(String msg) {
        // The switch is read on every call, so toggling debug takes effect at once.
        if (Standardization.getInstance().isDebug()) {
            Log.i(Standardization.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        // 错误总是输出
        Log.e(Standardization.LOG_TAG, msg);
    }
}
