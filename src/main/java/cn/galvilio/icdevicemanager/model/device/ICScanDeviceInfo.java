/*
 * Describes one device found during a scan: its name, type, MAC address, advertised BLE service
 * UUIDs, signal strength and communication type. All fields are private and start as null, and the
 * setters store values as given without checks.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * 扫描到的设备信息
 */
public class ICScanDeviceInfo {
    private String name; //设备名称
    private ICConstant.ICDeviceType type; //设备类型
    private String macAddr; //设备mac地址
    private List<String> services; /// 设备包含的ble service uuid list
    /**
     * This is a boxed Integer that stays null until set. Unboxing the result of getRssi into an
     * int when no value was set throws NullPointerException.
     */
    private Integer rssi; //RSSI 信号强度
    private ICConstant.ICDeviceCommunicationType communicationType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ICConstant.ICDeviceType getType() {
        return type;
    }

    public void setType(ICConstant.ICDeviceType type) {
        this.type = type;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public List<String> getServices() {
        return services;
    }

    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getServices.
     */
    public void setServices(List<String> services) {
        this.services = services;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public ICConstant.ICDeviceCommunicationType getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(ICConstant.ICDeviceCommunicationType communicationType) {
        this.communicationType = communicationType;
    }
}
