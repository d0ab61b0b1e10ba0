/*
 * Holds a step update for logging: a short buffer of recent history step counts, a time, and two
 * step totals kept in separate fields. toString formats all of it and renders the time through
 * TimeTools.
 */
package com.alvalin.protocal.model.health;

import com.alvalin.protocal.utils.TimeTools;

public class AutoUpdateData {

    /**
     * The number of history entries toString needs and prints; any further entries are ignored.
     */
    public static final int HISTORY_STEP_BUF_LEN = 5;

    /**
     * Stored as short, so each entry holds at most 32767.
     */
    private short[] historySteps;
    private int stepsAtBeijinTimezone;
    private int stepsAtCurrentTimezone;
    private long time;

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("HistoryStep:<");
        // With a null array or fewer than five entries, the output is just "HistoryStep:<invalid
        // data>" and the time and totals are left out. With {1,2,3,4,5}, the output starts
        // "HistoryStep:<1,2,3,4,5>Time:" with no separator before Time.
        if (historySteps != null && historySteps.length >= HISTORY_STEP_BUF_LEN) {
            for (int i = 0; i < HISTORY_STEP_BUF_LEN; ++i) {
                str.append(historySteps[i]);
                if (i != HISTORY_STEP_BUF_LEN - 1) {
                    str.append(",");
                } else {
                    str.append(">");
                }
            }
            String timeString = TimeTools.getTimeString(time);
            str.append("Time:").append(timeString).append(",");
            str.append("stepsAtCurrentTimezone: ").append(stepsAtCurrentTimezone).append(",");
            str.append("stepsAtBeijinTimezone: ").append(stepsAtBeijinTimezone);
        } else {
            str.append("invalid data>");
        }

        return str.toString();
    }

    public short[] getHistorySteps() {
        return historySteps;
    }

    public void setHistorySteps(short[] historySteps) {
        this.historySteps = historySteps;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStepsAtCurrentTimezone() {
        return stepsAtCurrentTimezone;
    }

    public void setStepsAtCurrentTimezone(int stepsAtCurrentTimezone) {
        this.stepsAtCurrentTimezone = stepsAtCurrentTimezone;
    }

    public int getStepsAtBeijinTimezone() {
        return stepsAtBeijinTimezone;
    }

    public void setStepsAtBeijinTimezone(int stepsAtBeijinTimezone) {
        this.stepsAtBeijinTimezone = stepsAtBeijinTimezone;
    }
}
