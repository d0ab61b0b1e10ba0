/*
 * Holds one blood oxygen measurement: the profile id, reading, heart rate, measure time, two
 * device identifiers and a data source string. Every field can be set, and the object can be sent
 * through an Android Parcel. writeToParcel and the Parcel constructor share one fixed order: int,
 * String, long, int, int, String, String.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.Spo2Bean;

public class SPO2BeanImpl implements Spo2Bean {





    /**
     * Defaults to 0 when never set.
     */
    private int open_profile_id;
    private String device_sn;
    /**
     * Written with writeLong and read with readLong; using an int call on either side would
     * misalign every value after it.
     */
    private long measure_time;
    /**
     * Stored as a plain int with no range check.
     */
    private int blood_oxygen;
    private int heart_rate;
    private String device_no;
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
    public int getBlood_oxygen() {
        return blood_oxygen;
    }

    @Override
    public void setBlood_oxygen(int blood_oxygen) {
        this.blood_oxygen = blood_oxygen;
    }

    @Override
    public int getHeart_rate() {
        return heart_rate;
    }

    @Override
    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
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
        // The constructor below mirrors this sequence field by field.
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.blood_oxygen);
        dest.writeInt(this.heart_rate);
        dest.writeString(this.device_no);
        // Null strings are written as nulls and come back as null.
        dest.writeString(this.data_source);
    }

    public SPO2BeanImpl() {
    }

    /**
     * For example, a record with open_profile_id 5 and blood_oxygen 97 comes back with the same
     * values only because this read order matches the write order exactly.
     */
    protected SPO2BeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.blood_oxygen = in.readInt();
        this.heart_rate = in.readInt();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    public static final Parcelable.Creator<SPO2BeanImpl> CREATOR = new Parcelable.Creator<SPO2BeanImpl>() {
        @Override
        public SPO2BeanImpl createFromParcel(Parcel source) {
            return new SPO2BeanImpl(source);
        }

        @Override
        public SPO2BeanImpl[] newArray(int size) {
            return new SPO2BeanImpl[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
