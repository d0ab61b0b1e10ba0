/*
 * Sleep monitoring window, given as an on/off flag with start and end times.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 睡眠监测时间段
 */
public class SleepPeriod {
    public boolean onOff;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;

    public SleepPeriod() {
    }
}
