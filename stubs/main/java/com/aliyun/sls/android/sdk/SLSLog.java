package com.aliyun.sls.android.sdk;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's own logging switch.
 */
public class SLSLog {
    private static boolean enabled = true;

    public static void disableLog() {
        enabled = false;
    }
}
