/*
 * Holds one set of health figures keyed by dId: a heart rate and four totals for active time,
 * calories, distance and steps. All are plain ints with accessors. RealTimeHealthDataDao copies
 * every field to and from the REAL_TIME_HEALTH_DATA table unchanged, so the stored values carry
 * whatever units the caller used.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 实时健康数据
 */
public class RealTimeHealthData {
    /**
     * Primary key; RealTimeHealthDataDao replaces it with the SQLite row id after an insert.
     */
    public long dId;
    public int heartRate;
    public int totalActiveTime;
    public int totalCalories;
    public int totalDistances;
    public int totalStep;

    public RealTimeHealthData() {
    }

    /**
     * Arguments are in the table's column order, which RealTimeHealthDataDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public RealTimeHealthData(long dId, int heartRate, int totalActiveTime, int totalCalories, int totalDistances, int totalStep) {
        this.dId = dId;
        this.heartRate = heartRate;
        this.totalActiveTime = totalActiveTime;
        this.totalCalories = totalCalories;
        this.totalDistances = totalDistances;
        this.totalStep = totalStep;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(int totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public int getTotalDistances() {
        return totalDistances;
    }

    public void setTotalDistances(int totalDistances) {
        this.totalDistances = totalDistances;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }
}
