package com.aliyun.sls.android.sdk;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's client. Nothing is sent anywhere: every
 * posted request is kept in memory (in the order posted) and reported as stored.
 */
public class LOGClient {
    private static final List<PostLogRequest> STORED = Collections.synchronizedList(new ArrayList<PostLogRequest>());

    private final String endpoint;

    public LOGClient(String endpoint, PlainTextAKSKCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        if (request == null || request.getLogGroup() == null) {
            throw new LogException("empty request for " + endpoint);
        }
        STORED.add(request);
        // Answered at once on the caller's thread, unlike the SDK, which answers after the post.
        if (callback != null) {
            callback.onSuccess(request, new PostLogResult());
        }
    }
}
