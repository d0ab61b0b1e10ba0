/*
 * Holds one blood-pressure reading, a high and a low value, with its time; the values are set only
 * in the constructor, and the class has no setters.
 */
package com.evmero.protocol.model.datas;

/**
 * 一条血压记录（高压/低压）
 */
public class HalfHourBpData {
    private TimeData time;
    private int highValue;
    private int lowValue;

    public HalfHourBpData(TimeData time, int highValue, int lowValue) {
        this.time = time;
        this.highValue = highValue;
        this.lowValue = lowValue;
    }

    public TimeData getTime() {
        return time;
    }

    public int getHighValue() {
        return highValue;
    }
}
