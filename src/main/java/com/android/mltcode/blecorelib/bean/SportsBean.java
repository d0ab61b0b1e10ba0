/*
 * One day's activity totals, fixed at construction: a date string plus step count, distance and
 * calories.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 一天的运动数据，日期形如 2019-03-5
 */
public class SportsBean {
    private final String date;
    private final int step;
    /**
     * unpack reads each count from four big-endian bytes, so a top byte of 0x80 or more gives a
     * negative value.
     */
    private final int distance;
    private final int calorie;

    public SportsBean(String date, int step, int distance, int calorie) {
        this.date = date;
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
    }

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }
}
