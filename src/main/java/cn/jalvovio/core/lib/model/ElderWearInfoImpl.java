/*
 * Holds one record: long start and end times, plus wear state, behaviour state, remark and
 * position strings. It carries the record through an Android Parcel. writeToParcel and the Parcel
 * constructor share the order long, string, string, long, string, string. ElderWearInfoListImpl
 * rebuilds its elements through this class's CREATOR.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderWearInfo;

public class ElderWearInfoImpl implements ElderWearInfo {


    /**
     * wear_state : WEARING
     * behavior_state :
     * remark :
     */

    private long start_time;
    private String wear_state;
    private String behavior_state;
    private long end_time;
    private String remark;
    private String position;

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getWear_state() {
        return wear_state;
    }

    public void setWear_state(String wear_state) {
        this.wear_state = wear_state;
    }

    public String getBehavior_state() {
        return behavior_state;
    }

    public void setBehavior_state(String behavior_state) {
        this.behavior_state = behavior_state;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two longs sit in first and fourth place. Nothing else in the parcel marks them, so
     * reading must keep the same positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.start_time);
        dest.writeString(this.wear_state);
        dest.writeString(this.behavior_state);
        dest.writeLong(this.end_time);
        dest.writeString(this.remark);
        dest.writeString(this.position);
    }

    public ElderWearInfoImpl() {
    }

    /**
     * Mirrors writeToParcel exactly. Reading end_time before behavior_state would consume string
     * data as a long and corrupt the rest.
     */
    protected ElderWearInfoImpl(Parcel in) {
        this.start_time = in.readLong();
        this.wear_state = in.readString();
        this.behavior_state = in.readString();
        this.end_time = in.readLong();
        this.remark = in.readString();
        this.position = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<ElderWearInfoImpl> CREATOR = new Parcelable.Creator<ElderWearInfoImpl>() {
        @Override
        public ElderWearInfoImpl createFromParcel(Parcel source) {
            return new ElderWearInfoImpl(source);
        }

        @Override
        public ElderWearInfoImpl[] newArray(int size) {
            return new ElderWearInfoImpl[size];
        }
    };

    /**
     * Quotes the string fields but not the two times. A null string therefore prints as 'null'
     * inside quotes.
     */
    @Override
    public String toString() {
        return "ElderWearInfoImpl{" +
                "start_time=" + start_time +
                ", wear_state='" + wear_state + '\'' +
                ", behavior_state='" + behavior_state + '\'' +
                ", end_time=" + end_time +
                ", remark='" + remark + '\'' +
                ", position='" + position + '\'' +
                '}';
    }
}
