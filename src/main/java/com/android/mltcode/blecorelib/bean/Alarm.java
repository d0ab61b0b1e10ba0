/*
 * One alarm read through getters: hour, minute, vibration time and a seven-entry repeat array;
 * only the vibration time has a setter.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 闹钟：repeat 为周一到周日七个 0/1，振动时长为秒
 */
public class Alarm {
    private int hour;
    private int munite;
    private byte vibrationTime;
    /**
     * getRepeat returns this array itself, so callers can change the days in place.
     */
    private byte[] repeat = new byte[7];

    public int getHour() {
        return hour;
    }

    public int getMunite() {
        return munite;
    }

    public byte getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(byte vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public byte[] getRepeat() {
        return repeat;
    }
}
