/*
 * Records one pause-to-resume interval of a sport session. It holds the owning sport record id, a
 * pause-line flag, and the pause and resume times, both of which start at zero.
 */
package cn.garrotro.brisavan.sport.bean;

public class LineRecord {
    /**
     * Key for the bucket that stores these records; nothing in this class reads it.
     */
    public static final String BUCKET_KEY = "bucket_line_record";

    private long sportRecordId;//运动记录ID

    /**
     * A boolean field defaults to false until setPauseLine is called.
     */
    private boolean isPauseLine;//默认是暂停到继续的线
    private long mPauseTime   = 0l;//暂停的时间
    private long mContinueTime = 0l;//继续的时间

    public long getSportRecordId() {
        return sportRecordId;
    }

    public void setSportRecordId(long sportRecordId) {
        this.sportRecordId = sportRecordId;
    }

    public boolean isPauseLine() {
        return isPauseLine;
    }

    public void setPauseLine(boolean pauseLine) {
        isPauseLine = pauseLine;
    }

    public long getmPauseTime() {
        return mPauseTime;
    }

    public void setmPauseTime(long mPauseTime) {
        this.mPauseTime = mPauseTime;
    }

    public long getmContinueTime() {
        return mContinueTime;
    }

    public void setmContinueTime(long mContinueTime) {
        this.mContinueTime = mContinueTime;
    }

    @Override
    public String toString() {
        // The output is labelled PathRecord and covers the flag and both times, but not
        // sportRecordId.
        return "PathRecord{" +
                "isPauseLine=" + isPauseLine +
                ", mPauseTime=" + mPauseTime +
                ", mContinueTime=" + mContinueTime +
                '}';
    }
}
