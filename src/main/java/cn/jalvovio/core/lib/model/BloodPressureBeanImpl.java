/*
 * Holds one blood pressure reading: high and low pressure, heart rate, level, average value and
 * time, together with the profile and device details. It writes these ten fields to an Android
 * Parcel in a fixed order, and the Parcel constructor reads them back in that order. CREATOR lets
 * the framework rebuild instances from a Parcel.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.BloodPressureBean;

/**
 * 血压数据类型
 */

public class BloodPressureBeanImpl implements BloodPressureBean {

    /**
     * open_profile_id : 1
     * high_press : 120
     * bloodpress_level : 30
     * measure_time : 1456889130
     * heart_rate : 70
     * low_press : 80
     * avg_press_value : 0
     * data_source :1
     */

    private int open_profile_id;
    private int high_press;
    private int bloodpress_level;
    /**
     * The one long field; it sits fourth in the parcel between ints, so its readLong must stay in
     * that slot.
     */
    private long measure_time;
    private int heart_rate;
    private int low_press;
    private int avg_press_value;
    private String device_sn;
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
    public int getHigh_press() {
        return high_press;
    }

    @Override
    public void setHigh_press(int high_press) {
        this.high_press = high_press;
    }

    public int getBloodpress_level() {
        return bloodpress_level;
    }

    public void setBloodpress_level(int bloodpress_level) {
        this.bloodpress_level = bloodpress_level;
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
    public int getHeart_rate() {
        return heart_rate;
    }

    @Override
    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    @Override
    public int getLow_press() {
        return low_press;
    }

    @Override
    public void setLow_press(int low_press) {
        this.low_press = low_press;
    }

    public int getAvg_press_value() {
        return avg_press_value;
    }

    public void setAvg_press_value(int avg_press_value) {
        this.avg_press_value = avg_press_value;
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

    // 以下是对类的序列化操作
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven ints and a long come first and three Strings last. Every read in the constructor
        // depends on this exact order.
        dest.writeInt(this.open_profile_id);
        dest.writeInt(this.high_press);
        dest.writeInt(this.bloodpress_level);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.heart_rate);
        dest.writeInt(this.low_press);
        dest.writeInt(this.avg_press_value);
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public BloodPressureBeanImpl() {
    }

    /**
     * Values are matched by position only. If high_press and low_press were read in swapped order,
     * a written 120 over 80 would come back as high 80 and low 120 with no error.
     */
    protected BloodPressureBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.high_press = in.readInt();
        this.bloodpress_level = in.readInt();
        // Reading this as an int would take only part of the long and shift every later field by
        // four bytes, garbling heart_rate and everything after it.
        this.measure_time = in.readLong();
        this.heart_rate = in.readInt();
        this.low_press = in.readInt();
        this.avg_press_value = in.readInt();
        // readString gives back null where writeToParcel wrote a null String, so unset device
        // fields survive the round trip as null.
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework finds CREATOR by reflection, so its name and its public static final
     * modifiers must stay.
     */
    public static final Creator<BloodPressureBeanImpl> CREATOR = new Creator<BloodPressureBeanImpl>() {
        @Override
        public BloodPressureBeanImpl createFromParcel(Parcel source) {
            return new BloodPressureBeanImpl(source);
        }

        @Override
        public BloodPressureBeanImpl[] newArray(int size) {
            return new BloodPressureBeanImpl[size];
        }
    };
}
