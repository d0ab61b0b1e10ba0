package com.iknet.iknetbluetoothlibrary;

/**
 * Stand-in for the iknet pulse-wave blood pressure SDK's (no registry serves it) result: systolic, diastolic
 * (mmHg) and heart rate (bpm) of one measurement.
 */
public class MeasurementResult {
    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
    }

    public int getCheckShrink() {
        return checkShrink;
    }

    public int getCheckDiastole() {
        return checkDiastole;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }
}
