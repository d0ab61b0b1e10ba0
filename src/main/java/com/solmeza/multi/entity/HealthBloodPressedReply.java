/*
 * Holds one day of blood pressure data as parsed: the date, summary values and the list of items.
 * All fields are public and getters return them as stored. minute_offset is the only field with a
 * setter, so code that links entries can rewrite it after parsing.
 */
package com.solmeza.multi.entity;

import java.util.List;

/**
 * 设备传来的一天血压数据 (JSON)；minute_offset 为 255 表示下一条接着本条
 */
public class HealthBloodPressedReply {
    public int year;
    public int month;
    public int day;
    public int max_bp;
    public int minute_offset;
    public int sleep_avg_bp;
    /**
     * The list is returned by getItems as stored, without a copy or a null check.
     */
    public List<com.solmeza.multi.nativedatabase.HealthBloodPressedItem> items;

    public HealthBloodPressedReply() {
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

    public int getMax_bp() {
        return max_bp;
    }

    public int getMinute_offset() {
        return minute_offset;
    }

    public void setMinute_offset(int minute_offset) {
        this.minute_offset = minute_offset;
    }

    public int getSleep_avg_bp() {
        return sleep_avg_bp;
    }

    public List<com.solmeza.multi.nativedatabase.HealthBloodPressedItem> getItems() {
        return items;
    }
}
