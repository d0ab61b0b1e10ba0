package com.landicorp.android.landibandb3sdk.bean;

/**
 * Stand-in for the Landi B3 band SDK's (no registry serves it) heart rate record (bpm).
 */
public class LDHeartRateRecord {
    private final int heartRate;

    public LDHeartRateRecord(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
