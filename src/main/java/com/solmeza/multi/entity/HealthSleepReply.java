package com.solmeza.multi.entity;

import java.util.List;

/**
 * 设备传来的一晚睡眠数据 (JSON)
 */
public class HealthSleepReply {
    public int year;
    public int month;
    public int day;
    public int sleepEndedTimeH;
    public int sleepEndedTimeM;
    public int totalSleepMinutes;
    public int lightSleepCount;
    public int deepSleepCount;
    public int awakeCount;
    public int lightSleepMinutes;
    public int deepSleepMinutes;
    public List<com.solmeza.multi.nativedatabase.healthSleepItem> items;

    public HealthSleepReply() {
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

    public int getSleepEndedTimeH() {
        return sleepEndedTimeH;
    }

    public void setSleepEndedTimeH(int sleepEndedTimeH) {
        this.sleepEndedTimeH = sleepEndedTimeH;
    }

    public int getSleepEndedTimeM() {
        return sleepEndedTimeM;
    }

    public void setSleepEndedTimeM(int sleepEndedTimeM) {
        this.sleepEndedTimeM = sleepEndedTimeM;
    }

    public int getTotalSleepMinutes() {
        return totalSleepMinutes;
    }

    public void setTotalSleepMinutes(int totalSleepMinutes) {
        this.totalSleepMinutes = totalSleepMinutes;
    }

    public int getLightSleepCount() {
        return lightSleepCount;
    }

    public void setLightSleepCount(int lightSleepCount) {
        this.lightSleepCount = lightSleepCount;
    }

    public int getDeepSleepCount() {
        return deepSleepCount;
    }

    public void setDeepSleepCount(int deepSleepCount) {
        this.deepSleepCount = deepSleepCount;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public int getLightSleepMinutes() {
        return lightSleepMinutes;
    }

    public void setLightSleepMinutes(int lightSleepMinutes) {
        this.lightSleepMinutes = lightSleepMinutes;
    }

    public int getDeepSleepMinutes() {
        return deepSleepMinutes;
    }

    public void setDeepSleepMinutes(int deepSleepMinutes) {
        this.deepSleepMinutes = deepSleepMinutes;
    }

    public List<com.solmeza.multi.nativedatabase.healthSleepItem> getItems() {
        return items;
    }

    public void setItems(List<com.solmeza.multi.nativedatabase.healthSleepItem> items) {
        this.items = items;
    }
}
