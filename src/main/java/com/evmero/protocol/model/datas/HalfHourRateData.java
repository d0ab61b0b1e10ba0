/*
 * Pairs a time with one heart-rate value; both are set only in the constructor and read through
 * getters.
 */
package com.evmero.protocol.model.datas;

/**
 * 半小时平均心率
 */
public class HalfHourRateData {
    private TimeData time;
    private int rateValue;

    public HalfHourRateData(TimeData time, int rateValue) {
        this.time = time;
        this.rateValue = rateValue;
    }

    public TimeData getTime() {
        return time;
    }

    public int getRateValue() {
        return rateValue;
    }
}
