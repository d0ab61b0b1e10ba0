package com.yolanda.health.qnblesdk.listener;

/**
 * One callback type for every SDK result; msg is the text of the same CheckStatus.
 */
public interface QNResultCallback {

    /**
     * @param code CheckStatus 的码，0 为成功
     */
    void onResult(int code, String msg);
}
