/*
 * Holds one segment of sport data: a long sportDataId, an isUpload flag, int step count, active
 * time, calory and distance values, and a java.util.Date. The class only stores and returns values
 * through its constructors, getters and setters. HealthSportAndItems keeps these in a list next to
 * a HealthSport, whose sportDataId field has the same name and type.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一天中的一段运动数据
 */
public class HealthSportItem {
    public long sportDataId;
    public boolean isUpload;
    public int stepCount;
    public int activeTime;
    public int calory;
    public int distance;
    /**
     * Can be null, and the no-argument constructor leaves it so; getDate hands back whatever
     * reference was last set.
     */
    public Date date;

    public HealthSportItem() {
    }

    /**
     * activeTime comes before calory and distance here, unlike HealthSport, which lists its totals
     * as steps, calory, distance, active time. All four are ints, so a call written in the other
     * order compiles and mixes the values.
     */
    public HealthSportItem(long sportDataId, boolean isUpload, int stepCount, int activeTime, int calory, int distance, Date date) {
        this.sportDataId = sportDataId;
        this.isUpload = isUpload;
        this.stepCount = stepCount;
        this.activeTime = activeTime;
        this.calory = calory;
        this.distance = distance;
        this.date = date;
    }

    public long getSportDataId() {
        return sportDataId;
    }

    public void setSportDataId(long sportDataId) {
        this.sportDataId = sportDataId;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
