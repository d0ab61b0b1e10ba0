/*
 * Holds a heart-rate mode as an int under the key dId; HeartRateModeDao copies both fields to and
 * from the HEART_RATE_MODE table.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 心率监测模式
 */
public class HeartRateMode {
    public long dId;
    public int mode;

    public HeartRateMode() {
    }

    public HeartRateMode(long dId, int mode) {
        this.dId = dId;
        this.mode = mode;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
