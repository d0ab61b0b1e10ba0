/*
 * One band found during a scan: name, device type, serial number, address and signal strength.
 * Every field has a setter, and all but the device type also have getters.
 */
package com.cysavia.band.model;

/**
 * 扫描到的手环
 */
public class ICTDeviceScanBean {

    private String deviceName;
    /** 设备类型 BandService.ICTDeviceType */
    private int mICTDeviceType;
    private String serialNumber;
    private String macAddress;
    private int deviceRSSI;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The setter keeps the field's m prefix, so its name is setmICTDeviceType.
     */
    public void setmICTDeviceType(int mICTDeviceType) {
        this.mICTDeviceType = mICTDeviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getDeviceRSSI() {
        return deviceRSSI;
    }

    public void setDeviceRSSI(int deviceRSSI) {
        this.deviceRSSI = deviceRSSI;
    }
}
