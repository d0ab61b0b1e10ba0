/*
 * Collects what is known about the connected band: identity, connection state and password,
 * hardware details, battery level and five firmware version strings. Getters exist only for the
 * serial number, password, hardware version and the five firmware versions; the remaining fields
 * are set here but never read back within this class. Every field is a plain value, with no
 * validation or conversion in any setter.
 */
package com.cysavia.band.model;

/**
 * 已连接手环的信息
 */
public class ICTDeviceDetailsBean {

    private String macAddress;
    private String deviceName;
    private String serialNumber;
    /** 连接状态描述 */
    private String operateState;
    /** 连接密码 */
    private String pwd;
    private String capability;
    /** 硬件版本 */
    private String hWVersion;
    private String manufacture;
    private String protocolVersion;
    /** 电量 */
    private int elecLevel;
    /**
     * Five parallel firmware version fields, each with its own getter and setter; they are
     * independent strings, stored exactly as given with no format or ordering enforced.
     */
    private String firmwareMAVersion;
    private String firmwareMBVersion;
    private String firmwareMCVersion;
    private String firmwareMDVersion;
    private String firmwareMEVersion;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setOperateState(String operateState) {
        this.operateState = operateState;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    /**
     * The accessor pair is gethWVersion and sethWVersion, matching the field name hWVersion;
     * callers depend on these exact names, so renaming either side breaks them.
     */
    public String gethWVersion() {
        return hWVersion;
    }

    public void sethWVersion(String hWVersion) {
        this.hWVersion = hWVersion;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Battery level is stored as any int, with no range check.
     */
    public void setElecLevel(int elecLevel) {
        this.elecLevel = elecLevel;
    }

    public String getFirmwareMAVersion() {
        return firmwareMAVersion;
    }

    public void setFirmwareMAVersion(String firmwareMAVersion) {
        this.firmwareMAVersion = firmwareMAVersion;
    }

    public String getFirmwareMBVersion() {
        return firmwareMBVersion;
    }

    public void setFirmwareMBVersion(String firmwareMBVersion) {
        this.firmwareMBVersion = firmwareMBVersion;
    }

    public String getFirmwareMCVersion() {
        return firmwareMCVersion;
    }

    public void setFirmwareMCVersion(String firmwareMCVersion) {
        this.firmwareMCVersion = firmwareMCVersion;
    }

    public String getFirmwareMDVersion() {
        return firmwareMDVersion;
    }

    public void setFirmwareMDVersion(String firmwareMDVersion) {
        this.firmwareMDVersion = firmwareMDVersion;
    }

    public String getFirmwareMEVersion() {
        return firmwareMEVersion;
    }

    public void setFirmwareMEVersion(String firmwareMEVersion) {
        this.firmwareMEVersion = firmwareMEVersion;
    }
}
