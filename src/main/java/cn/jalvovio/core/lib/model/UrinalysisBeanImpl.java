/*
 * Holds one urine-test result (the Acr, SG, MA, PH, BLD, PRO and Cr values) with the profile,
 * device, time and source, behind the UrinalysisBean interface, and carries it through Android
 * Parcels. The getters and setters store values unchanged. The parcel layout follows the field
 * declaration order and mixes ints, doubles, a long and strings, so the writer and the reading
 * constructor must stay in step field by field.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.UrinalysisBean;

/**
 * bld and pro are kept as strings while the other test values are numbers, so they are stored
 * exactly as given with no parsing.
 */
public class UrinalysisBeanImpl implements UrinalysisBean {

    /** 用户ID */
    private int open_profile_id;
    /** Acr */
    private double acr;
    /** 每个产品的唯一标识 */
    private String device_sn;
    /** 测量时间 */
    private long measure_time;
    /** SG */
    private double sg;
    /** MA */
    private int ma;
    /** PH */
    private int ph;
    /** 所用设备的型号 */
    private String device_no;
    /** BLD */
    private String bld;
    /** PRO */
    private String pro;
    /** 数据来源 */
    private String data_source;
    /** Cr */
    private double cr;

    @Override
    public int getOpen_profile_id() {
        return open_profile_id;
    }

    @Override
    public void setOpen_profile_id(int open_profile_id) {
        this.open_profile_id = open_profile_id;
    }

    @Override
    public double getAcr() {
        return acr;
    }

    @Override
    public void setAcr(double acr) {
        this.acr = acr;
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
    public double getSg() {
        return sg;
    }

    @Override
    public void setSg(double sg) {
        this.sg = sg;
    }

    @Override
    public int getMa() {
        return ma;
    }

    @Override
    public void setMa(int ma) {
        this.ma = ma;
    }

    @Override
    public int getPh() {
        return ph;
    }

    @Override
    public void setPh(int ph) {
        this.ph = ph;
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
    public String getBld() {
        return bld;
    }

    @Override
    public void setBld(String bld) {
        this.bld = bld;
    }

    @Override
    public String getPro() {
        return pro;
    }

    @Override
    public void setPro(String pro) {
        this.pro = pro;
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
    public double getCr() {
        return cr;
    }

    @Override
    public void setCr(double cr) {
        this.cr = cr;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values in declaration order: int, double, string, long, double, int, int, then
     * four strings and a final double. A change of type or position here must be matched in the
     * constructor, or every later read lands on the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.open_profile_id);
        dest.writeDouble(this.acr);
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeDouble(this.sg);
        dest.writeInt(this.ma);
        dest.writeInt(this.ph);
        dest.writeString(this.device_no);
        dest.writeString(this.bld);
        dest.writeString(this.pro);
        dest.writeString(this.data_source);
        dest.writeDouble(this.cr);
    }

    /**
     * Starts with zeros and nulls for the setters to fill.
     */
    public UrinalysisBeanImpl() {
    }

    /**
     * Reads the twelve values back with the same types and in the same order that writeToParcel
     * used. Outside code reaches it through CREATOR.
     */
    protected UrinalysisBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.acr = in.readDouble();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.sg = in.readDouble();
        this.ma = in.readInt();
        this.ph = in.readInt();
        this.device_no = in.readString();
        this.bld = in.readString();
        this.pro = in.readString();
        this.data_source = in.readString();
        this.cr = in.readDouble();
    }

    /**
     * Android finds this static field by name when unparcelling. createFromParcel delegates to the
     * constructor above, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<UrinalysisBeanImpl> CREATOR = new Parcelable.Creator<UrinalysisBeanImpl>() {
        @Override
        public UrinalysisBeanImpl createFromParcel(Parcel source) {
            return new UrinalysisBeanImpl(source);
        }

        @Override
        public UrinalysisBeanImpl[] newArray(int size) {
            return new UrinalysisBeanImpl[size];
        }
    };
}
