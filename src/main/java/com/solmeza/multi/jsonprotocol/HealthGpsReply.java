/*
 * Holds one GPS exercise record read from device JSON: a start time split into separate fields, a
 * sampling interval and a list of coordinate strings. The date field has a setter, so a caller can
 * store a computed timestamp there.
 */
package com.solmeza.multi.jsonprotocol;

import java.util.List;

/**
 * 设备传来的一次 GPS 运动记录 (JSON)；year 为两位数，items 为 "经度,纬度"（度分格式，如 "11322.5E,2232.1N"）
 */
public class HealthGpsReply {
    /**
     * Boxed, unlike the other time fields, so it may be null; toString then prints "null" for it.
     */
    public Integer year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int data_interval;
    public long date;
    public List<String> items;

    public HealthGpsReply() {
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getData_interval() {
        return data_interval;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Prints only the item count, which is 0 when items is null, and never the coordinates.
        return "HealthGpsReply{" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second
                + ", data_interval=" + data_interval + ", items=" + (items == null ? 0 : items.size()) + "}";
    }
}
