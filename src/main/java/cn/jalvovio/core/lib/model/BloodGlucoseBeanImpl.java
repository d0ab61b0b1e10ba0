/*
 * Holds one blood glucose reading: the value, its level and time of day, and the device and
 * profile it came from. It flattens these eight fields to an Android Parcel and back. The order of
 * writes in writeToParcel and of reads in the Parcel constructor is the only thing that ties each
 * stored value to its field, so both must list the fields alike.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.BloodGlucoseBean;

public class BloodGlucoseBeanImpl implements BloodGlucoseBean {

    /**
     * data_source : 1
     * glucose_value : 6.2
     * level : 30
     * measure_time : 1483264800
     * open_profile_id : 0
     */

    private int open_profile_id;
    private String device_sn;
    /**
     * Held as a long and written with writeLong, so it stays 64-bit through the parcel.
     */
    private long measure_time;
    private int level;
    private int part_of_day;
    /**
     * A float, as in the sample value 6.2; it is written and read with writeFloat and readFloat so
     * no precision is lost in transit.
     */
    private float glucose_value;
    private String device_no;
    /**
     * A String even though the sample shows a bare number, so the reader gets text such as "1",
     * not an int.
     */
    private String data_source;

    @Override
    public int getOpen_profile_id() {
        return open_profile_id;
    }

    @Override
    public void setOpen_profile_id(int open_profile_id) {
        this.open_profile_id = open_profile_id;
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
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getGlucose_value() {
        return glucose_value;
    }

    @Override
    public void setGlucose_value(float glucose_value) {
        this.glucose_value = glucose_value;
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
    public int getPart_of_day() {
        return part_of_day;
    }

    @Override
    public void setPart_of_day(int part_of_day) {
        this.part_of_day = part_of_day;
    }

    // 以下是对类的序列化操作
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is int, String, long, int, int, float, String, String; the Parcel constructor
        // must read the same types in the same sequence.
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.level);
        dest.writeInt(this.part_of_day);
        dest.writeFloat(this.glucose_value);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public BloodGlucoseBeanImpl() {
    }

    /**
     * Mirrors writeToParcel field by field; adding a field means inserting a write and a read at
     * the same position in both.
     */
    protected BloodGlucoseBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.level = in.readInt();
        this.part_of_day = in.readInt();
        this.glucose_value = in.readFloat();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this to rebuild beans and arrays of them from a Parcel.
     */
    public static final Creator<BloodGlucoseBeanImpl> CREATOR = new Creator<BloodGlucoseBeanImpl>() {
        @Override
        public BloodGlucoseBeanImpl createFromParcel(Parcel source) {
            return new BloodGlucoseBeanImpl(source);
        }

        @Override
        public BloodGlucoseBeanImpl[] newArray(int size) {
            return new BloodGlucoseBeanImpl[size];
        }
    };
}
