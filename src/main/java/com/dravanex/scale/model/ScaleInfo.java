/*
 * Plain mutable holder for values read from a scale: its category, display unit, two firmware
 * version numbers and a broadcast device type. Every field can be set, but only the unit has a
 * getter in this class.
 */
package com.dravanex.scale.model;

/**
 * 秤的信息：类别、当前单位、固件版本、广播秤的设备类型。
 */
public class ScaleInfo {

    private int scaleCategory;
    private int scaleUnit;
    private int bleVersion;
    private int scaleVersion;
    private int broadCastDeviceType;

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setScaleVersion(int scaleVersion) {
        this.scaleVersion = scaleVersion;
    }

    public void setBroadCastDeviceType(int broadCastDeviceType) {
        this.broadCastDeviceType = broadCastDeviceType;
    }
}
