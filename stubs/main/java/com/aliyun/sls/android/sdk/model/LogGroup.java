package com.aliyun.sls.android.sdk.model;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's record group: a topic, a source and the records put in,
 * which nothing here reads back.
 */
public class LogGroup {

    public LogGroup(String topic, String source) {
    }

    public void PutLog(Log log) {
    }
}
