/*
 * Holds one device's configuration record (names and descriptions in a plain and an _en variant,
 * links, binding counters and flags, connection and link types, sort order, and four lists of
 * nested beans) and lets it cross Android component boundaries as a Parcelable. Fields are filled
 * either through the plain setters or by the protected Parcel constructor, which the static
 * CREATOR calls. writeToParcel and that constructor must keep one shared field order. getDevcieId
 * is the only member that computes a value instead of returning a field, and it derives an id
 * string from connect_type.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.core.lib.utils.DeviceHex;
import cn.jalvovio.lib.model.DeviceDetailBean;

import java.util.ArrayList;

public class DeviceDetailBeanImpl implements DeviceDetailBean {

    //设备配置
    private String device_sn;
    private String device_name;
    private String device_name_en;
    private String device_des;
    private String device_des_en;
    private String des_url;
    private String buy_url;
    private int bindnum;
    private int isbind;
    private int ishot;
    private int connect_type;
    private String connect_name;
    private String logo;
    private int sort_no;
    /**
     * The raw-typed setters below store any ArrayList here, so element types are not checked on
     * assignment. After unparcelling, this list and the other three are non-null, because the
     * Parcel constructor creates each one before filling it.
     */
    private ArrayList<FunctionInfoBeanImpl> function_info;
    private ArrayList<MeasureGuideBeanImpl> measure_guide;
    private ArrayList<ProcDetailBeanImpl> proc_details;
    private ArrayList<BindGuideBeanImpl> bind_guide;
    private int link_type;
    private int type_id;

    public DeviceDetailBeanImpl() {
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_name_en() {
        return device_name_en;
    }

    public void setDevice_name_en(String device_name_en) {
        this.device_name_en = device_name_en;
    }

    public String getDevice_des() {
        return device_des;
    }

    public void setDevice_des(String device_des) {
        this.device_des = device_des;
    }

    public String getDevice_des_en() {
        return device_des_en;
    }

    public void setDevice_des_en(String device_des_en) {
        this.device_des_en = device_des_en;
    }

    public String getDes_url() {
        return des_url;
    }

    public void setDes_url(String des_url) {
        this.des_url = des_url;
    }

    public String getBuy_url() {
        return buy_url;
    }

    public void setBuy_url(String buy_url) {
        this.buy_url = buy_url;
    }

    public int getBindnum() {
        return bindnum;
    }

    public void setBindnum(int bindnum) {
        this.bindnum = bindnum;
    }

    public int getIsbind() {
        return isbind;
    }

    public void setIsbind(int isbind) {
        this.isbind = isbind;
    }

    public int getIshot() {
        return ishot;
    }

    public void setIshot(int ishot) {
        this.ishot = ishot;
    }

    public int getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    /**
     * Builds a fixed prefix followed by connect_type in decimal (connect_type 7 gives the prefix
     * plus "7"), takes its UTF-8 bytes and returns a String made from DeviceHex.encodeHex of them.
     * If anything in the try throws, the exception is swallowed and the un-encoded
     * prefix-plus-number string is returned, so the result is never null.
     */
    public String getDevcieId() {
        String deviceId = "MiaoHealth_" + connect_type;
        try {
            byte[] strTemp = deviceId.toString().getBytes("utf-8");
            deviceId = new String(DeviceHex.encodeHex(strTemp));
        } catch (Exception e) {
        }
        return deviceId;
    }

    public String getConnect_name() {
        return connect_name;
    }

    public void setConnect_name(String connect_name) {
        this.connect_name = connect_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getSort_no() {
        return sort_no;
    }

    public void setSort_no(int sort_no) {
        this.sort_no = sort_no;
    }

    /**
     * Returns the stored list as is, which is null on an object built with the no-arg constructor
     * whose list was never set.
     */
    public ArrayList getFunction_info() {
        return function_info;
    }

    public void setFunction_info(ArrayList function_info) {
        this.function_info = function_info;
    }

    @Override
    public ArrayList getBindGuide_info() {
        return bind_guide;
    }

    @Override
    public void setBindGuide_info(ArrayList bindGuide_info) {
        this.bind_guide = bindGuide_info;
    }

    @Override
    public ArrayList getMeasureGuide_info() {
        return measure_guide;
    }

    @Override
    public void setMeasureGuide_info(ArrayList measureGuide_info) {
        this.measure_guide = measureGuide_info;
    }

    @Override
    public ArrayList getProcDetail_info() {
        return proc_details;
    }

    @Override
    public void setProcDetail_info(ArrayList procDetail_info) {
        this.proc_details = procDetail_info;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }


    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_sn);
        dest.writeString(this.device_name);
        dest.writeString(this.device_des);
        dest.writeString(this.des_url);
        dest.writeString(this.device_name_en);
        dest.writeString(this.device_des_en);
        dest.writeString(this.buy_url);
        dest.writeInt(this.bindnum);
        dest.writeInt(this.isbind);
        dest.writeInt(this.ishot);
        dest.writeInt(this.connect_type);
        dest.writeString(this.connect_name);
        dest.writeString(this.logo);
        dest.writeInt(this.sort_no);
        // writeList writes each element generically, so reading it back needs a class loader that
        // can find the element classes; the constructor supplies one per list.
        dest.writeList(function_info);
        dest.writeList(measure_guide);
        dest.writeList(proc_details);
        dest.writeList(bind_guide);
        dest.writeInt(this.link_type);
        dest.writeInt(this.type_id);
    }

    /**
     * Used by CREATOR to rebuild an instance, reading the values back step by step in the order
     * writeToParcel wrote them.
     */
    protected DeviceDetailBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.device_name = in.readString();
        this.device_des = in.readString();
        this.des_url = in.readString();
        this.device_name_en = in.readString();
        this.device_des_en = in.readString();
        this.buy_url = in.readString();
        this.bindnum = in.readInt();
        this.isbind = in.readInt();
        this.ishot = in.readInt();
        this.connect_type = in.readInt();
        this.connect_name = in.readString();
        this.logo = in.readString();
        this.sort_no = in.readInt();
        // A fresh list is created before each readList because readList appends into an existing
        // list rather than returning one; this also leaves the field non-null after reading.
        this.function_info = new ArrayList<FunctionInfoBeanImpl>();
        in.readList(this.function_info, FunctionInfoBeanImpl.class.getClassLoader());
        this.measure_guide = new ArrayList<MeasureGuideBeanImpl>();
        in.readList(this.measure_guide, MeasureGuideBeanImpl.class.getClassLoader());
        this.proc_details = new ArrayList<ProcDetailBeanImpl>();
        in.readList(this.proc_details, ProcDetailBeanImpl.class.getClassLoader());
        this.bind_guide = new ArrayList<BindGuideBeanImpl>();
        in.readList(this.bind_guide, BindGuideBeanImpl.class.getClassLoader());
        this.link_type = in.readInt();
        this.type_id = in.readInt();
    }

    /**
     * The Parcelable mechanism looks up this static factory by name to create instances and arrays
     * when unparcelling.
     */
    public static final Creator<DeviceDetailBeanImpl> CREATOR = new Creator<DeviceDetailBeanImpl>() {
        @Override
        public DeviceDetailBeanImpl createFromParcel(Parcel source) {
            return new DeviceDetailBeanImpl(source);
        }

        @Override
        public DeviceDetailBeanImpl[] newArray(int size) {
            return new DeviceDetailBeanImpl[size];
        }
    };
}
