/*
 * Holds one measurement record: a long measure time, an int rate, and three strings for device and
 * source. It carries the record through an Android Parcel. writeToParcel and the Parcel
 * constructor share the order string, long, int, string, string. device_sn has plain accessors,
 * while the other four fields' accessors override the FetalHeartBean interface.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.FetalHeartBean;

public class FetalBeanImpl implements FetalHeartBean {

    /**
     * measure_time : 1532690111739
     * heart_rate : 128
     * device_no : 1
     * data_source : MBA0102
     */

    private String device_sn;
    private long measure_time;
    private int heart_rate;
    private String device_no;
    private String data_source;

    public String getDevice_sn() {
        return device_sn;
    }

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
    public int describeContents() {
        return 0;
    }

    /**
     * device_sn is written first, even though the sample above does not include it. Moving it here
     * requires the same move in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.heart_rate);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public FetalBeanImpl() {
    }

    /**
     * Reads the same type sequence. Dropping the readLong would shift heart_rate and both later
     * strings.
     */
    protected FetalBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.heart_rate = in.readInt();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    /**
     * Android uses this static field to rebuild instances, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<FetalBeanImpl> CREATOR = new Parcelable.Creator<FetalBeanImpl>() {
        @Override
        public FetalBeanImpl createFromParcel(Parcel source) {
            return new FetalBeanImpl(source);
        }

        @Override
        public FetalBeanImpl[] newArray(int size) {
            return new FetalBeanImpl[size];
        }
    };
}
