/*
 * A pair of name and address with value equality, so it can be used as a set element.
 */
package com.brarivik.s_ecg_module.bluetooth.device;

/**
 * 蓝牙设备：名称与地址（按名称和地址判断相同，存入已配对集合）
 */
public class BTDeviceBase {

    private String deviceName;
    private String deviceAddress;

    public BTDeviceBase(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BTDeviceBase)) {
            return false;
        }
        BTDeviceBase other = (BTDeviceBase) o;
        // String.valueOf turns null into "null", so two nulls match and a null name equals the
        // literal name "null".
        return String.valueOf(deviceName).equals(String.valueOf(other.deviceName))
                && String.valueOf(deviceAddress).equals(String.valueOf(other.deviceAddress));
    }

    @Override
    public int hashCode() {
        // Built from the same two strings as equals, so equal devices share a hash code.
        return String.valueOf(deviceName).hashCode() * 31 + String.valueOf(deviceAddress).hashCode();
    }
}
