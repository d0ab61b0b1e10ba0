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
    public List<com.solmeza.multi.nativedatabase.HealthBloodPressedItem> items;

    public HealthBloodPressedReply() {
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

    public int getMax_bp() {
        return max_bp;
    }

    public void setMax_bp(int max_bp) {
        this.max_bp = max_bp;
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

    public void setSleep_avg_bp(int sleep_avg_bp) {
        this.sleep_avg_bp = sleep_avg_bp;
    }

    public List<com.solmeza.multi.nativedatabase.HealthBloodPressedItem> getItems() {
        return items;
    }

    public void setItems(List<com.solmeza.multi.nativedatabase.HealthBloodPressedItem> items) {
        this.items = items;
    }
}
