/*
 * Describes one bound device through plain getters and setters. It holds a name, serial, commodity
 * and device numbers, a numeric id, an update time, a connect type and a link type. It also holds
 * the list of functions the device offers, as FunctionInfo entries. Nothing here validates or
 * cross-checks the fields.
 */
package cn.garrotro.brisavan.sport.bean;

import java.util.List;

public class DeviceMsg {

    /**
     * Kept as a String, unlike link_type, which is stored as an int code.
     */
    private String connect_type;//绑定类型
    private String device_name;
    /**
     * Stored as a long exactly as set; this class applies no unit or conversion.
     */
    private long update_time;
    private String device_sn;
    private String commodity_sn;
    private String device_no;
    private int id;
    /**
     * Null until setFunction_info is called; the setter keeps the given list reference rather than
     * a copy.
     */
    private List<FunctionInfo> function_info;
    private int link_type;//扫码或者单独手环

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setCommodity_sn(String commodity_sn) {
        this.commodity_sn = commodity_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFunction_info(List<FunctionInfo> function_info) {
        this.function_info = function_info;
    }

    public String getDevice_name() {
        return device_name;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getCommodity_sn() {
        return commodity_sn;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public int getId() {
        return id;
    }

    public int getLink_type() {
        return link_type;
    }

    public List<FunctionInfo> getFunction_info() {
        return function_info;
    }


}
