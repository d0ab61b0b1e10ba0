/*
 * Callback for a sleep read: progress updates, package counts per day, each sleep record, then one
 * completion call.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.SleepData;

/**
 * 睡眠数据：读取进度，每段睡眠，读取结束
 */
public interface ISleepDataListener {
    void onSleepProgress(float progress);

    void onSleepProgressDetail(String day, int packageCount);

    void onSleepDataChange(SleepData sleepData);

    void onReadSleepComplete();
}
