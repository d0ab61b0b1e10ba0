/*
 * Wraps android.util.Log so that each message is dropped when MiaoCoreApplication.isReal is true
 * and is otherwise forwarded with the same tag, message and level. The flag is read at every call,
 * so no setup order is needed beyond that field holding its intended value.
 */
package cn.jalvovio.core.lib.utils;

import android.util.Log;

import cn.jalvovio.core.lib.MiaoCoreApplication;

public class MiaoLog {


    /**
     * Verbose 详细
     */
    public static void v(String tag, String msg) {
        // Logging is on only while isReal is false, and the same test guards each of the ten
        // methods.
        if (!MiaoCoreApplication.isReal) {
            Log.v(tag, msg);
        }
    }


    /**
     * @param tag 标签
     * @param msg 打印信息
     */
    public static void d(String tag, String msg) {
        if (!MiaoCoreApplication.isReal) {
            Log.d(tag, msg);
        }
    }

    /**
     * @param tag 标签
     * @param msg 打印信息
     */
    public static void i(String tag, String msg) {
        if (!MiaoCoreApplication.isReal) {
            Log.i(tag, msg);
        }
    }

    /**
     * @param tag 标签
     * @param msg 打印信息
     */
    public static void w(String tag, String msg) {
        if (!MiaoCoreApplication.isReal) {
            Log.w(tag, msg);
        }
    }

    /**
     * @param tag 标签
     * @param msg 打印信息
     */
    public static void e(String tag, String msg) {
        if (!MiaoCoreApplication.isReal) {
            Log.e(tag, msg);
        }
    }


    /**
     * The Throwable overloads pass tr through unchanged, so Log appends its stack trace after the
     * message.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (!MiaoCoreApplication.isReal) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!MiaoCoreApplication.isReal) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (!MiaoCoreApplication.isReal) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!MiaoCoreApplication.isReal) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!MiaoCoreApplication.isReal) {
            Log.e(tag, msg, tr);
        }
    }
}
