package com.brisavan.util;

/**
 * Reports the outcome of an initialization attempt.
 */
public interface MiaoStandardizationInitListener {
    /**
     * onSuccess 初始化成功
     * onError 初始化失败
     */
    void onSuccess();

    /**
     * code and msg describe why initialization failed.
     */
    void onError(int code, String msg);
}
