/*
 * One chunk returned by processEcgData: one baseline-removed value per input sample, plus the
 * channel's current rate.
 */
package com.torvolio.ecgcard.algorithm.bean;

/**
 * 实时处理的一段心电：去基线后的数据与当前心率
 */
public class RealECGData {

    private float[] ecgData;
    private int heartRate;

    public RealECGData(float[] ecgData, int heartRate) {
        this.ecgData = ecgData;
        this.heartRate = heartRate;
    }

    public float[] getEcgData() {
        return ecgData;
    }

    /** 当前心率，次/分；心搏不足时为0 */
    public int getHeartRate() {
        return heartRate;
    }
}
