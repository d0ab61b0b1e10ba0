/*
 * Wraps android.util.Log in static methods that print only while the shared isPrint flag is true,
 * and otherwise return -1 instead of Log's result. The overloads take the shared default tag, an
 * explicit tag, the simple class name of a tag object, a Throwable, or several message parts that
 * getLogMessage joins into one string.
 */
package com.clj.fastble.log;

import android.util.Log;

public final class BleLog {
    /**
     * Shared by all callers, but only the two one-argument i methods read it, so setTag changes
     * their tag everywhere.
     */
    private
    static String defaultTag = "FastBle";

    private BleLog(){

    }

    /**
     * Public and mutable: setting it to false makes every method skip logging and return -1.
     */
    public static boolean isPrint = true;

    public static void setTag(String tag){
        defaultTag = tag;
    }

    public static int i(Object msg) {
        if (isPrint && msg != null) {
            return Log.i(defaultTag, msg.toString());
        }
        return -1;
    }

    /**
     * A String argument binds here rather than to i(Object), though both log the same text.
     */
    public static int i(String msg) {
        if (isPrint && msg != null) {
            return Log.i(defaultTag, msg);
        }
        return -1;
    }

    /**
     * Null messages are dropped with -1 rather than passed to Log.
     */
    public static int v(String tag, String msg) {
        if (isPrint && msg != null)
            return Log.v(tag, msg);
        return -1;
    }

    public static int d(String tag, String msg) {
        if (isPrint && msg != null)
            return Log.d(tag, msg);
        return -1;
    }

    public static int i(String tag, String msg) {
        if (isPrint && msg != null)
            return Log.i(tag, msg);
        return -1;
    }

    public static int w(String tag, String msg) {
        if (isPrint && msg != null)
            return Log.w(tag, msg);
        return -1;
    }

    public static int e(String tag, String msg) {
        if (isPrint && msg != null)
            return Log.e(tag, msg);
        return -1;
    }

    // ---------自定义
    public static int v(String tag, Object... msg) {
        // Binds only when the arguments don't fit a (String, String) overload, e.g. v(tag, "n=",
        // 5); it needs no null check because getLogMessage skips null parts.
        if (isPrint)
            return Log.v(tag, getLogMessage(msg));
        return -1;
    }

    public static int d(String tag, Object... msg) {
        if (isPrint)
            return Log.d(tag, getLogMessage(msg));
        return -1;
    }

    public static int i(String tag, Object... msg) {
        if (isPrint)
            return Log.i(tag, getLogMessage(msg));
        return -1;
    }

    public static int w(String tag, Object... msg) {
        if (isPrint)
            return Log.w(tag, getLogMessage(msg));
        return -1;
    }

    public static int e(String tag, Object... msg) {
        if (isPrint)
            return Log.e(tag, getLogMessage(msg));
        return -1;
    }

    /**
     * Concatenates each non-null part's toString with no separator, so ("id", null, 7) gives
     * "id7"; a null or empty array gives an empty string.
     */
    private static String getLogMessage(Object... objects) {
        if (objects == null || objects.length <= 0)
            return "";
        StringBuilder buffer = new StringBuilder();
        for (Object object : objects) {
            if (object != null)
                buffer.append(object.toString());
        }
        return buffer.toString();
    }

    /**
     * Keeps the same null-message rule as the two-argument forms and passes the Throwable through
     * to Log.
     */
    public static int v(String tag, String msg, Throwable tr) {
        if (isPrint && msg != null)
            return Log.v(tag, msg, tr);
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (isPrint && msg != null)
            return Log.d(tag, msg, tr);
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (isPrint && msg != null)
            return Log.i(tag, msg, tr);
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isPrint && msg != null)
            return Log.w(tag, msg, tr);
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isPrint && msg != null)
            return Log.e(tag, msg, tr);
        return -1;
    }

    // ---------自定义
    public static int v(Object tag, String msg) {
        // Chosen when the tag is not a String, e.g. v(this, msg) logs under the caller's simple
        // class name; tag must be non-null while printing is on, because getClass is called on it.
        if (isPrint)
            return Log.v(tag.getClass().getSimpleName(), msg);
        return -1;
    }

    public static int d(Object tag, String msg) {
        if (isPrint)
            return Log.d(tag.getClass().getSimpleName(), msg);
        return -1;
    }

    public static int i(Object tag, String msg) {
        if (isPrint)
            return Log.i(tag.getClass().getSimpleName(), msg);
        return -1;
    }

    public static int w(Object tag, String msg) {

        if (isPrint)
            return Log.w(tag.getClass().getSimpleName(), msg);
        return -1;
    }

    public static int e(Object tag, String msg) {
        if (isPrint)
            return Log.e(tag.getClass().getSimpleName(), msg);
        return -1;
    }
}
