package com.cynenix.micms.interfaces;

import com.cynenix.mirhythm.algthm.SArrhymiaResult;

/**
 * BLE连接结果回调
 */
public interface ConnectCallBack {

    /**
     * @param result CallResult 的 JSON 串
     */
    void connectResult(String result);

    /**
     * 记录时长（秒）
     */
    void recordTime(long seconds);

    /**
     * 实时分析发现的异常
     */
    void diagnoseResult(SArrhymiaResult result);
}
