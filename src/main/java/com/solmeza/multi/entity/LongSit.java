/*
 * Holds one long-sitting reminder: a start and end time as hour and minute, an interval, an on/off
 * flag, a weeks array and an id. It can be built empty and filled field by field, or built in one
 * go with the full constructor. dId has only a setter, the rest have getter and setter pairs, and
 * nothing checks ranges or that the end comes after the start.
 */
package com.solmeza.multi.entity;

/**
 * 久坐提醒
 */
public class LongSit {
    /**
     * Only writable through setdId or the field; no getter reads it back.
     */
    public long dId;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int interval;
    public boolean onOff;
    public boolean[] weeks;

    public LongSit() {
    }

    /**
     * Assigns every argument as given; weeks is kept as the caller's array, not a copy.
     */
    public LongSit(long dId, int startHour, int startMinute, int endHour, int endMinute, int interval, boolean onOff, boolean[] weeks) {
        this.dId = dId;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.interval = interval;
        this.onOff = onOff;
        this.weeks = weeks;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean[] getWeeks() {
        return weeks;
    }

    /**
     * Like the constructor, keeps the caller's array, so later edits to it show here.
     */
    public void setWeeks(boolean[] weeks) {
        this.weeks = weeks;
    }

    public void setdId(long dId) {
        this.dId = dId;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }
}
