/*
 * Holds a single body-temperature reading and its level, with the profile, device and source,
 * behind the TemperatureBean interface, and packs it into and out of Android Parcels. The setters
 * store values unchanged. The parcel layout follows the declaration order of the seven fields.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.TemperatureBean;

public class TemperatureBeanImpl implements TemperatureBean {

    /** 用户ID */
    private int open_profile_id;
    /** 每个产品的唯一标识 */
    private String device_sn;
    /** 测量时间 */
    private long measure_time;
    /** 体温等级 */
    private int level;
    /** 测量值 */
    private float temperature;
    /** 所用设备的型号 */
    private String device_no;
    /** 数据来源 */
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getTemperature() {
        return temperature;
    }

    @Override
    public void setTemperature(float temperature) {
        this.temperature = temperature;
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

    /**
     * Returns 0 because only primitives and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven fields in declaration order, with level as an int and temperature as a
     * float. The constructor below must read them with the same types in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeInt(this.level);
        dest.writeFloat(this.temperature);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    /**
     * Fields start at zero or null until the setters run.
     */
    public TemperatureBeanImpl() {
    }

    /**
     * Restores an instance from a writeToParcel parcel in the same order. Outside code reaches it
     * through CREATOR.
     */
    protected TemperatureBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.level = in.readInt();
        this.temperature = in.readFloat();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling. createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TemperatureBeanImpl> CREATOR = new Parcelable.Creator<TemperatureBeanImpl>() {
        @Override
        public TemperatureBeanImpl createFromParcel(Parcel source) {
            return new TemperatureBeanImpl(source);
        }

        @Override
        public TemperatureBeanImpl[] newArray(int size) {
            return new TemperatureBeanImpl[size];
        }
    };
}
