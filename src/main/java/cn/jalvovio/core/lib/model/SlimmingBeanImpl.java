/*
 * Holds one body-composition measurement (weight, BMI, fat, muscle, bone, metabolism, moisture and
 * fat level) together with the profile, device and source it belongs to, behind the SlimmingBean
 * interface. Values come in through the setters or the Parcel constructor. They go out through the
 * getters or writeToParcel, so the record can be passed between Android components. The setters do
 * no checking, so any value a caller sets is stored and sent as given.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.SlimmingBean;

/**
 * An instance from the no-argument constructor starts with zero numbers and null strings until the
 * setters fill it.
 */
public class SlimmingBeanImpl implements SlimmingBean {

    /** 用户ID */
    private int open_profile_id;
    /** 每个产品的唯一标识 */
    private String device_sn;
    /** 测量时间 */
    private long measure_time;
    /** 所用设备的型号 */
    private String device_no;
    /** 数据来源 */
    private String data_source;
    /** bmi */
    private float bmi;
    /** 体重 */
    private double weight;
    /** 脂肪率 */
    private float fat_ratio;
    /** 肌肉率 */
    private float muscle;
    /** 骨量 */
    private float bone_mass;
    /** 基础代谢 */
    private float metabolism;
    /** 水分率 */
    private float moisture;
    /** 脂肪等级 */
    private int fat_scale;
    /** 数据操作类型 */
    private int operationType;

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
    public float getBmi() {
        return bmi;
    }

    @Override
    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public float getFat_ratio() {
        return fat_ratio;
    }

    @Override
    public void setFat_ratio(float fat_ratio) {
        this.fat_ratio = fat_ratio;
    }

    @Override
    public float getMuscle() {
        return muscle;
    }

    @Override
    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    @Override
    public float getBone_mass() {
        return bone_mass;
    }

    @Override
    public void setBone_mass(float bone_mass) {
        this.bone_mass = bone_mass;
    }

    @Override
    public float getMetabolism() {
        return metabolism;
    }

    @Override
    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    @Override
    public float getMoisture() {
        return moisture;
    }

    @Override
    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    @Override
    public int getFat_scale() {
        return fat_scale;
    }

    @Override
    public void setFat_scale(int fat_scale) {
        this.fat_scale = fat_scale;
    }

    @Override
    public int getOperationType() {
        return operationType;
    }

    @Override
    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }


    /**
     * Returns 0 because the parcel carries only primitives and strings, with no file descriptors
     * to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fourteen fields in a fixed order that the Parcel constructor below reads back one
     * for one. Adding, removing or reordering a field here without the same change there shifts
     * every later value onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.open_profile_id);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
        dest.writeFloat(this.bmi);
        // weight is written as a double while its neighbours are floats, so the matching read must
        // use readDouble to keep the following floats aligned.
        dest.writeDouble(this.weight);
        dest.writeFloat(this.fat_ratio);
        dest.writeFloat(this.muscle);
        dest.writeFloat(this.bone_mass);
        dest.writeFloat(this.metabolism);
        dest.writeFloat(this.moisture);
        dest.writeInt(this.fat_scale);
        dest.writeInt(this.operationType);
    }

    /**
     * Used by callers that build the record with setters. Every field starts at zero or null.
     */
    public SlimmingBeanImpl() {
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel, reading each value with the same
     * type and in the same position it was written. Outside code reaches it through CREATOR.
     */
    protected SlimmingBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.device_no = in.readString();
        this.data_source = in.readString();
        this.bmi = in.readFloat();
        this.weight = in.readDouble();
        this.fat_ratio = in.readFloat();
        this.muscle = in.readFloat();
        this.bone_mass = in.readFloat();
        this.metabolism = in.readFloat();
        this.moisture = in.readFloat();
        this.fat_scale = in.readInt();
        this.operationType = in.readInt();
    }

    /**
     * Android looks up this public static field by name to unparcel the class. createFromParcel
     * hands the parcel to the constructor above, and newArray returns an array whose slots are all
     * null.
     */
    public static final Parcelable.Creator<SlimmingBeanImpl> CREATOR = new Parcelable.Creator<SlimmingBeanImpl>() {
        @Override
        public SlimmingBeanImpl createFromParcel(Parcel source) {
            return new SlimmingBeanImpl(source);
        }

        @Override
        public SlimmingBeanImpl[] newArray(int size) {
            return new SlimmingBeanImpl[size];
        }
    };
}
