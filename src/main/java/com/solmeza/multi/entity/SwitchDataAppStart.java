/*
 * Holds the start request for a session: day and time of day, sport type and a force_start value.
 * force_start is the only field without a getter.
 */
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

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getSportType() {
        return sportType;
    }
}
