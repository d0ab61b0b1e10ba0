/*
 * One immutable sleep segment; unpack builds these from the start and end clock times in a sleep
 * data frame.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 一段睡眠，时间为毫秒
 */
public class Sleep {
    private final long startTime;
    private final long endTime;

    public Sleep(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
