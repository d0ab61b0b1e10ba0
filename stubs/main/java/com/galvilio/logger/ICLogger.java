/*
 * Stand-in for the vendor logging library com.galvilio.logger (not in the tree, not served by a
 * registry). It does what ICLoggerHandler asks of it: lines at or above the minimum level go to
 * android.util.Log and are appended to "<name>.log" in the log directory given to Init.
 */
package com.galvilio.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

public class ICLogger {
    private static File logFile;
    private static ICLogLevel minLevel = ICLogLevel.kLogLevelInfo;
    private static long maxSize;

    public static synchronized void Init(String diskCachePath, String logPath, String name, ICLogLevel level, int maxFileSize, boolean compress) {
        logFile = new File(logPath, name + ".log");
        minLevel = level;
        maxSize = maxFileSize;
    }

    public static void Log(String category, String tag, String threadName, ICLogLevel level, String fileName, String funcName,
                           Integer lineNumber, String format, Object... args) {
        if (level.ordinal() < minLevel.ordinal()) {
            return;
        }
        String message;
        try {
            message = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // formats written for other platforms (e.g. "%@") are kept as they are, with their arguments
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            message = sb.toString();
        }
        String line = "[" + tag + "][" + threadName + "][" + fileName + ":" + funcName + ":" + lineNumber + "] " + message;
        Log.println(level.ordinal() + Log.VERBOSE > Log.ASSERT ? Log.ASSERT : level.ordinal() + Log.VERBOSE, category, line);
        write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + line + "\n");
    }

    private static synchronized void write(String line) {
        if (logFile == null) {
            return;
        }
        // a full file is started again rather than grown past the size given to Init
        boolean append = maxSize <= 0 || logFile.length() < maxSize;
        try (FileWriter writer = new FileWriter(logFile, append)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w("ICLogger", "cannot write " + logFile + ": " + e.getMessage());
        }
    }
}
