package com.aliyun.sls.android.sdk.request;

import com.aliyun.sls.android.sdk.model.LogGroup;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's post request.
 */
public class PostLogRequest {
    public final String project;
    public final String logStore;
    private final LogGroup logGroup;

    public PostLogRequest(String project, String logStore, LogGroup logGroup) {
        this.project = project;
        this.logStore = logStore;
        this.logGroup = logGroup;
    }

    public LogGroup getLogGroup() {
        return logGroup;
    }
}
