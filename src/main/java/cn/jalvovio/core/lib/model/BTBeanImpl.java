/*
 * Holds one reading with four float values (tc, hdl_c, ldl_c, tg), three int symbol fields, and
 * the device, profile, time and source that identify it, all behind the BTBean getter and setter
 * interface. It is Parcelable: writeToParcel and the Parcel constructor move the twelve fields in
 * one fixed order, and CREATOR rebuilds an instance from that stream.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.BTBean;

public class BTBeanImpl implements BTBean {
    private int open_profile_id;
    private String device_sn;
    /**
     * measure_time is a plain long with no unit enforced here; the setter stores whatever is
     * passed.
     */
    private long measure_time;
    private float tc;
    private float hdl_c;
    private float ldl_c;
    private float tg;
    /**
     * Symbol fields exist only for tc, tg and hdl_c. ldl_c has none, so the parcel carries no
     * symbol for it either.
     */
    private int tc_symbol;
    private int tg_symbol;
    private int hdlc_symbol;
    private String device_no;
    private String data_source;//数据来源

    /**
     * Setters do no validation. Each getter returns exactly what was last set, or the field
     * default (0, 0f or null) if it was never set.
     */
    @Override
    public int getTg_symbol() {
        return tg_symbol;
    }

    @Override
    public void setTg_symbol(int tg_symbol) {
        this.tg_symbol = tg_symbol;
    }

    @Override
    public int getTc_symbol() {
        return tc_symbol;
    }

    @Override
    public void setTc_symbol(int tc_symbol) {
        this.tc_symbol = tc_symbol;
    }

    @Override
    public int getHdlc_symbol() {
        return hdlc_symbol;
    }

    @Override
    public void setHdlc_symbol(int hdlc_symbol) {
        this.hdlc_symbol = hdlc_symbol;
    }

    @Override
    public float getTc() {
        return tc;
    }

    @Override
    public void setTc(float tc) {
        this.tc = tc;
    }

    @Override
    public float getHdl_c() {
        return hdl_c;
    }

    @Override
    public void setHdl_c(float hdl_c) {
        this.hdl_c = hdl_c;
    }

    @Override
    public float getLdl_c() {
        return ldl_c;
    }

    @Override
    public void setLdl_c(float ldl_c) {
        this.ldl_c = ldl_c;
    }

    @Override
    public float getTg() {
        return tg;
    }

    @Override
    public void setTg(float tg) {
        this.tg = tg;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: an int, a String, a long, four floats, three ints
        // and two Strings. Any new field must be added at the same position in both this method
        // and the Parcel constructor.
        dest.writeInt(this.open_profile_id);
        // writeString accepts null and readString returns it as null, so unset strings round-trip
        // unchanged.
        dest.writeString(this.device_sn);
        dest.writeLong(this.measure_time);
        dest.writeFloat(this.tc);
        dest.writeFloat(this.hdl_c);
        dest.writeFloat(this.ldl_c);
        dest.writeFloat(this.tg);
        dest.writeInt(this.tc_symbol);
        dest.writeInt(this.tg_symbol);
        dest.writeInt(this.hdlc_symbol);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public BTBeanImpl() {
    }

    /**
     * Reads mirror writeToParcel one for one. A mismatch would not fail fast; it would shift every
     * later value into the wrong field.
     */
    protected BTBeanImpl(Parcel in) {
        this.open_profile_id = in.readInt();
        this.device_sn = in.readString();
        this.measure_time = in.readLong();
        this.tc = in.readFloat();
        this.hdl_c = in.readFloat();
        this.ldl_c = in.readFloat();
        this.tg = in.readFloat();
        this.tc_symbol = in.readInt();
        this.tg_symbol = in.readInt();
        this.hdlc_symbol = in.readInt();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    public static final Parcelable.Creator<BTBeanImpl> CREATOR = new Parcelable.Creator<BTBeanImpl>() {
        @Override
        public BTBeanImpl createFromParcel(Parcel source) {
            return new BTBeanImpl(source);
        }

        @Override
        public BTBeanImpl[] newArray(int size) {
            return new BTBeanImpl[size];
        }
    };
}
