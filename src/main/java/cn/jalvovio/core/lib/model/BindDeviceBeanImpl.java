/*
 * Describes one bound device: identity (device_sn, device_no, id, type_id), names and an English
 * description, link and connect settings, timestamps, plat, an expiry and a list of
 * FunctionInfoBeanImpl entries. Besides plain getters and setters, it derives a device id string
 * from connect_type through DeviceHex. It is Parcelable, and writeToParcel and the Parcel
 * constructor share one field order that differs from the declaration order, so the two must be
 * changed together.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.core.lib.utils.DeviceHex;
import cn.jalvovio.lib.model.BindDeviceBean;

import java.util.ArrayList;

public class BindDeviceBeanImpl implements BindDeviceBean {
    private String device_sn;
    private long create_time;
    private int type_id;
    private String device_no;
    private int link_type;
    private String device_name;
    private String device_name_en;
    private String device_des_en;
    private String buy_url;
    private String connect_name;
    private long update_time;
    private String logo;
    private int connect_type;
    /**
     * id is an int kept separate from device_sn and device_no, and getDevcieId uses none of them.
     */
    private int id;
    private long current_time;
    private String tips;
    /**
     * Declared with the concrete FunctionInfoBeanImpl type because the Parcel constructor rebuilds
     * it through FunctionInfoBeanImpl.CREATOR.
     */
    private ArrayList<FunctionInfoBeanImpl> function_info;
    private long validity_date_sim;
    private int plat;
    private long expire_time;

    /**
     * Getters and setters store and return values unchanged, with no validation or copying; only
     * getDevcieId derives its result.
     */
    @Override
    public String getDevice_sn() {
        return device_sn;
    }

    @Override
    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    @Override
    public long getCreate_time() {
        return create_time;
    }

    @Override
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public int getType_id() {
        return type_id;
    }

    @Override
    public void setType_id(int type_id) {
        this.type_id = type_id;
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
    public int getLink_type() {
        return link_type;
    }

    @Override
    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    @Override
    public String getDevice_name() {
        return device_name;
    }

    @Override
    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    @Override
    public String getDevice_name_en() {
        return device_name_en;
    }

    @Override
    public void setDevice_name_en(String device_name_en) {
        this.device_name_en = device_name_en;
    }

    @Override
    public String getDevice_des_en() {
        return device_des_en;
    }

    @Override
    public void setDevice_des_en(String device_des_en) {
        this.device_des_en = device_des_en;
    }

    @Override
    public String getBuy_url() {
        return buy_url;
    }

    @Override
    public void setBuy_url(String buy_url) {
        this.buy_url = buy_url;
    }

    @Override
    public String getConnect_name() {
        return connect_name;
    }

    @Override
    public void setConnect_name(String connect_name) {
        this.connect_name = connect_name;
    }

    @Override
    public long getUpdate_time() {
        return update_time;
    }

    @Override
    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int getConnect_type() {
        return connect_type;
    }

    @Override
    public void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getCurrent_time() {
        return current_time;
    }

    @Override
    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    @Override
    public ArrayList getFunction_info() {
        return function_info;
    }

    /**
     * The raw ArrayList is stored as passed. Its elements must be FunctionInfoBeanImpl for the
     * parcel round trip, since the reader rebuilds them with that class's CREATOR.
     */
    @Override
    public void setFunction_info(ArrayList function_info) {
        this.function_info = function_info;
    }

    // 设备 id 为 "MiaoHealth_<connect_type>" 的十六进制编码，编码失败时返回原串
    @Override
    public String getDevcieId() {
        // Example: connect_type 3 builds "MiaoHealth_3", whose twelve ASCII characters become
        // twelve UTF-8 bytes before DeviceHex encodes them. The id depends only on connect_type,
        // so devices with the same connect_type get the same id.
        StringBuilder deviceid = new StringBuilder();
        deviceid.append("MiaoHealth").append("_").append(connect_type);
        try {
            byte[] encodeIDBytes = deviceid.toString().getBytes("utf-8");
            return new String(DeviceHex.encodeHex(encodeIDBytes));
        } catch (Exception e) {
            return deviceid.toString();
        }
    }

    /**
     * Stored as given; nothing here compares it with current_time or validity_date_sim.
     */
    @Override
    public void setExpireTime(long expireTime) {
        expire_time = expireTime;
    }

    @Override
    public long getExpireTime() {
        return expire_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTips() {
        return tips;
    }

    @Override
    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public long getValidity_date_sim() {
        return validity_date_sim;
    }

    @Override
    public void setValidity_date_sim(long validity_date_sim) {
        this.validity_date_sim = validity_date_sim;
    }

    @Override
    public int getPlat() {
        return plat;
    }

    @Override
    public void setPlat(int plat) {
        this.plat = plat;
    }

    /**
     * A fresh instance has function_info and all strings null and all numbers 0 until the setters
     * run.
     */
    public BindDeviceBeanImpl() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order: connect_name follows device_name, while device_name_en, device_des_en and
        // buy_url come after plat near the end, and expire_time is last. The constructor below
        // reads in exactly this sequence.
        dest.writeString(this.device_sn);
        dest.writeLong(this.create_time);
        dest.writeInt(this.type_id);
        dest.writeString(this.device_no);
        dest.writeInt(this.link_type);
        dest.writeString(this.device_name);
        dest.writeString(this.connect_name);
        dest.writeLong(this.update_time);
        dest.writeString(this.logo);
        dest.writeInt(this.connect_type);
        dest.writeInt(this.id);
        dest.writeLong(this.current_time);
        // writeTypedList records a null list as null, and createTypedArrayList then returns null,
        // so an unset function_info stays null after the round trip.
        dest.writeTypedList(this.function_info);
        dest.writeString(this.tips);
        dest.writeLong(this.validity_date_sim);
        dest.writeInt(this.plat);
        dest.writeString(this.device_name_en);
        dest.writeString(this.device_des_en);
        dest.writeString(this.buy_url);
        dest.writeLong(this.expire_time);
    }

    /**
     * Each read must match the write at the same position in writeToParcel; adding a field to one
     * and not the other shifts every later value.
     */
    protected BindDeviceBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.create_time = in.readLong();
        this.type_id = in.readInt();
        this.device_no = in.readString();
        this.link_type = in.readInt();
        this.device_name = in.readString();
        this.connect_name = in.readString();
        this.update_time = in.readLong();
        this.logo = in.readString();
        this.connect_type = in.readInt();
        this.id = in.readInt();
        this.current_time = in.readLong();
        this.function_info = in.createTypedArrayList(FunctionInfoBeanImpl.CREATOR);
        this.tips = in.readString();
        this.validity_date_sim = in.readLong();
        this.plat = in.readInt();
        this.device_name_en = in.readString();
        this.device_des_en = in.readString();
        this.buy_url = in.readString();
        this.expire_time = in.readLong();
    }

    /**
     * newArray only allocates, and its slots stay null until filled.
     */
    public static final Parcelable.Creator<BindDeviceBeanImpl> CREATOR = new Parcelable.Creator<BindDeviceBeanImpl>() {
        @Override
        public BindDeviceBeanImpl createFromParcel(Parcel source) {
            return new BindDeviceBeanImpl(source);
        }

        @Override
        public BindDeviceBeanImpl[] newArray(int size) {
            return new BindDeviceBeanImpl[size];
        }
    };
}
