/*
 * Plain holder for one alarm: an id, an on/off switch, a repeat mask and a date and time, with
 * getters and setters that check no value.
 */
package com.garmetor.wristband.bean;

/**
 * 闹钟，month从0开始（同Calendar）
 */
public class WristbandAlarm {

    private int alarmId;
    private boolean enable;
    /**
     * A mask of 0x7F sets all seven day bits; setRepeat keeps any bits above the low seven exactly
     * as given.
     */
    private int repeat;
    private int year;
    /**
     * TimePacket expects 1 to 12, so a month passed between the two needs one added or taken away.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 低7位为周一到周日，0为不重复
     */
    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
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
