/*
 * Holds a firmware update offer: the hardware name, download URL, info text and a note, filled
 * through setters. Only the URL and the info text can be read back.
 */
package com.garmetor.wristband.bean;

/**
 * 固件升级服务器返回的新版本
 */
public class UpdateVersionInfo {

    private String hardwareName;
    private String hardwareUrl;
    private String hardwareInfo;
    private String note;

    public void setHardwareName(String hardwareName) {
        this.hardwareName = hardwareName;
    }

    /**
     * Returned as it was set, and null until setHardwareUrl is called.
     */
    public String getHardwareUrl() {
        return hardwareUrl;
    }

    public void setHardwareUrl(String hardwareUrl) {
        this.hardwareUrl = hardwareUrl;
    }

    public String getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(String hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
