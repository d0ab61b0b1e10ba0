/*
 * Holds one sport summary record. It has a long dId, an isUpload flag, a long sportDataId and the
 * year, month and day as separate ints. It also has int totals for steps, calory, distance and
 * active time, ints named startTime and timeSpace, and a java.util.Date. The class only stores
 * values, through a no-argument constructor, a thirteen-argument constructor and one getter and
 * setter per field. HealthSportAndItems pairs an instance with a list of HealthSportItem, which
 * has a sportDataId field of the same name and type.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一天的运动汇总
 */
public class HealthSport {
    public long dId;
    public boolean isUpload;
    /**
     * Has the same name and type as HealthSportItem.sportDataId, though nothing in this class
     * links the two.
     */
    public long sportDataId;
    public int year;
    public int month;
    public int day;
    public int totalStepCount;
    public int totalCalory;
    public int totalDistance;
    public int totalActiveTime;
    public int startTime;
    public int timeSpace;
    /**
     * The only reference-typed field and so the only one that can be null; the no-argument
     * constructor leaves it null.
     */
    public Date date;

    public HealthSport() {
    }

    /**
     * Takes the fields in declaration order and keeps any value given, including negative totals.
     * The totals run steps, calory, distance, then active time, an order HealthSportItem's
     * constructor does not follow.
     */
    public HealthSport(long dId, boolean isUpload, long sportDataId, int year, int month, int day, int totalStepCount, int totalCalory, int totalDistance, int totalActiveTime, int startTime, int timeSpace, Date date) {
        this.dId = dId;
        this.isUpload = isUpload;
        this.sportDataId = sportDataId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.totalStepCount = totalStepCount;
        this.totalCalory = totalCalory;
        this.totalDistance = totalDistance;
        this.totalActiveTime = totalActiveTime;
        this.startTime = startTime;
        this.timeSpace = timeSpace;
        this.date = date;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public long getSportDataId() {
        return sportDataId;
    }

    public void setSportDataId(long sportDataId) {
        this.sportDataId = sportDataId;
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

    public int getTotalStepCount() {
        return totalStepCount;
    }

    public void setTotalStepCount(int totalStepCount) {
        this.totalStepCount = totalStepCount;
    }

    public int getTotalCalory() {
        return totalCalory;
    }

    public void setTotalCalory(int totalCalory) {
        this.totalCalory = totalCalory;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(int totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTimeSpace() {
        return timeSpace;
    }

    public void setTimeSpace(int timeSpace) {
        this.timeSpace = timeSpace;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
