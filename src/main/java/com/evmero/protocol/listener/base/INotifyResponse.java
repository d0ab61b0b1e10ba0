package com.evmero.protocol.listener.base;

/**
 * 通知打开结果，state 0 成功，-1 失败
 */
public interface INotifyResponse {
    /**
     * Gets the same code as connectState, right after it.
     */
    void notifyState(int state);
}
