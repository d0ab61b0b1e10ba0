package com.aliyun.sls.android.sdk;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's request error.
 */
public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }
}
