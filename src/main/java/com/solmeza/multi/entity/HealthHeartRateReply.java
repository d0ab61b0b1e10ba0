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
    public int burn_fat_threshold;
    public int aerobic_threshold;
    public int limit_threshold;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;
    public List<com.solmeza.multi.nativedatabase.HealthHeartRateItem> items;

    public HealthHeartRateReply() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSilentHeart() {
        return silentHeart;
    }

    public void setSilentHeart(int silentHeart) {
        this.silentHeart = silentHeart;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getBurn_fat_threshold() {
        return burn_fat_threshold;
    }

    public void setBurn_fat_threshold(int burn_fat_threshold) {
        this.burn_fat_threshold = burn_fat_threshold;
    }

    public int getAerobic_threshold() {
        return aerobic_threshold;
    }

    public void setAerobic_threshold(int aerobic_threshold) {
        this.aerobic_threshold = aerobic_threshold;
    }

    public int getLimit_threshold() {
        return limit_threshold;
    }

    public void setLimit_threshold(int limit_threshold) {
        this.limit_threshold = limit_threshold;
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

    public List<com.solmeza.multi.nativedatabase.HealthHeartRateItem> getItems() {
        return items;
    }

    public void setItems(List<com.solmeza.multi.nativedatabase.HealthHeartRateItem> items) {
        this.items = items;
    }
}
