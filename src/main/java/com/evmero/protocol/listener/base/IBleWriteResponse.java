package com.evmero.protocol.listener.base;

/**
 * 指令写入结果，code 0 成功，-1 失败
 */
public interface IBleWriteResponse {
    /**
     * Also called with failure, without writing, when no address is set.
     */
    void onResponse(int code);
}
