package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's log record: the key/value pairs it is given, kept with the
 * request the log client stores.
 */
public class Log {
    private final Map<String, String> contents = new LinkedHashMap<String, String>();

    public void PutContent(String key, String value) {
        contents.put(key, value);
    }
}
