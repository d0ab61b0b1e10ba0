/*
 * Static logging hub for the SDK. Each entry point first hands the joined message to an optional
 * QNLogListener, then may write to logcat under the tag qn-ble-log or append to a file on external
 * storage. debugEnabled and fileLogEnabled start false, so by default only the listener receives
 * output.
 */
package com.yolanda.health.qnblesdk.util;

import android.os.Environment;
import android.util.Log;

import com.yolanda.health.qnblesdk.listener.QNLogListener;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AppLogger {

    private static boolean debugEnabled = false;

    private static boolean fileLogEnabled = false;

    private static QNLogListener listener;

    public static void setLogListener(QNLogListener listener) {
        AppLogger.listener = listener;
    }

    /**
     * Resolved once when the class loads, from the external storage root.
     */
    static String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qn_ble_sdk.log";

    /**
     * The file is reopened in append mode on each call and every line is prefixed with a local
     * timestamp. A failed write prints the stack trace and the line is dropped.
     */
    public static void writeToFile(String msg) {
        if (listener != null) {
            listener.onLog(msg);
        }
        if (fileLogEnabled) {
            try {
                FileWriter fileWriter = new FileWriter(LOG_FILE_PATH, true);
                fileWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + ":" + msg + "\n");
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyListener(Object... args) {
        if (listener != null) {
            listener.onLog(joinArgs(args));
        }
    }

    public static void debug(Object... args) {
        if (listener != null) {
            listener.onLog(joinArgs(args));
        }
        if (!debugEnabled) return;
        Log.d("qn-ble-log", joinArgs(args));
    }

    /**
     * The listener is notified here and again inside writeToFile, so it sees each message twice.
     */
    public static void logAndWrite(Object... args) {
        if (listener != null) {
            listener.onLog(joinArgs(args));
        }
        writeToFile(joinArgs(args));
    }

    public static void error(Object... args) {
        if (listener != null) {
            listener.onLog(joinArgs(args));
        }
        if (!debugEnabled) return;
        // With at least two arguments, a trailing Throwable is split off and passed to Log.e so
        // its stack trace is logged. The listener above has already received its toString in the
        // joined text.
        if (args.length >= 2 && args[args.length - 1] instanceof Throwable) {
            Throwable throwable = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
            Log.e("qn-ble-log", joinArgs(args), throwable);
        } else {
            Log.e("qn-ble-log", joinArgs(args));
        }
    }

    /**
     * Appends each argument followed by a space. Example: ("TAG", "msg", null) gives "TAG msg null
     * " with a trailing space.
     */
    private static String joinArgs(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object object : args) {
            builder.append(object);
            builder.append(' ');
        }
        return builder.toString();
    }
}
