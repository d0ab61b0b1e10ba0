/*
 * Stores one activity record for a device: the device id, a timestamp, and the record itself as a
 * JSON string. It is a plain holder with getters, setters, an empty constructor and one that sets
 * all three fields.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 一条活动记录，activityData 为 SportData 的 JSON
 */
public class ActivityData {
    public long dId;
    public long date;
    /**
     * Kept as text, so readers must parse it back into an object.
     */
    public String activityData;

    public ActivityData() {
    }

    public ActivityData(long dId, long date, String activityData) {
        this.dId = dId;
        this.date = date;
        this.activityData = activityData;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getActivityData() {
        return activityData;
    }

    public void setActivityData(String activityData) {
        this.activityData = activityData;
    }
}
