/*
 * Snapshot of the phone's date and time fields; getCurrentClock fills and returns a new object,
 * leaving the one it is called on unchanged.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 发给设备的系统时间
 */
public class SystemClock {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int week;

    public SystemClock() {
    }

    /**
     * The phone's time now, in the local zone or (local false) in UTC; week is 0 for Monday.
     */
    public SystemClock getCurrentClock(boolean local) {
        Calendar calendar = local ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SystemClock clock = new SystemClock();
        clock.year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so January becomes 1.
        clock.month = calendar.get(Calendar.MONTH) + 1;
        clock.day = calendar.get(Calendar.DAY_OF_MONTH);
        clock.hour = calendar.get(Calendar.HOUR_OF_DAY);
        clock.minute = calendar.get(Calendar.MINUTE);
        clock.second = calendar.get(Calendar.SECOND);
        // Calendar counts Sunday as 1 and Monday 2 through Saturday 7; (2+5)%7 gives 0 for Monday
        // and (1+5)%7 gives 6 for Sunday.
        clock.week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return clock;
    }
}
