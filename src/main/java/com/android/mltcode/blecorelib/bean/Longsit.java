/*
 * Sedentary reminder: an active window given by start and end hour and minute, an interval, and
 * weekday flags, all read through getters.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 久坐提醒：时段、间隔分钟与周一到周日七个 0/1
 */
public class Longsit {
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    /**
     * packLongsit sends this as two bytes, high first, so only 0 to 65535 survives.
     */
    private int duration;
    private byte[] repeat = new byte[7];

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

    public int getDuration() {
        return duration;
    }

    public byte[] getRepeat() {
        return repeat;
    }
}
