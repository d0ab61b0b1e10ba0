package com.aliyun.sls.android.sdk.core.auth;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's key pair holder.
 */
public class PlainTextAKSKCredentialProvider {
    private final String accessKeyId;
    private final String accessKeySecret;

    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
