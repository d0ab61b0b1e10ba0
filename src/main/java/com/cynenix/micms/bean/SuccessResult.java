/*
 * Mutable bean holding one snapshot of the recorder: connection, sampling, record and receiving
 * flags, battery level, signal strength and four identity strings. It has no logic and no
 * validation. Every field keeps its Java default (false, 0 or null) until its setter is called, so
 * a partly filled snapshot cannot be told apart from one that reports false or 0.
 */
package com.cynenix.micms.bean;

/**
 * 设备当前状态与信息
 */
public class SuccessResult {

    private boolean connected;
    private boolean sampling;
    private boolean existRecord;
    private boolean receivingData;
    /**
     * Stored as given with no range check; 0 is both the default and a possible reading.
     */
    private int batteryLevel;
    /**
     * Stored as given; Android reports remote signal strength as a negative dBm value, so 0 here
     * most likely means the value was never set.
     */
    private int rssi;
    /**
     * Keep the spelling as it stands: the field and accessor names form this bean's property name,
     * and any change alters that name for code that reads it.
     */
    private String manuaFacturerName;
    private String serialNum;
    private String hardwareVersion;
    private String firmwareVersion;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSampling() {
        return sampling;
    }

    public void setSampling(boolean sampling) {
        this.sampling = sampling;
    }

    public boolean isExistRecord() {
        return existRecord;
    }

    public void setExistRecord(boolean existRecord) {
        this.existRecord = existRecord;
    }

    public boolean isReceivingData() {
        return receivingData;
    }

    public void setReceivingData(boolean receivingData) {
        this.receivingData = receivingData;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getManuaFacturerName() {
        return manuaFacturerName;
    }

    public void setManuaFacturerName(String manuaFacturerName) {
        this.manuaFacturerName = manuaFacturerName;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
