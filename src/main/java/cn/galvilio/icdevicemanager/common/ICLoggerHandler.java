/*
 * Thin logging front end over the ICLogger library. Init picks and persists a log directory once
 * through ICCacheManager, creates its two subfolders, and starts ICLogger at info level. Each
 * level method tags the entry with the current thread name and forwards to log(). log() finds the
 * caller's file, method and line from the stack. Logging is silently skipped until ICConfigManager
 * has a Context.
 */
package cn.galvilio.icdevicemanager.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.galvilio.logger.ICLogLevel;
import com.galvilio.logger.ICLogger;

import java.io.File;

public class ICLoggerHandler {
    /**
     * Not final: Init appends a random suffix the first time no path is cached.
     */
    private static String BASE_PATH = File.separator +"galvilio" + File.separator;
    private static String DISK_CACHE_PATH = File.separator + "dmlogs";
    private static String LOG_PATH = File.separator + "cache";
    private static String CATEGORY_NAME = "ICDeviceManager";

    public static void logVerbose(String tag, String format, Object... args)  {
        String logTag = Thread.currentThread().getName();
        // The thread name becomes the log tag; the null file, method and zero line are
        // placeholders that log() overwrites.
        log(tag, logTag, ICLogLevel.kLogLevelVerbose, null, null, 0, format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
        String logTag = Thread.currentThread().getName();
        log(tag, logTag, ICLogLevel.kLogLevelDebug, null, null, 0, format, args);
    }

    public static void logInfo(String tag, String format, Object... args) {
        String logTag = Thread.currentThread().getName();
        log(tag, logTag, ICLogLevel.kLogLevelInfo, null, null, 0, format, args);
    }

    public static void logWarn(String tag, String format, Object... args) {
        String logTag = Thread.currentThread().getName();
        log(tag, logTag, ICLogLevel.kLogLevelWarn, null, null, 0, format, args);
    }

    public static void logError(String tag, String format, Object... args) {
        String logTag = Thread.currentThread().getName();
        log(tag, logTag, ICLogLevel.kLogLevelError, null, null, 0, format, args);
    }

    public static void logFatal(String tag, String format, Object... args) {
        String logTag = Thread.currentThread().getName();
        log(tag, logTag, ICLogLevel.kLogLevelFatal, null, null, 0, format, args);
    }

    private static void log(String tag, String logTag, ICLogLevel level, String fileName, String funcName, Integer lineNumber, String format, Object... args){
        if (ICConfigManager.shared().getContext() == null)
            return;
        // Index 4 skips the platform's stack frames, log() and the public level method, reaching
        // the code that called logX; adding another wrapper layer would record the wrong file,
        // method and line.
        StackTraceElement e = Thread.currentThread().getStackTrace()[4];
        lineNumber = e.getLineNumber();
        funcName = e.getMethodName();
        fileName = e.getFileName();
        // Strips the extension so entries show the class file name only.
        fileName = fileName.replace(".java", "");
        ICLogger.Log(CATEGORY_NAME, tag, logTag, level, fileName, funcName, lineNumber, format, args);
    }

    public static void Init(Context context) {
        // A cached path is reused, so the directory chosen on the first run, including its random
        // suffix, stays fixed afterwards.
        String path = ICCacheManager.shared().getStringValue("log_path");
        if (path == null || path.length() == 0) {
            BASE_PATH = BASE_PATH + ICCommon.randomString(12);
            // External storage is used only when it is mounted and write permission is granted;
            // otherwise the app's private cache directory is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                path = Environment.getExternalStorageDirectory() + BASE_PATH;
            }
            else {
                path = context.getCacheDir() + BASE_PATH;
            }
            // Persisting the chosen path keeps later Init calls and getLogPath pointing at the
            // same folder.
            ICCacheManager.shared().setStringValue("log_path", path);
        }
        // Both subfolders must exist before ICLogger.Init; the mkdirs results are not checked.
        mkdirs(path + DISK_CACHE_PATH);
        mkdirs(path + LOG_PATH);
        ICLogger.Init(path + DISK_CACHE_PATH, path + LOG_PATH, "ICLog", ICLogLevel.kLogLevelInfo, 10366976, false);
    }

    public static String getLogPath() {
        // Returns "" until a Context is configured, matching log()'s early return.
        if (ICConfigManager.shared().getContext() == null)
            return "";
        return ICCacheManager.shared().getStringValue("log_path");
    }

    /**
     * Returns true when the directory already exists or creation succeeds.
     */
    private static boolean mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }
}
