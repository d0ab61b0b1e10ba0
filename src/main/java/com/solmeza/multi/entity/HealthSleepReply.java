/*
 * Holds one night of sleep data as parsed: the date, the end time, totals and per-stage counts and
 * minutes, and the list of items. All fields are public and have getters but no setters.
 */
package com.solmeza.multi.entity;

import java.util.List;

/**
 * 设备传来的一晚睡眠数据 (JSON)
 */
public class HealthSleepReply {
    public int year;
    public int month;
    public int day;
    /**
     * The end time is kept as two separate fields, hour and minute, not as a single value.
     */
    public int sleepEndedTimeH;
    public int sleepEndedTimeM;
    public int totalSleepMinutes;
    /**
     * The Count fields and the Minutes fields are stored independently; nothing here checks that
     * they agree with totalSleepMinutes or the items.
     */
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

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getSleepEndedTimeH() {
        return sleepEndedTimeH;
    }

    public int getSleepEndedTimeM() {
        return sleepEndedTimeM;
    }

    public int getTotalSleepMinutes() {
        return totalSleepMinutes;
    }

    public int getLightSleepCount() {
        return lightSleepCount;
    }

    public int getDeepSleepCount() {
        return deepSleepCount;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public int getLightSleepMinutes() {
        return lightSleepMinutes;
    }

    public int getDeepSleepMinutes() {
        return deepSleepMinutes;
    }

    public List<com.solmeza.multi.nativedatabase.healthSleepItem> getItems() {
        return items;
    }
}
