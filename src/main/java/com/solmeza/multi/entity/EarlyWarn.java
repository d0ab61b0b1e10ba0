/*
 * Holds two heart rate warning values set once in the constructor; only normalValue has a getter.
 */
package com.solmeza.multi.entity;

/**
 * 最大心率预警值
 */
public class EarlyWarn {
    public int normalValue;
    public int lastValue;

    public EarlyWarn(int normalValue, int lastValue) {
        this.normalValue = normalValue;
        this.lastValue = lastValue;
    }

    public int getNormalValue() {
        return normalValue;
    }
}
