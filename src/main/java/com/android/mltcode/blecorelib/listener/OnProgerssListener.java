/*
 * Receives lifecycle and progress events while firmware is downloaded or an OTA update runs.
 */
package com.android.mltcode.blecorelib.listener;

/**
 * 回调接口
 */
public interface OnProgerssListener {
    /**
     * 开始
     */
    void start();

    /**
     * 进度
     */
    void onProgress(float count);

    void fail(String msg);

    /**
     * 完成
     */
    void finish();
}
