/*
 * Holds the fields reported when a thermometer connects as plain strings: the parse result,
 * product type, version, device id, battery level flag and device status. Nothing is validated.
 * Unlike the history and real-time beans, getParse here returns the stored text unchanged, not
 * lowercased.
 */
package com.briririo.blesdk.business.bean;

public class TherConnectBean {
    //解析结果
    private String parse;
    //产品类型
    private String dtype;
    // 版本号
    private String dVer;
    //设备id
    private String dId;
    //当前电量标志
    private String dElec;
    //0：设备正常 1：测温异常（需要更换电池）
    private String dStatus;

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getdVer() {
        return dVer;
    }

    public void setdVer(String dVer) {
        this.dVer = dVer;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdElec() {
        return dElec;
    }

    public void setdElec(String dElec) {
        this.dElec = dElec;
    }

    public String getdStatus() {
        return dStatus;
    }

    public void setdStatus(String dStatus) {
        this.dStatus = dStatus;
    }

    /**
     * Returns the raw value and may be null; no lowercasing is applied here.
     */
    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }
}
