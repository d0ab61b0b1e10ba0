/*
 * Appends timestamped lines to named text files in a log folder on external storage, one file per
 * log kind. Every write goes through writeLogInfotoFile. It does nothing unless the export config
 * enables local logging, creates the folder when it is missing, and opens the file in append mode
 * for each line.
 */
package com.solmeza.multi.util;

import android.os.Environment;
import android.util.Log;

import com.ExportJarFileConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志文件；只有 ExportJarFileConfig.isOutLocalLog() 打开时才写文件
 */
public class LogUtil {
    /**
     * Computed once, when the class loads, from the external storage root at that moment.
     */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solmeza2.2";
    public static final String LOG_PATH = APP_ROOT_PATH + "/log";

    public static void writeInfo(String info) {
        writeLogInfotoFile(LOG_PATH, info, "info.txt");
    }

    public static void writeSyncLog(String info) {
        writeLogInfotoFile(LOG_PATH, info, "sync.txt");
    }

    public static void writeStrDeviceLog(String info) {
        writeLogInfotoFile(LOG_PATH, info, "device_str_log.txt");
    }

    public static void writeLogInfotoFile(String path, String info, String fileName) {
        if (!ExportJarFileConfig.isOutLocalLog()) {
            return;
        }
        File dir = new File(path);
        // If the folder cannot be created, the line is dropped without any report.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            // Append mode keeps lines from earlier runs; each call opens and closes the file
            // again.
            writer = new FileWriter(new File(dir, fileName), true);
            // Each line is the local time to the second, a space, the text and a newline.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + info + "\n");
        } catch (IOException e) {
            Log.e("LogUtil", "write log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
