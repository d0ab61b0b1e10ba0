/*
 * Holds a half-hour's totals of steps, sport amount, distance and calories with their time, all
 * set in the constructor. Distance and calories are doubles, while steps and sport amount are
 * whole numbers.
 */
package com.evmero.protocol.model.datas;

/**
 * 半小时的步数、运动量、距离、卡路里合计
 */
public class HalfHourSportData {
    private TimeData time;
    private int stepValue;
    private int sportValue;
    private double disValue;
    private double calValue;

    public HalfHourSportData(TimeData time, int stepValue, int sportValue, double disValue, double calValue) {
        this.time = time;
        this.stepValue = stepValue;
        this.sportValue = sportValue;
        this.disValue = disValue;
        this.calValue = calValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getSportValue() {
        return sportValue;
    }

    public double getDisValue() {
        return disValue;
    }
}
