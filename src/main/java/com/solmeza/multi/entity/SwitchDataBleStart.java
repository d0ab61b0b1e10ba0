/*
 * Holds a start notice: day and time of day plus a type, each with a getter and none with a
 * setter.
 */
package com.solmeza.multi.entity;

/**
 * 设备发起运动：开始
 */
public class SwitchDataBleStart {
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int type;

    public SwitchDataBleStart() {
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

    public int getType() {
        return type;
    }
}
