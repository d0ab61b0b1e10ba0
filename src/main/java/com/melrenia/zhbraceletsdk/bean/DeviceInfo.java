/*
 * Plain holder for the status a bracelet reports: battery, device type, numeric version and
 * version name. The four-argument constructor goes through the setters, so it gives the same
 * object as the empty constructor followed by each setter.
 */
package com.melrenia.zhbraceletsdk.bean;

public class DeviceInfo {
    /**
     * Stored as given; no range such as 0 to 100 is checked here.
     */
    private int DeviceBattery;//设备的电量
    private int DeviceType;//设备的类型
    private int DeviceVersionNumber;//设备的版本号
    private String DeviceVersionName;//设备的版本名称

    /**
     * Leaves the three ints at 0 and the version name null until the setters run.
     */
    public DeviceInfo(){}
    /**
     * Each value passes through its setter, so logic later added to a setter also applies to
     * construction.
     */
    public DeviceInfo(int deviceBattery, int deviceType, int deviceVersionNumber, String deviceVersionName) {
        setDeviceBattery(deviceBattery);
        setDeviceType(deviceType);
        setDeviceVersionNumber(deviceVersionNumber);
        setDeviceVersionName(deviceVersionName);
    }

    public int getDeviceBattery() {
        return DeviceBattery;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public String getDeviceVersionName() {
        return DeviceVersionName;
    }

    public int getDeviceVersionNumber() {
        return DeviceVersionNumber;
    }

    public void setDeviceBattery(int deviceBattery) {
        DeviceBattery = deviceBattery;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setDeviceVersionName(String deviceVersionName) {
        DeviceVersionName = deviceVersionName;
    }

    public void setDeviceVersionNumber(int deviceVersionNumber) {
        DeviceVersionNumber = deviceVersionNumber;
    }

}
