/*
 * Holds one monitoring configuration as plain mutable state: time window, sampling interval,
 * pause, whole-day and night settings, emergency escalation parameters, exercise targets and
 * alarm-call settings. IBandService.sendMonitorToICTBand takes an instance of this bean, so a
 * caller fills it through the setters before making that call. Every setter stores its argument
 * unchanged and every getter returns the stored value, with no validation, conversion or
 * cross-field checks, so keeping fields such as start and end time consistent is up to the caller.
 */
package com.cysavia.band.model;

import java.io.Serializable;

public class MonitorBean implements Serializable {
    /**
     * Fixed so that serialized instances still deserialize after compatible edits to the class;
     * changing it makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1979137619499721539L;
    // 监测id
    private int monitorID;
    // 开始时间
    private int startTime;
    // 结束时间
    private int endTime;
    // 时间间隔
    private int timeinterval;
    // 是否暂停
    private int isPause;
    // 是否全天监测
    private int isWholeDay;
    // 夜间开始时间
    private int nightStartTime;
    // 夜间结束时间
    private int nightEndTime;
    // 有效时间
    private int validTime;
    // 模糊时间
    private int fuzzyTime;
    // 紧急超限持续时间
    private int emergencyTime;
    // 紧急监测频率
    private int emergencyInterval;

    // 参数类型
    private short paramType;
    // 需要紧急监测的参数
    private short emergencyParamID;
    // 监测表名字
    private String monitorName;
    // 夜间模式
    private int nightMode;
    // 是否可唤醒
    private int wakeUpEnable;

    /**
     * Stored as an int flag like the other enable fields; no range is checked on it here.
     */
    private int exerciseTargetEnable;
    /**
     * Kept as an opaque string; this class neither parses nor formats its contents.
     */
    private String exerciseTargets;

    /**
     * The only floating-point field; it stays 0.0 until setOperateTime is called.
     */
    private double operateTime;
    // 警报拨号
    private int emergencyCallEnable;
    // 警报拨号电话号码
    private String emergencyPhone;

    // 设备端 手环操作类别
    private int deviceRemoteType;
    // APP端 手环操作类别
    private int appRemoteType;

    /**
     * Free-form text with no processing in its setter; like every String field here it is null
     * until assigned.
     */
    private String result;

    public int getMonitorID() {
        return monitorID;
    }

    public void setMonitorID(int monitorID) {
        this.monitorID = monitorID;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * The JavaBean property name derived from this accessor pair is timeinterval, lowercase after
     * the first letter, which matters for reflection or serializers that map by property name.
     */
    public int getTimeinterval() {
        return timeinterval;
    }

    public void setTimeinterval(int timeinterval) {
        this.timeinterval = timeinterval;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getFuzzyTime() {
        return fuzzyTime;
    }

    public void setFuzzyTime(int fuzzyTime) {
        this.fuzzyTime = fuzzyTime;
    }

    /**
     * Stored independently of emergencyInterval; no check ties the emergency duration to the
     * emergency frequency.
     */
    public int getEmergencyTime() {
        return emergencyTime;
    }

    public void setEmergencyTime(int emergencyTime) {
        this.emergencyTime = emergencyTime;
    }

    public int getEmergencyInterval() {
        return emergencyInterval;
    }

    public void setEmergencyInterval(int emergencyInterval) {
        this.emergencyInterval = emergencyInterval;
    }

    public short getParamType() {
        return paramType;
    }

    /**
     * Takes a short, so an int argument needs an explicit cast, and a value outside -32768 to
     * 32767 wraps during that cast, e.g. (short) 40000 becomes -25536.
     */
    public void setParamType(short paramType) {
        this.paramType = paramType;
    }

    public short getEmergencyParamID() {
        return emergencyParamID;
    }

    public void setEmergencyParamID(short emergencyParamID) {
        this.emergencyParamID = emergencyParamID;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public double getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(double operateTime) {
        this.operateTime = operateTime;
    }

    public int getEmergencyCallEnable() {
        return emergencyCallEnable;
    }

    public void setEmergencyCallEnable(int emergencyCallEnable) {
        this.emergencyCallEnable = emergencyCallEnable;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    /**
     * The number is stored verbatim; nothing here checks its format or ties it to
     * emergencyCallEnable.
     */
    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }

    public int getDeviceRemoteType() {
        return deviceRemoteType;
    }

    public void setDeviceRemoteType(int deviceRemoteType) {
        this.deviceRemoteType = deviceRemoteType;
    }

    public int getAppRemoteType() {
        return appRemoteType;
    }

    public void setAppRemoteType(int appRemoteType) {
        this.appRemoteType = appRemoteType;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public int getWakeUpEnable() {
        return wakeUpEnable;
    }

    public void setWakeUpEnable(int wakeUpEnable) {
        this.wakeUpEnable = wakeUpEnable;
    }

    public int getExerciseTargetEnable() {
        return exerciseTargetEnable;
    }

    public void setExerciseTargetEnable(int exerciseTargetEnable) {
        this.exerciseTargetEnable = exerciseTargetEnable;
    }

    /**
     * Whole-day and night-window fields are independent ints; nothing here makes nightStartTime or
     * nightEndTime depend on isWholeDay or nightMode.
     */
    public int getIsWholeDay() {
        return isWholeDay;
    }

    public void setIsWholeDay(int isWholeDay) {
        this.isWholeDay = isWholeDay;
    }

    public int getNightStartTime() {
        return nightStartTime;
    }

    public void setNightStartTime(int nightStartTime) {
        this.nightStartTime = nightStartTime;
    }

    public int getNightEndTime() {
        return nightEndTime;
    }

    public void setNightEndTime(int nightEndTime) {
        this.nightEndTime = nightEndTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getExerciseTargets() {
        return exerciseTargets;
    }

    public void setExerciseTargets(String exerciseTargets) {
        this.exerciseTargets = exerciseTargets;
    }
}
