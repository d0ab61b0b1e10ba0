/*
 * Logs tagged messages to logcat and, once init has been called, also appends them to tool.txt in
 * the log folder. LogUtil still applies its own enable check to that file write.
 */
package com.solmeza.multi.util.log;

import com.solmeza.multi.util.DebugLog;
import com.solmeza.multi.util.LogUtil;

/**
 * 带标签的调试日志
 */
public class LogTool {
    private static boolean inited = false;

    public static void init() {
        inited = true;
    }

    public static void p(String tag, String msg) {
        DebugLog.d("[" + tag + "] " + msg);
        if (inited) {
            LogUtil.writeLogInfotoFile(LogUtil.LOG_PATH, "[" + tag + "] " + msg, "tool.txt");
        }
    }
}
