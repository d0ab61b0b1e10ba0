/*
 * Describes a connectable device as shown in a device list: names and descriptions in two
 * languages, links, bind counts and flags, connection details, sort order and a list of function
 * entries. writeToParcel writes all seventeen fields to an Android Parcel in a fixed order and the
 * Parcel constructor reads them back in that order. The function list goes through writeList and
 * readList. getDevcieId builds an identifier from connect_type alone rather than from a stored
 * field.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.core.lib.utils.DeviceHex;
import cn.jalvovio.lib.model.DeviceBean;

import java.util.ArrayList;

/**
 * 设备信息数据模型
 */

public class DeviceBeanImpl implements DeviceBean {


    /**
     * device_name : 莫愁蓝牙
     * device_des : 简介
     * des_url : 链接ַ
     * device_name_en : MoChou
     * device_des_en : 简介en
     * buy_url : 购买链接
     * bindnum : 30
     * isbind : 1
     * ishot : 1
     * connect_type : 0
     * connect_name : MoChou
     * logo : url
     * sort_no : 0
     * function_info : [{"desc":"图文介绍","icon":"图片地址","name":"蓝牙功能名字","name_en":"Call Alarm"}]
     * link_type : 0
     * type_id : 1
     * bind_status 绑定状态：0：未绑定。1：已绑定。2：已经绑定到第三方平台。
     */
    private String device_sn;
    private String device_name;
    private String device_des;
    private String des_url;
    private String device_name_en;
    private String device_des_en;
    private String buy_url;
    private int bindnum;
    private int isbind;
    private int ishot;
    private int connect_type;
    private String connect_name;
    private String logo;
    private int sort_no;
    /**
     * Typed to FunctionInfoBeanImpl, but the interface accessors take and return a raw ArrayList,
     * so the element type is not checked when the list is set.
     */
    private ArrayList<FunctionInfoBeanImpl> function_info;
    private int link_type;
    private int type_id;
    private int bind_status;

    @Override
    public int getBind_status() {
        return bind_status;
    }

    @Override
    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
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
    public String getDevice_des() {
        return device_des;
    }

    @Override
    public void setDevice_des(String device_des) {
        this.device_des = device_des;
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
    public String getDes_url() {
        return des_url;
    }

    @Override
    public void setDes_url(String des_url) {
        this.des_url = des_url;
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
    public int getBindnum() {
        return bindnum;
    }

    @Override
    public void setBindnum(int bindnum) {
        this.bindnum = bindnum;
    }

    @Override
    public int getIsbind() {
        return isbind;
    }

    @Override
    public void setIsbind(int isbind) {
        this.isbind = isbind;
    }

    @Override
    public int getIshot() {
        return ishot;
    }

    @Override
    public void setIshot(int ishot) {
        this.ishot = ishot;
    }

    @Override
    public int getConnect_type() {
        return connect_type;
    }

    @Override
    public void setConnect_type(int connect_type) {
        this.connect_type = connect_type;
    }

    /**
     * Builds the text "MiaoHealth_" followed by connect_type, turns it into UTF-8 bytes and
     * returns the String built from DeviceHex.encodeHex of those bytes. For example, connect_type
     * 3 gives "MiaoHealth_3", whose 12 bytes are hex-encoded. The result depends only on
     * connect_type, so two devices with the same connect_type get the same id.
     */
    @Override
    public String getDevcieId() {
        // 返回MiaoHealth_+connect_type的16进制编码
        String mDeviceName = "MiaoHealth_" + connect_type;
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, which is why
            // this sits in a try block.
            byte[] deviceNameFrame = mDeviceName.toString().getBytes("utf-8");
            // 进行hex
            return new String(DeviceHex.encodeHex(deviceNameFrame));
        } catch (Exception e) {
            // If encoding fails, the caller gets the plain un-encoded name, so callers can receive
            // either form.
            return mDeviceName;
        }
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
    public String getLogo() {
        return logo;
    }

    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int getSort_no() {
        return sort_no;
    }

    @Override
    public void setSort_no(int sort_no) {
        this.sort_no = sort_no;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this bean.
     */
    @Override
    public ArrayList getFunction_info() {
        return function_info;
    }

    @Override
    public void setFunction_info(ArrayList function_info) {
        // Stores the given list reference as is; elements of any type are accepted here because
        // the parameter is raw.
        this.function_info = function_info;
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
    public int getType_id() {
        return type_id;
    }

    @Override
    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    // 以下是对类的序列化操作
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings, ints and the list are mixed. Every read in the Parcel constructor must match
        // this sequence type for type, or all later fields shift.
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
        // writeList writes each element with its type, so parceled elements of function_info come
        // back through FunctionInfoBeanImpl's class loader on read.
        dest.writeList(this.function_info);
        dest.writeInt(this.link_type);
        dest.writeInt(this.type_id);
        dest.writeInt(this.bind_status);
    }

    public DeviceBeanImpl() {
    }

    protected DeviceBeanImpl(Parcel in) {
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
        // readList adds items into a list it is given rather than returning a new one, so the list
        // has to exist before the call.
        this.function_info = new ArrayList<FunctionInfoBeanImpl>();
        in.readList(this.function_info, FunctionInfoBeanImpl.class.getClassLoader());
        this.link_type = in.readInt();
        this.type_id = in.readInt();
        // bind_status was added last in writeToParcel and is read last here, keeping the two
        // sequences aligned.
        this.bind_status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework calls createFromParcel to rebuild a single bean and newArray to size arrays of
     * them.
     */
    public static final Creator<DeviceBeanImpl> CREATOR = new Creator<DeviceBeanImpl>() {
        @Override
        public DeviceBeanImpl createFromParcel(Parcel source) {
            return new DeviceBeanImpl(source);
        }

        @Override
        public DeviceBeanImpl[] newArray(int size) {
            return new DeviceBeanImpl[size];
        }
    };
}
