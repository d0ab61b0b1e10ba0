package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;

import org.apache.http.Header;

import java.io.File;

/**
 * Stand-in for the KS3 SDK's GetObjectResponseHandler (not served by a registry): where a download
 * is written, and its callbacks, run on the caller's looper.
 */
public abstract class GetObjectResponseHandler {

    private final File file;
    private final String bucketName;
    private final String key;

    public GetObjectResponseHandler(File file, String bucketName, String key) {
        this.file = file;
        this.bucketName = bucketName;
        this.key = key;
    }

    public File getFile() {
        return file;
    }

    public abstract void onTaskSuccess(int statesCode, Header[] responceHeaders, GetObjectResult result);

    public abstract void onTaskFailure(int statesCode, Ks3Error error, Header[] responceHeaders, Throwable throwable, File file);

    public abstract void onTaskStart();

    public abstract void onTaskFinish();

    public abstract void onTaskCancel();

    public abstract void onTaskProgress(double progressPercent);
}
