/*
 * One sleep segment as plain fields; it carries sleepDataId, the identifier also found on
 * healthSleep, and healthSleepAndItems collects such items under one summary.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一段睡眠状态，offsetMinute 为距上一段的分钟数
 */
public class healthSleepItem {
    public long sleepDataId;
    public boolean isUpload;
    /**
     * Since each offset is relative to the segment before it, list order matters: removing or
     * reordering an item moves every later segment.
     */
    public int offsetMinute;
    /**
     * A bare int with no range check here.
     */
    public int sleepStatus;
    public Date date;

    public healthSleepItem() {
    }

    public healthSleepItem(long sleepDataId, boolean isUpload, int offsetMinute, int sleepStatus, Date date) {
        this.sleepDataId = sleepDataId;
        this.isUpload = isUpload;
        this.offsetMinute = offsetMinute;
        this.sleepStatus = sleepStatus;
        this.date = date;
    }

    public long getSleepDataId() {
        return sleepDataId;
    }

    public void setSleepDataId(long sleepDataId) {
        this.sleepDataId = sleepDataId;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getOffsetMinute() {
        return offsetMinute;
    }

    public void setOffsetMinute(int offsetMinute) {
        this.offsetMinute = offsetMinute;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
