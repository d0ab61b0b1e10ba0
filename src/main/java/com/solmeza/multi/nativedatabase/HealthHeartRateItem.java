/*
 * Holds one heart rate entry: a long rateDataId, an isUpload flag, an int offsetMinute, an int
 * HeartRaveValue and a java.util.Date. It has plain getters and setters and a five-argument
 * constructor, with no checks on any value. HealthHeartRateAndItems collects these in a list next
 * to a HealthHeartRate, which has a rateDataId field of the same name and type.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一次心率记录，offsetMinute 为距上一条的分钟数
 */
public class HealthHeartRateItem {
    public long rateDataId;
    public boolean isUpload;
    public int offsetMinute;
    public int HeartRaveValue;
    public Date date;

    /**
     * Leaves isUpload false, the numeric fields zero and date null.
     */
    public HealthHeartRateItem() {
    }

    /**
     * offsetMinute and HeartRaveValue are adjacent int parameters, so swapping them at a call site
     * still compiles.
     */
    public HealthHeartRateItem(long rateDataId, boolean isUpload, int offsetMinute, int HeartRaveValue, Date date) {
        this.rateDataId = rateDataId;
        this.isUpload = isUpload;
        this.offsetMinute = offsetMinute;
        this.HeartRaveValue = HeartRaveValue;
        this.date = date;
    }

    public long getRateDataId() {
        return rateDataId;
    }

    public void setRateDataId(long rateDataId) {
        this.rateDataId = rateDataId;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getOffsetMinute() {
        return offsetMinute;
    }

    public void setOffsetMinute(int offsetMinute) {
        this.offsetMinute = offsetMinute;
    }

    public int getHeartRaveValue() {
        return HeartRaveValue;
    }

    public void setHeartRaveValue(int HeartRaveValue) {
        this.HeartRaveValue = HeartRaveValue;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
