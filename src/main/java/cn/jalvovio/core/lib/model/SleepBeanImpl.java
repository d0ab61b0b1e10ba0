/*
 * Holds one sleep record: start, end and date strings, a long measure time, four int durations,
 * two device identifiers and a data source. It implements the interface's Start_at and End_at
 * accessors over the start_time and end_time fields. The parcel order here is not the order in
 * which the fields are declared, so writeToParcel and the Parcel constructor must be changed
 * together.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.SleepBean;

public class SleepBeanImpl implements SleepBean {


    /**
     * Reached through getStart_at and setStart_at rather than accessors named after the field.
     */
    private String start_time;
    /**
     * Reached through getEnd_at and setEnd_at.
     */
    private String end_time;
    private String date_time;
    private String device_sn;
    /**
     * The only long field; it is parcelled with writeLong and readLong.
     */
    private long measure_time;
    /**
     * The four int durations default to 0 and are not checked against each other.
     */
    private int duration;
    private int effect_duration;
    private int deep_time;
    private int light_time;
    private String device_no;
    private String data_source;

    @Override
    public String getStart_at() {
        return start_time;
    }

    @Override
    public void setStart_at(String start_at) {
        // Overwrites start_time; no separate start_at field exists.
        this.start_time = start_at;
    }

    @Override
    public String getEnd_at() {
        return end_time;
    }

    @Override
    public void setEnd_at(String end_at) {
        // Overwrites end_time.
        this.end_time = end_at;
    }

    @Override
    public String getDate_time() {
        return date_time;
    }

    @Override
    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    @Override
    public String getDevice_sn() {
        return device_sn;
    }

    @Override
    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    @Override
    public long getMeasure_time() {
        return measure_time;
    }

    @Override
    public void setMeasure_time(long measure_time) {
        this.measure_time = measure_time;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getEffect_duration() {
        return effect_duration;
    }

    @Override
    public void setEffect_duration(int effect_duration) {
        this.effect_duration = effect_duration;
    }

    @Override
    public int getDeep_time() {
        return deep_time;
    }

    @Override
    public void setDeep_time(int deep_time) {
        this.deep_time = deep_time;
    }

    @Override
    public int getLight_time() {
        return light_time;
    }

    @Override
    public void setLight_time(int light_time) {
        this.light_time = light_time;
    }

    @Override
    public String getDevice_no() {
        return device_no;
    }

    @Override
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    @Override
    public String getData_source() {
        return data_source;
    }

    @Override
    public void setData_source(String data_source) {
        this.data_source = data_source;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is date_time, device_sn, measure_time, the four ints, then start_time,
        // end_time, device_no and data_source; start and end come after the ints even though they
        // are declared first.
        dest.writeString(this.date_time);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.duration);
        dest.writeInt(this.effect_duration);
        dest.writeInt(this.deep_time);
        dest.writeInt(this.light_time);
        // Start and end strings sit here in the parcel, after the durations.
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public SleepBeanImpl() {
    }

    /**
     * Reads in the same order writeToParcel wrote; for example, reading start_time before the ints
     * would put the date string's neighbour into the wrong field.
     */
    protected SleepBeanImpl(Parcel in) {
        this.date_time = in.readString();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.duration = in.readInt();
        this.effect_duration = in.readInt();
        this.deep_time = in.readInt();
        this.light_time = in.readInt();
        // Matches the write of start_time after light_time.
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    public static final Parcelable.Creator<SleepBeanImpl> CREATOR = new Parcelable.Creator<SleepBeanImpl>() {
        @Override
        public SleepBeanImpl createFromParcel(Parcel source) {
            return new SleepBeanImpl(source);
        }

        @Override
        public SleepBeanImpl[] newArray(int size) {
            return new SleepBeanImpl[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
