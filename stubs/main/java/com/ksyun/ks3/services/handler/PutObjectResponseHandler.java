package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

/**
 * Stand-in for the KS3 SDK's PutObjectResponseHandler (not served by a registry): the callbacks of
 * an upload, run on the caller's looper.
 */
public abstract class PutObjectResponseHandler {

    public abstract void onTaskFailure(int statesCode, Ks3Error error, Header[] responceHeaders, String response, Throwable throwable);

    public abstract void onTaskSuccess(int statesCode, Header[] responceHeaders);

    public abstract void onTaskStart();

    public abstract void onTaskFinish();

    public abstract void onTaskCancel();

    public abstract void onTaskProgress(double progress);
}
