/*
 * Holds one vital-sign reading: which parameter was measured, its value, when and how it was
 * gathered, and the user, device and sync fields set alongside it. Only bodyParID and gatherTime
 * have getters; the other fields can be set but are not read in this class.
 */
package com.cysavia.band.model;

/**
 * 一项体征数据
 */
public class BodyInfoBean {

    /** 体征参数：1 << (参数编号 - 1) */
    private int bodyParID;
    /** 数值 */
    private double bodyParValues;
    /** 采集时间，秒 */
    private double gatherTime;
    /** 采集方式 */
    private int gatherType;
    private String userName;
    private int isSaved;
    private int checkupRoute;
    private int checkupSource;
    private int synSource;
    private String deviceSerialNumber;
    private double operateTime;

    public int getBodyParID() {
        return bodyParID;
    }

    /**
     * Takes the mask form, not the parameter number: parameter 3 is stored as 1 << 2 = 4, and
     * BitUtils.getPosBitValue(4, 1) + 1 recovers 3.
     */
    public void setBodyParID(int bodyParID) {
        this.bodyParID = bodyParID;
    }

    public void setBodyParValues(double bodyParValues) {
        this.bodyParValues = bodyParValues;
    }

    public double getGatherTime() {
        return gatherTime;
    }

    /**
     * Seconds are held in a double, so fractional seconds survive the round trip.
     */
    public void setGatherTime(double gatherTime) {
        this.gatherTime = gatherTime;
    }

    public void setGatherType(int gatherType) {
        this.gatherType = gatherType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsSaved(int isSaved) {
        this.isSaved = isSaved;
    }

    public void setCheckupRoute(int checkupRoute) {
        this.checkupRoute = checkupRoute;
    }

    public void setCheckupSource(int checkupSource) {
        this.checkupSource = checkupSource;
    }

    public void setSynSource(int synSource) {
        this.synSource = synSource;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setOperateTime(double operateTime) {
        this.operateTime = operateTime;
    }
}
