/*
 * Holds the start and end times of one sport session as longs, read and written through plain
 * accessors whose names keep the m prefix of the fields.
 */
package cn.garrotro.brisavan.sport.bean;

/**
 * 一次运动的记录，以开始时间作为id存储
 */
public class SportRecord {
    private long mStartTime;//开始时间
    private long mEndTime;//结束时间

    public long getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }
}
