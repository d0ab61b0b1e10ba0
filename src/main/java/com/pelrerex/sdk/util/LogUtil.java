package com.pelrerex.sdk.util;

/**
 * SDK 日志（同 SdkLog）
 */
public class LogUtil {

    public static void log(String msg) {
        // Forwards unchanged, so both classes log under the same tag.
        SdkLog.log(msg);
    }
}
