/*
 * Heart-rate monitoring mode for one device id; the id-only constructor leaves mode at 0.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 心率监测模式
 */
public class HeartRateMode {
    public long dId;
    public int mode;

    public HeartRateMode() {
    }

    public HeartRateMode(long dId) {
        this.dId = dId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
