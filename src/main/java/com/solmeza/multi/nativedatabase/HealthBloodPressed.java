/*
 * Holds one day's blood pressure summary as a mutable object. It has two primitive long ids, a
 * Date, and nullable Integer and Boolean wrappers for the date parts, the readings and the upload
 * flag. HealthBloodPressedAndItems pairs an instance with a list of HealthBloodPressedItem.
 * Nothing here keeps year, month and day consistent with date, so each is set on its own.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一天的血压汇总
 */
public class HealthBloodPressed {
    public long dId;
    /**
     * A Boolean, so it may be null as well as true or false; unboxing a null value to boolean
     * throws NullPointerException.
     */
    public Boolean isUpload;
    public long bloodPressedDataId;
    public Integer year;
    public Integer month;
    public Integer day;
    public Integer max_bp;
    public Integer minute_offset;
    public Integer sleep_avg_bp;
    /**
     * getDate and setDate hand over this Date object itself with no copy, so a caller that mutates
     * it changes this record too.
     */
    public Date date;

    /**
     * Leaves the two ids at 0 and every other field null.
     */
    public HealthBloodPressed() {
    }

    public HealthBloodPressed(long dId, Boolean isUpload, long bloodPressedDataId, Integer year, Integer month, Integer day, Integer max_bp, Integer minute_offset, Integer sleep_avg_bp, Date date) {
        this.dId = dId;
        this.isUpload = isUpload;
        this.bloodPressedDataId = bloodPressedDataId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.max_bp = max_bp;
        this.minute_offset = minute_offset;
        this.sleep_avg_bp = sleep_avg_bp;
        this.date = date;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

    public long getBloodPressedDataId() {
        return bloodPressedDataId;
    }

    public void setBloodPressedDataId(long bloodPressedDataId) {
        this.bloodPressedDataId = bloodPressedDataId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getMax_bp() {
        return max_bp;
    }

    public void setMax_bp(Integer max_bp) {
        this.max_bp = max_bp;
    }

    public Integer getMinute_offset() {
        return minute_offset;
    }

    public void setMinute_offset(Integer minute_offset) {
        this.minute_offset = minute_offset;
    }

    public Integer getSleep_avg_bp() {
        return sleep_avg_bp;
    }

    public void setSleep_avg_bp(Integer sleep_avg_bp) {
        this.sleep_avg_bp = sleep_avg_bp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
