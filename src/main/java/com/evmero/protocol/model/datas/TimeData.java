/*
 * Mutable date-time value with public fields, plus helpers that format it for storage and static
 * readers of the phone's current hour and minute. The formatters use the fields as they are and
 * never check their ranges.
 */
package com.evmero.protocol.model.datas;

import java.util.Calendar;
import java.util.Locale;

/**
 * 设备数据的时间（年月日时分）
 */
public class TimeData {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    /**
     * Seconds are stored but left out of both formatted strings.
     */
    public int second;

    public TimeData() {
    }

    public TimeData(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static int getSysHour() {
        // HOUR_OF_DAY gives 0–23 in the default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getSysMiute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * 存库用的时间，如 2019-03-05 13:30
     */
    public String getDateAndClockForDb() {
        // The year is zero-padded to four digits and month and day to two, so 2019, 3, 5 becomes
        // 2019-03-05 before the clock part is appended.
        return String.format(Locale.CHINA, "%04d-%02d-%02d %s", year, month, day, getColck());
    }

    /**
     * 时钟，如 13:30
     */
    public String getColck() {
        // Both parts are padded to two digits, so hour 9 and minute 5 print as 09:05.
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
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
}
