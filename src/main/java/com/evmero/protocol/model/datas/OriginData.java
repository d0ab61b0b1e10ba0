/*
 * Mutable bean for one raw device record, filled one field at a time through setters. It holds a
 * time plus heart rate, steps, sport amount, distance, calories and a high/low blood-pressure
 * pair. Every field starts at zero or null until it is set.
 */
package com.evmero.protocol.model.datas;

/**
 * 设备的5分钟原始数据：心率、步数、运动量、距离、卡路里、血压
 */
public class OriginData {
    /**
     * The accessors keep the m prefix, so they are named getmTime and setmTime.
     */
    private TimeData mTime;
    private int rateValue;
    private int stepValue;
    private int sportValue;
    /**
     * Distance and calories are doubles; the other readings are whole numbers.
     */
    private double disValue;
    private double calValue;
    /**
     * High and low are set separately; nothing here keeps the pair consistent.
     */
    private int highValue;
    private int lowValue;

    public TimeData getmTime() {
        return mTime;
    }

    public void setmTime(TimeData mTime) {
        this.mTime = mTime;
    }

    public int getRateValue() {
        return rateValue;
    }

    public void setRateValue(int rateValue) {
        this.rateValue = rateValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getSportValue() {
        return sportValue;
    }

    public void setSportValue(int sportValue) {
        this.sportValue = sportValue;
    }

    public double getDisValue() {
        return disValue;
    }

    public void setDisValue(double disValue) {
        this.disValue = disValue;
    }

    public double getCalValue() {
        return calValue;
    }

    public void setCalValue(double calValue) {
        this.calValue = calValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }
}
