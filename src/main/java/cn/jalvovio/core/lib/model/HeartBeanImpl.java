/*
 * Holds one reading: measure time, heart rate, breath count, device and source strings, and an
 * open_profile_id. It carries the reading through an Android Parcel. writeToParcel and the Parcel
 * constructor share one order that starts with open_profile_id and ends with data_source. Unset
 * ints stay 0 and unset strings stay null, and both survive a parcel round trip unchanged.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.HeartBean;

public class HeartBeanImpl implements HeartBean {

    /**
     * measure_time : 1533046941627
     * heart_rate : 95
     * breath_times : 17
     * device_no : 1
     * data_source : ANDROID
     */

    private String device_sn;
    private long measure_time;
    private int heart_rate;
    private String device_no;
    private String data_source;
    private int breath_times;
    /**
     * Does not appear in the sample above and stays 0 unless set.
     */
    private int open_profile_id;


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
    public int getHeart_rate() {
        return heart_rate;
    }

    @Override
    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    @Override
    public int getBreath_times() {
        return breath_times;
    }

    @Override
    public void setBreath_times(int breath_times) {
        this.breath_times = breath_times;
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
    public int getOpen_profile_id() {
        return open_profile_id;
    }

    @Override
    public void setOpen_profile_id(int open_profile_id) {
        this.open_profile_id = open_profile_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * open_profile_id is written first even though it is declared last. The full sequence is int,
     * string, long, int, int, string, string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.heart_rate);
        dest.writeInt(this.breath_times);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public HeartBeanImpl() {
    }

    /**
     * Must match the write sequence field for field. For example, reading device_sn before
     * open_profile_id would take the leading int as the start of a string.
     */
    protected HeartBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.heart_rate = in.readInt();
        this.breath_times = in.readInt();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<HeartBeanImpl> CREATOR = new Parcelable.Creator<HeartBeanImpl>() {
        @Override
        public HeartBeanImpl createFromParcel(Parcel source) {
            return new HeartBeanImpl(source);
        }

        @Override
        public HeartBeanImpl[] newArray(int size) {
            return new HeartBeanImpl[size];
        }
    };
}
