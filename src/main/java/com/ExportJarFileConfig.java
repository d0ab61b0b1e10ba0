/*
 * Hard-coded SDK settings: local logging and log events are off, normal time format is on, and
 * version and build strings are fixed.
 */
package com;

public class ExportJarFileConfig {

    public static boolean isOutLocalLog() {
        return false;
    }

    public static boolean isShowNormalTimeFormat() {
        return true;
    }

    public static String getSDKVersion() {
        return "1.22.5";
    }

    public static boolean isOpenLogEvent() {
        return false;
    }

    public static String getSDKCreateTime() {
        return "20190328";
    }
}
