/*
 * Holds the device's reply to an app end request: an error code plus the session summary. Every
 * summary field has a getter and none has a setter.
 */
package com.solmeza.multi.entity;

/**
 * 设备对 app 结束运动的回复，带本次运动的汇总
 */
public class SwitchDataAppEndReply {
    /**
     * Unlike the summary fields, err_code has no getter and is read through the public field.
     */
    public int err_code;
    public int step;
    public int calories;
    public int distance;
    public int avg_hr_value;
    public int max_hr_value;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;

    public SwitchDataAppEndReply() {
    }

    public int getStep() {
        return step;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getAvg_hr_value() {
        return avg_hr_value;
    }

    public int getMax_hr_value() {
        return max_hr_value;
    }

    public int getBurn_fat_mins() {
        return burn_fat_mins;
    }

    public int getAerobic_mins() {
        return aerobic_mins;
    }

    public int getLimit_mins() {
        return limit_mins;
    }
}
