/*
 * Do-not-disturb window from a start hour and minute to an end hour and minute; packNotRemind
 * sends each as one byte.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 勿扰时段
 */
public class NotRemind {
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public int getStartHour() {
        return startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMin() {
        return endMin;
    }
}
