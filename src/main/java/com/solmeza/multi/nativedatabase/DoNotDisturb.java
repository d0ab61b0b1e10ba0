/*
 * Holds one device's do-not-disturb window: an on/off flag plus start and end hour and minute,
 * keyed by dId, with the getters and setters that DoNotDisturbDao uses.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 勿扰时间段
 */
public class DoNotDisturb {
    public long dId;
    /**
     * A boolean here; DoNotDisturbDao stores it as 1 or 0 in an INTEGER column.
     */
    public boolean onOff;
    public int startHour;
    public int startMinute;
    /**
     * Nothing ties the end to the start, so an end earlier than the start, such as 22:00 to 07:00,
     * is stored as given.
     */
    public int endHour;
    public int endMinute;

    public DoNotDisturb() {
    }

    public DoNotDisturb(long dId, boolean onOff, int startHour, int startMinute, int endHour, int endMinute) {
        this.dId = dId;
        this.onOff = onOff;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public boolean getOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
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
}
