/*
 * Wraps android.util.Log behind one static switch, isPrint, so all logging can be turned off at
 * once; when it is off, or when a String message is null in the forms that check it, a method
 * returns -1 instead of the Log result. Overloads differ in how the tag is chosen: the
 * one-argument i forms use the settable default tag, and the others take an explicit tag or use
 * the simple class name of a passed object. Varargs forms build the message by joining pieces
 * through getLogMessage.
 */
package cn.jalvovio.core.lib.bluetooth.log;

import android.util.Log;

/**
 * Log管理
 */
@SuppressWarnings("unused")
final public class BleLog {
    /**
     * Changed only through setTag and read only by the one-argument i overloads; every tagged
     * overload ignores it.
     */
    private static String defaultTag = "Log";

    /**
     * Public and mutable, so any caller can silence logging globally; it is read on every call.
     */
    public static boolean isPrint = true;

    private BleLog() {
    }

    public static void setTag(String tag) {
        defaultTag = tag;
    }

    public static int i(Object object) {
        // Logs the object's toString; a null object is skipped and yields -1.
        return isPrint && (null != object) ? Log.i(defaultTag, object.toString()) : -1;
    }

    public static int i(String message) {
        return isPrint && (null != message) ? Log.i(defaultTag, message) : -1;
    }

    public static int v(String tag, String message) {
        return isPrint && (null != message) ? Log.v(tag, message) : -1;
    }

    public static int d(String tag, String message) {
        return isPrint && (null != message) ? Log.d(tag, message) : -1;
    }

    public static int i(String tag, String message) {
        return isPrint && (null != message) ? Log.i(tag, message) : -1;
    }

    public static int w(String tag, String message) {
        return isPrint && (null != message) ? Log.w(tag, message) : -1;
    }

    public static int e(String tag, String message) {
        return isPrint && (null != message) ? Log.e(tag, message) : -1;
    }

    /**
     * A call with just a tag and one String binds to the more specific String overload above, so
     * only extra or non-String pieces reach this form, which has no null check and logs whatever
     * getLogMessage builds.
     */
    public static int v(String tag, Object... message) {
        return isPrint ? Log.v(tag, getLogMessage(message)) : -1;
    }

    public static int d(String tag, Object... message) {
        return isPrint ? Log.d(tag, getLogMessage(message)) : -1;
    }

    public static int i(String tag, Object... message) {
        return isPrint ? Log.i(tag, getLogMessage(message)) : -1;
    }

    public static int w(String tag, Object... message) {
        return isPrint ? Log.w(tag, getLogMessage(message)) : -1;
    }

    public static int e(String tag, Object... message) {
        return isPrint ? Log.e(tag, getLogMessage(message)) : -1;
    }

    /**
     * Joins the toString of each non-null piece with no separator, e.g. ("id=", null, 7) gives
     * "id=7"; a null or empty array gives an empty string.
     */
    private static String getLogMessage(Object... object) {
        if (null != object && 0 < object.length) {
            StringBuilder value = new StringBuilder();
            for (Object obj : object) {
                if (null != obj) {
                    value.append(obj.toString());
                }
            }
            return value.toString();
        }
        return "";
    }

    public static int v(String tag, String message, Throwable throwable) {
        return isPrint && (null != message) ? Log.v(tag, message, throwable) : -1;
    }

    public static int d(String tag, String message, Throwable throwable) {
        return isPrint && (null != message) ? Log.d(tag, message, throwable) : -1;
    }

    public static int i(String tag, String message, Throwable throwable) {
        return isPrint && (null != message) ? Log.i(tag, message, throwable) : -1;
    }

    public static int w(String tag, String message, Throwable throwable) {
        return isPrint && (null != message) ? Log.w(tag, message, throwable) : -1;
    }

    public static int e(String tag, String message, Throwable throwable) {
        return isPrint && (null != message) ? Log.e(tag, message, throwable) : -1;
    }

    /**
     * Tag is the simple class name of classObject, so with logging on a null classObject throws
     * NullPointerException; a String first argument binds to the String-tag overload instead, and
     * message is not null-checked here.
     */
    public static int v(Object classObject, String message) {
        return isPrint ? Log.v(classObject.getClass().getSimpleName(), message) : -1;
    }

    public static int d(Object classObject, String message) {
        return isPrint ? Log.d(classObject.getClass().getSimpleName(), message) : -1;
    }

    public static int i(Object classObject, String message) {
        return isPrint ? Log.i(classObject.getClass().getSimpleName(), message) : -1;
    }

    public static int w(Object classObject, String message) {
        return isPrint ? Log.w(classObject.getClass().getSimpleName(), message) : -1;
    }

    public static int e(Object classObject, String message) {
        return isPrint ? Log.e(classObject.getClass().getSimpleName(), message) : -1;
    }
}
