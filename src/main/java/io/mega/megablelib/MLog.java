/*
 * Wraps android.util.Log so that debug and info output follows a process-wide switch, off at
 * start, while errors are always logged.
 */
package io.mega.megablelib;

import android.util.Log;

/**
 * SDK log: debug and info lines only when enabled.
 */
class MLog {

    /**
     * One static switch shared by every caller in the process.
     */
    private static boolean sDebug = false;

    static void setDebugEnable(boolean enable) {
        sDebug = enable;
    }

    static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Errors ignore the switch.
     */
    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
