package com.telnovan.diebetes;

/**
 * 读取进度监听
 */
public interface Listener {
    /**
     * @param preStatus 上一次的进度，第一次为null
     * @param status    当前进度
     */
    void onProgress(Status preStatus, Status status);
}
