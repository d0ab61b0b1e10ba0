/*
 * Immutable record of one sleep segment: start and end times and three durations, all set in the
 * constructor.
 */
package com.evmero.protocol.model.datas;

/**
 * 一段睡眠：入睡、醒来时间，深睡、浅睡、总时长(分钟)
 */
public class SleepData {
    private final TimeData sleepDown;
    private final TimeData sleepUp;
    private final int deepSleepTime;
    private final int lowSleepTime;
    /**
     * The total is stored as given and is not computed from deep plus light, so the three values
     * need not add up.
     */
    private final int allSleepTime;

    public SleepData(TimeData sleepDown, TimeData sleepUp, int deepSleepTime, int lowSleepTime, int allSleepTime) {
        this.sleepDown = sleepDown;
        this.sleepUp = sleepUp;
        this.deepSleepTime = deepSleepTime;
        this.lowSleepTime = lowSleepTime;
        this.allSleepTime = allSleepTime;
    }

    public TimeData getSleepDown() {
        return sleepDown;
    }

    public TimeData getSleepUp() {
        return sleepUp;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public int getLowSleepTime() {
        return lowSleepTime;
    }

    public int getAllSleepTime() {
        return allSleepTime;
    }

    @Override
    public String toString() {
        // Both times must be non-null here, because each one is formatted through
        // getDateAndClockForDb.
        return "SleepData{down=" + sleepDown.getDateAndClockForDb() + ", up=" + sleepUp.getDateAndClockForDb()
                + ", deep=" + deepSleepTime + ", low=" + lowSleepTime + ", all=" + allSleepTime + "}";
    }
}
