/*
 * Carries one monitoring record, used both as the list items of queryMobileUserXzRecordList and as
 * the reply of uploadXzRecord. Each field has a plain getter and setter with no checks, so values
 * come out exactly as they were stored. Most values, even counts, times and series, are kept as
 * Strings, and four fields are typed Object.
 */
package com.brarivik.s_ecg_module.bean;

/**
 * 用户的监测记录
 */
public class SECGModelUserRecord {

    private int abnormalTimes;
    private String minXlResult;
    private String afSeries;
    private String measureWay;
    private String avgXlResult;
    private String measureStartTime;
    /**
     * The fields insertBy, remark, updateBy and unableAnyTimes are typed Object, so a reader must
     * test the runtime type before casting. Their getters return whatever was stored, possibly
     * null.
     */
    private Object insertBy;
    /**
     * Times such as insertTime, updateTime and the measure start and end are Strings with no
     * format enforced here. uploadXzRecord sends measureStartTime and measureEndTime in the same
     * String form.
     */
    private String insertTime;
    private String measureFile;
    private String updateTime;
    private String measureEndTime;
    private Object remark;
    private String maxXlResult;
    private String measureDoctorInfo;
    private String measureDataState;
    /**
     * The fields sortOrder, measureTime and state are primitive ints, so an unset value reads as
     * 0, not null.
     */
    private int sortOrder;
    private String measureState;
    private int measureTime;
    private int state;
    /**
     * The id is a primitive long that defaults to 0 until set. queryMobileUserXzRecordDetail and
     * updateXzRecordFile take the id as a String, so callers must convert it; for example, 42
     * becomes "42".
     */
    private long id;
    private String measureDoctorState;
    /**
     * The fields noisySeries, normalSeries, othersSeries and afSeries are Strings here, although
     * SECGModelAIResult holds the same counts as ints, so parse them before doing arithmetic.
     */
    private String noisySeries;
    /**
     * This is the string that uploadXzRecord sends as measureFileMd5, and nothing here recomputes
     * or checks it.
     */
    private String measureFileMd5;
    private String measureDevice;
    private Object updateBy;
    private Object unableAnyTimes;
    private String normalSeries;
    private String othersSeries;
    private String unableTimes;
    private String userId;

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

    /**
     * Returns a boxed Long made from the primitive field by autoboxing, so it is never null and
     * yields 0 when id was never set.
     */
    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object getUnableAnyTimes() {
        return unableAnyTimes;
    }

    public void setUnableAnyTimes(Object unableAnyTimes) {
        this.unableAnyTimes = unableAnyTimes;
    }

    /**
     * Unlike the String series and unableTimes fields, abnormalTimes is an int, so it defaults to
     * 0 rather than null.
     */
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

    /**
     * The unableTimes field is a String while unableAnyTimes is an Object, so the two must be read
     * differently.
     */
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

    /**
     * The measureDataState field, like measureState and measureDoctorState, is a free-form String,
     * and no allowed values are checked here.
     */
    public String getMeasureDataState() {
        return measureDataState;
    }

    public void setMeasureDataState(String measureDataState) {
        this.measureDataState = measureDataState;
    }
}
