package com.aliyun.sls.android.sdk.model;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's log record: the key/value pairs it is given, which nothing
 * here reads back.
 */
public class Log {

    public void PutContent(String key, String value) {
    }
}
