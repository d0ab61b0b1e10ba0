/*
 * Holds one HEALTH_GPS row as a plain mutable bean: a long dId, the year, month, day, hour, minute
 * and second as separate ints, an int data_interval and a long date. HealthGpsDao writes these
 * fields through the getters in a fixed column order. It rebuilds instances either through the
 * nine-argument constructor or by calling the setters on an existing object.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 一次 GPS 运动记录
 */
public class HealthGps {
    public long dId;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int data_interval;
    public long date;

    /**
     * Leaves every field at zero, so persisting an instance built this way stores zeros in all
     * nine NOT NULL columns.
     */
    public HealthGps() {
    }

    /**
     * Argument order is the column order 0 to 8 that HealthGpsDao.readEntity passes values in. The
     * middle arguments are all ints, so reordering them would still compile but swap values read
     * from the database.
     */
    public HealthGps(long dId, int year, int month, int day, int hour, int minute, int second, int data_interval, long date) {
        this.dId = dId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.data_interval = data_interval;
        this.date = date;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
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

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getData_interval() {
        return data_interval;
    }

    public void setData_interval(int data_interval) {
        this.data_interval = data_interval;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
