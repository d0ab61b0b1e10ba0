/*
 * Holds one day of activity data as parsed: the date, day totals, a start time and a spacing
 * value, and the list of items. Every field has a getter and none has a setter.
 */
package com.solmeza.multi.entity;

import java.util.List;

/**
 * 设备传来的一天运动数据 (JSON)
 */
public class HealthSportReply {
    public int year;
    public int month;
    public int day;
    public int totalStepCount;
    public int totalCalory;
    public int totalDistance;
    public int totalActiveTime;
    /**
     * startTime and timeSpace are stored as given; nothing here derives item times from them.
     */
    public int startTime;
    public int timeSpace;
    public List<com.solmeza.multi.nativedatabase.HealthSportItem> items;

    public HealthSportReply() {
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

    public int getTotalStepCount() {
        return totalStepCount;
    }

    public int getTotalCalory() {
        return totalCalory;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTimeSpace() {
        return timeSpace;
    }

    public List<com.solmeza.multi.nativedatabase.HealthSportItem> getItems() {
        return items;
    }
}
