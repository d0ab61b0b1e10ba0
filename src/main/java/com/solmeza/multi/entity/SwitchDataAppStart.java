package com.solmeza.multi.entity;

/**
 * app 发起运动：开始
 */
public class SwitchDataAppStart {
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int sportType;
    public int force_start;

    public SwitchDataAppStart() {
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

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }
}
