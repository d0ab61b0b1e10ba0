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

    public void setIs_save(int is_save) {
        this.is_save = is_save;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAvg_hr_value() {
        return avg_hr_value;
    }

    public void setAvg_hr_value(int avg_hr_value) {
        this.avg_hr_value = avg_hr_value;
    }

    public int getMax_hr_value() {
        return max_hr_value;
    }

    public void setMax_hr_value(int max_hr_value) {
        this.max_hr_value = max_hr_value;
    }

    public int getBurn_fat_mins() {
        return burn_fat_mins;
    }

    public void setBurn_fat_mins(int burn_fat_mins) {
        this.burn_fat_mins = burn_fat_mins;
    }

    public int getAerobic_mins() {
        return aerobic_mins;
    }

    public void setAerobic_mins(int aerobic_mins) {
        this.aerobic_mins = aerobic_mins;
    }

    public int getLimit_mins() {
        return limit_mins;
    }

    public void setLimit_mins(int limit_mins) {
        this.limit_mins = limit_mins;
    }
}
