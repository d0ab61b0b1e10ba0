package com.solmeza.multi.inter;

/**
 * 同步配置时每处理一个 C 库请求回调一次
 */
public interface ISynConfigCallBack {

    /**
     * Can fire many times during one config sync, once for each C library request handled.
     */
    void synConfig();
}
