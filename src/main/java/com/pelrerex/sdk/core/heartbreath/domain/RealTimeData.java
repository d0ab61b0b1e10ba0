/*
 * Immutable snapshot of one live reading, built in a single constructor call. Status and
 * statusValue are stored, but only heart rate and breath rate have getters.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 实时数据：状态（同 Detail）、心率、呼吸率、状态值
 */
public class RealTimeData extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int status;
    private int heartRate;
    private int breathRate;
    private int statusValue;

    public RealTimeData(int status, int heartRate, int breathRate, int statusValue) {
        this.status = status;
        this.heartRate = heartRate;
        this.breathRate = breathRate;
        this.statusValue = statusValue;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getBreathRate() {
        return breathRate;
    }
}
