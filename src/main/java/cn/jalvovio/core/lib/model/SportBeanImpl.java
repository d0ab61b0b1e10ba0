/*
 * Carries one activity record (steps, calories and distance for a date-time string) with its
 * profile, device and source, behind the SportBean interface, and moves it through Android
 * Parcels. The getters and setters store values unchanged. writeToParcel and the Parcel
 * constructor share a field order that differs from the declaration order, opening with
 * open_profile_id.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.SportBean;

/**
 * date_time is kept as a string and measure_time as a long. They are stored independently, and
 * nothing here keeps the two consistent.
 */
public class SportBeanImpl implements SportBean {
    /** 每个产品的唯一标识 */
    private String device_sn;
    /** 所用设备的型号 */
    private String device_no;
    /** 日期时间 */
    private String date_time;
    /** 计步数 */
    private int steps;
    /** 消耗卡路里数 */
    private double calories;
    /** 运动距离数 */
    private double distance;
    /** 数据来源 */
    private String data_source;
    /** 测量时间 */
    private long measure_time;
    /** 用户ID */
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
    public String getDevice_no() {
        return device_no;
    }

    @Override
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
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
    public int getSteps() {
        return steps;
    }

    @Override
    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public double getCalories() {
        return calories;
    }

    @Override
    public void setCalories(double calories) {
        this.calories = calories;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDistance(double distance) {
        this.distance = distance;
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
    public long getMeasure_time() {
        return measure_time;
    }

    @Override
    public void setMeasure_time(long measure_time) {
        this.measure_time = measure_time;
    }

    @Override
    public int getOpen_profile_id() {
        return open_profile_id;
    }

    @Override
    public void setOpen_profile_id(int open_profile_id) {
        this.open_profile_id = open_profile_id;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nine values go out in this order: profile id, serial, model, date_time, steps, calories,
     * distance, source and measure time. This order, not the order of the field declarations, is
     * what the reading constructor must mirror.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeString(this.date_time);
        dest.writeInt(this.steps);
        dest.writeDouble(this.calories);
        dest.writeDouble(this.distance);
        dest.writeString(this.data_source);
        dest.writeLong(this.measure_time);
    }

    /**
     * Starts every field at zero or null for the setters to fill.
     */
    public SportBeanImpl() {
    }

    /**
     * Reads the same nine values with the same types and in the same order as writeToParcel. A
     * different order would assign strings and numbers to the wrong fields.
     */
    protected SportBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.date_time = in.readString();
        this.steps = in.readInt();
        this.calories = in.readDouble();
        this.distance = in.readDouble();
        this.data_source = in.readString();
        this.measure_time = in.readLong();
    }

    /**
     * Android finds this static field by name when unparcelling. createFromParcel delegates to the
     * constructor above, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<SportBeanImpl> CREATOR = new Parcelable.Creator<SportBeanImpl>() {
        @Override
        public SportBeanImpl createFromParcel(Parcel source) {
            return new SportBeanImpl(source);
        }

        @Override
        public SportBeanImpl[] newArray(int size) {
            return new SportBeanImpl[size];
        }
    };
}
