package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Landi B3 band SDK's (no registry serves it) sleep record of one night: its month and day and
 * the spans the band noted (start and end hour/minute, state).
 */
public class LDSleepRecord {
    public enum LDSleepStatus {
        SLEEP_STATUS_START, SLEEP_STATUS_LIGHT, SLEEP_STATUS_DEEP, SLEEP_STATUS_AWAKE, SLEEP_STATUS_END, SLEEP_STATUS_TAKE_OFF
    }

    public static class LDSleepRecordItem {
        private final byte startHour;
        private final byte startMinute;
        private final byte endHour;
        private final byte endMinute;
        private final LDSleepStatus sleepStatus;

        public LDSleepRecordItem(byte startHour, byte startMinute, byte endHour, byte endMinute, LDSleepStatus sleepStatus) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.sleepStatus = sleepStatus;
        }

        public byte getStartHour() {
            return startHour;
        }

        public byte getStartMinute() {
            return startMinute;
        }

        public byte getEndHour() {
            return endHour;
        }

        public byte getEndMinute() {
            return endMinute;
        }

        public LDSleepStatus getSleepStatus() {
            return sleepStatus;
        }
    }

    private final int month;
    private final int dayOfMonth;
    private final List<LDSleepRecordItem> sleepRecordItems = new ArrayList<>();

    public LDSleepRecord(int month, int dayOfMonth) {
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public List<LDSleepRecordItem> getSleepRecordItems() {
        return sleepRecordItems;
    }
}
