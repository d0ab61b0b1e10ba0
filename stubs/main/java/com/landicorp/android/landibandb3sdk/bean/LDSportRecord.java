package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Landi B3 band SDK's (no registry serves it) sport record of one day: per hour, the walking
 * and running steps the band counted.
 */
public class LDSportRecord {
    public static class LDSportRecordItem {
        private final int hour;
        private final int walkCount;
        private final int runCount;

        public LDSportRecordItem(int hour, int walkCount, int runCount) {
            this.hour = hour;
            this.walkCount = walkCount;
            this.runCount = runCount;
        }

        public int getHour() {
            return hour;
        }

        public int getWalkCount() {
            return walkCount;
        }

        public int getRunCount() {
            return runCount;
        }
    }

    private final int year;
    private final int month;
    private final int dayOfMonth;
    private final List<LDSportRecordItem> sportRecordItems = new ArrayList<>();

    public LDSportRecord(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public List<LDSportRecordItem> getSportRecordItems() {
        return sportRecordItems;
    }
}
