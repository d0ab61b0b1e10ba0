package com.aliyun.sls.android.sdk.result;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's post result.
 */
public class PostLogResult {
}
