/*
 * Holds a summary the device sends when it ends a session started by the app: a save flag, step,
 * calorie and distance totals, average and maximum heart rate and three zone minute counts. Every
 * field has a getter and none has a setter.
 */
package com.solmeza.multi.entity;

/**
 * app 发起的运动中设备要求结束，带本次运动的汇总
 */
public class SwitchDataAppBleEnd {
    public int is_save;
    public int step;
    public int calories;
    public int distance;
    public int avg_hr_value;
    public int max_hr_value;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;

    public SwitchDataAppBleEnd() {
    }

    public int getIs_save() {
        return is_save;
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
