package com.aliyun.sls.android.sdk.core.callback;

import com.aliyun.sls.android.sdk.LogException;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's request callback.
 */
public interface CompletedCallback<R, S> {
    void onSuccess(R request, S result);

    void onFailure(R request, LogException exception);
}
