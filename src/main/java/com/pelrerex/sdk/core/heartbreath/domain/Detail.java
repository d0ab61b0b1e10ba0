/*
 * Holds one record's four parallel per-minute arrays. checkArray pads them to a common length so
 * that index i refers to the same minute in each array.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

/**
 * 一条记录每分钟的心率、呼吸率、状态（0 正常，1 体动，2 离床，3 翻身，4 呼吸暂停，5 心跳暂停）与状态值（秒）
 */
public class Detail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int[] heartRate;
    private int[] breathRate;
    private int[] status;
    private int[] statusValue;

    /**
     * 各数组补齐为同样长度（缺的为 0），null 视为空数组
     */
    public void checkArray() {
        // The target length is the longest of the four arrays. For example, lengths 5, 3, null and
        // 5 give 5, so no array is ever cut short.
        int length = Math.max(Math.max(len(heartRate), len(breathRate)), Math.max(len(status), len(statusValue)));
        heartRate = fit(heartRate, length);
        breathRate = fit(breathRate, length);
        status = fit(status, length);
        statusValue = fit(statusValue, length);
    }

    private static int len(int[] values) {
        return values == null ? 0 : values.length;
    }

    private static int[] fit(int[] values, int length) {
        // Null becomes a zero-filled array, and an array already at the target length is kept as
        // the same instance. A shorter array is copied with zeros appended, for example 3 elements
        // padded to 5 gains two trailing zeros.
        return values == null ? new int[length] : values.length == length ? values : Arrays.copyOf(values, length);
    }

    public int[] getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int[] heartRate) {
        this.heartRate = heartRate;
    }

    public int[] getBreathRate() {
        return breathRate;
    }

    public void setBreathRate(int[] breathRate) {
        this.breathRate = breathRate;
    }

    public int[] getStatus() {
        return status;
    }

    public void setStatus(int[] status) {
        this.status = status;
    }

    public int[] getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int[] statusValue) {
        this.statusValue = statusValue;
    }
}
