/*
 * Data holder for one alarm, with public fields and plain getters and setters. sync can be set
 * only through its setter or the field, and nothing checks the hour, minute or array ranges.
 */
package com.solmeza.multi.entity;

/**
 * 闹钟，week[0..6] 为星期的重复
 */
public class Alarm {
    public int alarmId;
    public int alarmType;
    public int alarmHour;
    public int alarmMinute;
    public boolean off_on;
    public boolean[] week;
    public boolean sync;

    public Alarm() {
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public boolean[] getWeek() {
        return week;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this alarm.
     */
    public void setWeek(boolean[] week) {
        this.week = week;
    }

    public boolean isOff_on() {
        return off_on;
    }

    public void setOff_on(boolean off_on) {
        this.off_on = off_on;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
