/*
 * One night's sleep, fixed at construction: wake-up date, night start and end, deep, light and
 * awake durations, and the segment list; BandD3Pack builds it from a sleep frame.
 */
package com.android.mltcode.blecorelib.bean;

import java.util.List;

/**
 * 一晚的睡眠：起止时间为毫秒，深睡、浅睡、清醒时长为 "时:分"
 */
public class SleepBean {
    /**
     * Built by BandD3Pack.date: four-digit year, two-digit month, unpadded day.
     */
    private final String date;
    private final long startTime;
    private final long endTime;
    /**
     * Formatted by BandD3Pack.duration, e.g. 125 minutes gives "2:5", with minutes not padded.
     */
    private final String deepSleepTime;
    private final String lightSleepTime;
    private final String wakeupTime;
    /**
     * Kept as given, not copied.
     */
    private final List<Sleep> sleepList;

    public SleepBean(String date, long startTime, long endTime, String deepSleepTime, String lightSleepTime,
            String wakeupTime, List<Sleep> sleepList) {
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.wakeupTime = wakeupTime;
        this.sleepList = sleepList;
    }

    public String getDate() {
        return date;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDeepSleepTime() {
        return deepSleepTime;
    }

    public String getLightSleepTime() {
        return lightSleepTime;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public List<Sleep> getSleepList() {
        return sleepList;
    }
}
