/*
 * Holds one measurement record as a plain mutable bean. Each private field has a matching public
 * getter and setter that read or replace it directly, with no validation, conversion or
 * cross-field checks, and there is only the implicit no-argument constructor. Fields start at Java
 * defaults, so the int fields read 0 and every String or Object field reads null until a setter is
 * called. Nothing ties fields together, so callers that fill a record must keep related values
 * consistent themselves, such as the start and end times or the file and its checksum.
 */
package com.brarivik.s_ecg_module.bean;

/**
 * Every accessor is a direct read or write, so a getter returns whatever was last set, and any
 * code holding a reference sees later setter calls. Nothing is synchronized, so sharing one
 * instance across threads needs outside coordination.
 */
public class SECGModelUserRecordDetail {

    /**
     * id
     */
    private int id;

    /**
     * Stored as an int while the start and end times below are Strings. No accessor derives one
     * from the others, so this value is only what a caller set.
     */
    private int measureTime;

    private String measureWay;

    /**
     * Kept as raw text. Nothing here parses it or orders it against measureEndTime, so an end
     * before the start is stored as given.
     */
    private String measureStartTime;

    private String measureEndTime;

    private String measureResult;

    /**
     * This and the next three series fields are independent Strings with no format imposed here,
     * and an empty or null value is kept as it is.
     */
    private String afSeries;

    private String normalSeries;

    private String othersSeries;

    private String noisySeries;

    private String measureDevice;

    private String userId;

    private int state;

    private String measureFile;

    /**
     * Only stored next to measureFile. The class never computes or compares this value, so it can
     * disagree with the file if the two are set separately.
     */
    private String measureFileMd5;

    private String measureState;

    /**
     * This count is an int, but unableTimes below is a String and unableAnyTimes is an Object, so
     * callers read each of these values with a different type.
     */
    private int abnormalTimes;

    private String unableTimes;

    /**
     * Typed as Object, so any value can be stored and callers must check and cast what
     * getUnableAnyTimes returns. insertBy, updateBy and remark follow the same rule.
     */
    private Object unableAnyTimes;

    /**
     * 平均心率
     */
    private String avgXlResult;

    /**
     * 最小心率
     */
    private String minXlResult;

    /**
     * 最大心率
     */
    private String maxXlResult;

    /**
     * 数据采集状态
     */
    private String measureDataState;

    private String measureConclusion;

    private String measureDoctorState;

    private String measureDoctorInfo;

    private String insertTime;

    private Object insertBy;

    private String updateTime;

    private Object updateBy;

    private Object remark;

    /**
     * Reads 0 when never set, and nothing here keeps it unique or ordered across records.
     */
    private int sortOrder;

    public String getMeasureWay() {
        return measureWay;
    }

    public void setMeasureWay(String measureWay) {
        this.measureWay = measureWay;
    }

    public String getAvgXlResult() {
        return avgXlResult;
    }

    public void setAvgXlResult(String avgXlResult) {
        this.avgXlResult = avgXlResult;
    }

    public String getMeasureFile() {
        return measureFile;
    }

    public void setMeasureFile(String measureFile) {
        this.measureFile = measureFile;
    }

    public String getMaxXlResult() {
        return maxXlResult;
    }

    public void setMaxXlResult(String maxXlResult) {
        this.maxXlResult = maxXlResult;
    }

    public String getMeasureDoctorInfo() {
        return measureDoctorInfo;
    }

    public void setMeasureDoctorInfo(String measureDoctorInfo) {
        this.measureDoctorInfo = measureDoctorInfo;
    }

    public String getMeasureResult() {
        return measureResult;
    }

    public void setMeasureResult(String measureResult) {
        this.measureResult = measureResult;
    }

    public int getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(int measureTime) {
        this.measureTime = measureTime;
    }

    public String getNoisySeries() {
        return noisySeries;
    }

    public void setNoisySeries(String noisySeries) {
        this.noisySeries = noisySeries;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getMeasureDevice() {
        return measureDevice;
    }

    public void setMeasureDevice(String measureDevice) {
        this.measureDevice = measureDevice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored reference itself, so a mutable object set here can be changed through
     * either the setter's caller or the getter's caller.
     */
    public Object getUnableAnyTimes() {
        return unableAnyTimes;
    }

    public void setUnableAnyTimes(Object unableAnyTimes) {
        this.unableAnyTimes = unableAnyTimes;
    }

    public int getAbnormalTimes() {
        return abnormalTimes;
    }

    public void setAbnormalTimes(int abnormalTimes) {
        this.abnormalTimes = abnormalTimes;
    }

    public String getAfSeries() {
        return afSeries;
    }

    public void setAfSeries(String afSeries) {
        this.afSeries = afSeries;
    }

    public String getMeasureStartTime() {
        return measureStartTime;
    }

    public void setMeasureStartTime(String measureStartTime) {
        this.measureStartTime = measureStartTime;
    }

    public Object getInsertBy() {
        return insertBy;
    }

    public void setInsertBy(Object insertBy) {
        this.insertBy = insertBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMeasureEndTime() {
        return measureEndTime;
    }

    public void setMeasureEndTime(String measureEndTime) {
        this.measureEndTime = measureEndTime;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getMeasureState() {
        return measureState;
    }

    public void setMeasureState(String measureState) {
        this.measureState = measureState;
    }

    public String getMinXlResult() {
        return minXlResult;
    }

    public void setMinXlResult(String minXlResult) {
        this.minXlResult = minXlResult;
    }

    public String getNormalSeries() {
        return normalSeries;
    }

    public void setNormalSeries(String normalSeries) {
        this.normalSeries = normalSeries;
    }

    public String getMeasureConclusion() {
        return measureConclusion;
    }

    public void setMeasureConclusion(String measureConclusion) {
        this.measureConclusion = measureConclusion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMeasureDoctorState() {
        return measureDoctorState;
    }

    public void setMeasureDoctorState(String measureDoctorState) {
        this.measureDoctorState = measureDoctorState;
    }

    public String getOthersSeries() {
        return othersSeries;
    }

    public void setOthersSeries(String othersSeries) {
        this.othersSeries = othersSeries;
    }

    public String getMeasureFileMd5() {
        return measureFileMd5;
    }

    public void setMeasureFileMd5(String measureFileMd5) {
        this.measureFileMd5 = measureFileMd5;
    }

    public String getUnableTimes() {
        return unableTimes;
    }

    public void setUnableTimes(String unableTimes) {
        this.unableTimes = unableTimes;
    }

    public Object getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(Object updateBy) {
        this.updateBy = updateBy;
    }

    public String getMeasureDataState() {
        return measureDataState;
    }

    /**
     * Like every other setter, this overwrites the field with no check, so passing null clears the
     * value.
     */
    public void setMeasureDataState(String measureDataState) {
        this.measureDataState = measureDataState;
    }


}
