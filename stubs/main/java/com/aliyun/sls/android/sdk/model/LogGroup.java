package com.aliyun.sls.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's record group: a topic, a source and the records put in,
 * kept with the request the log client stores.
 */
public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<Log>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }
}
