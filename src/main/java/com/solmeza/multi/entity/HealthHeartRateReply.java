/*
 * Holds one day of heart rate data as parsed: the date, a resting value, a start time, three
 * thresholds with a minute count for each, and the item list. Every field has a getter and none
 * has a setter, so changes after parsing go through the public fields.
 */
package com.solmeza.multi.entity;

import java.util.List;

/**
 * 设备传来的一天心率数据 (JSON)
 */
public class HealthHeartRateReply {
    public int year;
    public int month;
    public int day;
    public int silentHeart;
    public int startTime;
    /**
     * Each threshold below pairs with a minute count of the same prefix: burn_fat, aerobic and
     * limit.
     */
    public int burn_fat_threshold;
    public int aerobic_threshold;
    public int limit_threshold;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;
    /**
     * Returned by getItems as stored; it may be null if the parsed data had no items.
     */
    public List<com.solmeza.multi.nativedatabase.HealthHeartRateItem> items;

    public HealthHeartRateReply() {
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getSilentHeart() {
        return silentHeart;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getBurn_fat_threshold() {
        return burn_fat_threshold;
    }

    public int getAerobic_threshold() {
        return aerobic_threshold;
    }

    public int getLimit_threshold() {
        return limit_threshold;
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

    public List<com.solmeza.multi.nativedatabase.HealthHeartRateItem> getItems() {
        return items;
    }
}
