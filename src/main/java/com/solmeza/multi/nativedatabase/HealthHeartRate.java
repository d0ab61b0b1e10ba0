/*
 * Holds one HEALTH_HEART_RATE row. It has a long dId, an isUpload flag, a long rateDataId and the
 * year, month and day as separate ints. It also has ints for silentHeart, startTime, three
 * thresholds and three minute counts, plus a java.util.Date. HealthHeartRateDao persists these
 * fifteen fields in this order, storing isUpload as 0 or 1 and date as epoch milliseconds.
 * HealthHeartRateAndItems pairs an instance with a list of HealthHeartRateItem, which has a
 * rateDataId field of the same name and type.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一天的心率汇总
 */
public class HealthHeartRate {
    public long dId;
    /**
     * Stored as INTEGER 1 for true and 0 for false; when read back, any nonzero value becomes
     * true.
     */
    public boolean isUpload;
    public long rateDataId;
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
    /**
     * The only reference-typed field and the only nullable column in the table. A null date is
     * stored as SQL NULL and read back as null. A non-null date round-trips through getTime() as
     * milliseconds.
     */
    public Date date;

    /**
     * Leaves isUpload false, every number zero and date null, so persisting it writes a NULL DATE
     * column.
     */
    public HealthHeartRate() {
    }

    /**
     * Parameter order is the column order 0 to 14 in which HealthHeartRateDao.readEntity passes
     * values.
     */
    public HealthHeartRate(long dId, boolean isUpload, long rateDataId, int year, int month, int day, int silentHeart, int startTime, int burn_fat_threshold, int aerobic_threshold, int limit_threshold, int burn_fat_mins, int aerobic_mins, int limit_mins, Date date) {
        this.dId = dId;
        this.isUpload = isUpload;
        this.rateDataId = rateDataId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.silentHeart = silentHeart;
        this.startTime = startTime;
        this.burn_fat_threshold = burn_fat_threshold;
        this.aerobic_threshold = aerobic_threshold;
        this.limit_threshold = limit_threshold;
        this.burn_fat_mins = burn_fat_mins;
        this.aerobic_mins = aerobic_mins;
        this.limit_mins = limit_mins;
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

    public long getRateDataId() {
        return rateDataId;
    }

    public void setRateDataId(long rateDataId) {
        this.rateDataId = rateDataId;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
