/*
 * Holds a reminder window from start hour and minute to end hour and minute, an interval, and a
 * repetitions word keyed by dId. LongSitDao stores each field unchanged in the LONG_SIT table. The
 * static tobytes builds the repetitions value from a switch flag and a seven-entry weekday array.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 久坐提醒；repetitions 第 0 位为开关，第 1~7 位为星期
 */
public class LongSit {
    public long dId;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int interval;
    /**
     * Bit 0 holds the switch and bits 1 to 7 hold the days; it is stored as a plain int, so only
     * tobytes gives the bits this meaning.
     */
    public int repetitions;

    public LongSit() {
    }

    public LongSit(long dId, int startHour, int startMinute, int endHour, int endMinute, int interval, int repetitions) {
        this.dId = dId;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.interval = interval;
        this.repetitions = repetitions;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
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

    public int getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    /**
     * Packs the switch into bit 0 and weeks[0..6] into bits 1..7.
     */
    public static int tobytes(boolean[] weeks, boolean onOff) {
        // Example: weeks {true, false, true, false, false, false, false} with onOff true starts at
        // 1, i = 0 sets bit 1 giving 3, and i = 2 sets bit 3 giving 11.
        int value = onOff ? 1 : 0;
        // A null array leaves only the switch bit, entries past index 6 are ignored, and a shorter
        // array just sets fewer bits, so the result always lies in 0 to 255.
        for (int i = 0; i < 7 && weeks != null && i < weeks.length; i++) {
            if (weeks[i]) {
                value |= 1 << (i + 1);
            }
        }
        return value;
    }
}
