/*
 * Holds one night's sleep report from the heart-rate and breathing monitor as a mutable
 * serializable bean: duration totals, stage percentages, rate averages and extremes, event counts,
 * a block of short-typed md_ scale fields and per-minute arrays. Callers fill it through setters
 * and read part of it back through getters. Several fields have a setter but no getter in this
 * class. Nothing is validated or cross-checked, and any field never set keeps its Java default of
 * 0 or null.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 心率呼吸监测设备一晚的分析结果（由 util.AnalysisUtil 从算法结果填入），时长单位为分钟
 */
public class Analysis extends BaseBean {
    /**
     * Fixed at 1L, so an instance serialized by one build of this class still deserializes in
     * another build as long as the field types stay compatible. Changing a field's type, such as
     * int to short, still breaks old serialized data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setAlgorithmVer is called. This class declares no getter for it.
     */
    private String algorithmVer; // 算法版本
    /**
     * The misspelling in this field name is repeated in its getter and setter names, so renaming
     * it means changing both accessors and all their callers together.
     */
    private int fallAlseepAllTime; // 入睡耗时（分钟）
    private int duration; // 睡眠时长（分钟）
    /**
     * Deep, light, REM and wake totals are separate ints with no check that they add up to
     * duration. For example, 120 + 240 + 90 + 30 = 480 matches an eight-hour night, but a mismatch
     * would be stored just as readily.
     */
    private int deepSleepAllTime; // 深睡时长
    private int lightSleepAllTime; // 浅睡时长
    private int inSleepAllTime; // REM 睡眠时长
    private int wakeAllTime; // 清醒时长
    /**
     * This is a count, not a length of time, and this class gives it only a setter.
     */
    private int wakeTimes; // 清醒次数
    private int wakeAndLeaveBedBeforeAllTime; // 醒来到离床的时长
    /**
     * The four stage percentages are whole ints, so any fraction is already dropped when they
     * arrive, and nothing checks that they total 100.
     */
    private int deepSleepPerc; // 深睡百分比
    private int lightSleepPerc; // 浅睡百分比
    private int inSleepPerc; // REM 睡眠百分比
    private int wakeSleepPerc; // 清醒百分比
    /**
     * Only a setter is declared here, so the score cannot be read back through this class.
     */
    private int sleepScore; // 睡眠评分
    /**
     * The rate fields are whole ints. Only the averages have getters, while the max and min values
     * have setters alone.
     */
    private int averageHeartBeatRate; // 平均心率
    private int maxHeartBeatRate; // 最高心率
    private int minHeartBeatRate; // 最低心率
    private int averageBreathRate; // 平均呼吸率
    private int maxBreathRate; // 最高呼吸率
    private int minBreathRate; // 最低呼吸率
    /**
     * The four slow and fast totals have setters only. Their unit is not fixed by this class,
     * unlike the pause totals below.
     */
    private int heartBeatRateSlowAllTime; // 心率过缓时长
    private int heartBeatRateFastAllTime; // 心率过速时长
    private int breathRateSlowAllTime; // 呼吸过缓时长
    private int breathRateFastAllTime; // 呼吸过速时长
    private int heartBeatPauseTimes; // 心跳暂停次数
    /**
     * Unlike the minute-based durations above, the pause totals are in seconds. Convert them
     * before comparing, for example 90 s is 1.5 minutes next to wakeAllTime.
     */
    private int heartBeatPauseAllTime; // 心跳暂停时长（秒）
    private int breathPauseTimes; // 呼吸暂停次数
    private int breathPauseAllTime; // 呼吸暂停时长（秒）
    private int bodyMovementTimes; // 体动次数
    private int trunOverTimes; // 翻身次数
    private int leaveBedTimes; // 离床次数
    private int leaveBedAllTime; // 离床时长
    /**
     * Each md_ field is a short with only a setter, and this class gives them no meaning beyond
     * their names. The setters take short, so a caller holding an int must cast, and a value
     * outside -32768 to 32767 wraps; for example, 40000 becomes -25536.
     */
    private short md_body_move_decrease_scale;
    private short md_leave_bed_decrease_scale;
    private short md_wake_cnt_decrease_scale;
    private short md_start_time_decrease_scale;
    private short md_fall_asleep_time_decrease_scale;
    private short md_perc_deep_decrease_scale;
    private short md_sleep_time_increase_scale;
    private short md_sleep_time_decrease_scale;
    private short md_breath_stop_decrease_scale;
    private short md_heart_stop_decrease_scale;
    private short md_heart_high_decrease_scale;
    private short md_heart_low_decrease_scale;
    private short md_breath_high_decrease_scale;
    private short md_breath_low_decrease_scale;
    private short md_perc_effective_sleep_decrease_scale;
    /**
     * Values other than 1 and 2 are accepted without complaint, and a report whose flag was never
     * set reads as 0.
     */
    private int reportFlag; // 报告标记：1 报告，2 时长不足
    /**
     * Both timestamps are ints that default to 0 when unset. This class does not check that
     * fallsleepTimeStamp comes before wakeupTimeStamp.
     */
    private int fallsleepTimeStamp; // 入睡时间戳
    private int wakeupTimeStamp; // 醒来时间戳
    /**
     * Every array field is stored by reference as passed, with no copy, so the caller and this
     * bean share the same array and later writes by either side show up in the other.
     */
    private float[] sleepCurveArray; // 每分钟的睡眠曲线
    private short[] sleepCurveStatusArray; // 每分钟的睡眠状态标志
    /**
     * The four int arrays below have setters only. Their lengths are not checked against
     * sleepCurveArray or against one another.
     */
    private int[] breathRateStatusAry; // 呼吸暂停的分钟
    private int[] heartRateStatusAry; // 心跳暂停的分钟
    private int[] leftBedStatusAry; // 离床的分钟
    private int[] turnOverStatusAry; // 翻身的分钟

    public void setAlgorithmVer(String algorithmVer) {
        this.algorithmVer = algorithmVer;
    }

    /**
     * The getter keeps the field's misspelling, so callers depend on this exact name.
     */
    public int getFallAlseepAllTime() {
        return fallAlseepAllTime;
    }

    public void setFallAlseepAllTime(int fallAlseepAllTime) {
        this.fallAlseepAllTime = fallAlseepAllTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDeepSleepAllTime() {
        return deepSleepAllTime;
    }

    public void setDeepSleepAllTime(int deepSleepAllTime) {
        this.deepSleepAllTime = deepSleepAllTime;
    }

    public int getLightSleepAllTime() {
        return lightSleepAllTime;
    }

    public void setLightSleepAllTime(int lightSleepAllTime) {
        this.lightSleepAllTime = lightSleepAllTime;
    }

    public int getInSleepAllTime() {
        return inSleepAllTime;
    }

    public void setInSleepAllTime(int inSleepAllTime) {
        this.inSleepAllTime = inSleepAllTime;
    }

    public int getWakeAllTime() {
        return wakeAllTime;
    }

    public void setWakeAllTime(int wakeAllTime) {
        this.wakeAllTime = wakeAllTime;
    }

    public void setWakeTimes(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
        this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
    }

    public int getDeepSleepPerc() {
        return deepSleepPerc;
    }

    public void setDeepSleepPerc(int deepSleepPerc) {
        this.deepSleepPerc = deepSleepPerc;
    }

    public int getLightSleepPerc() {
        return lightSleepPerc;
    }

    public void setLightSleepPerc(int lightSleepPerc) {
        this.lightSleepPerc = lightSleepPerc;
    }

    public int getInSleepPerc() {
        return inSleepPerc;
    }

    public void setInSleepPerc(int inSleepPerc) {
        this.inSleepPerc = inSleepPerc;
    }

    public int getWakeSleepPerc() {
        return wakeSleepPerc;
    }

    public void setWakeSleepPerc(int wakeSleepPerc) {
        this.wakeSleepPerc = wakeSleepPerc;
    }

    public void setSleepScore(int sleepScore) {
        this.sleepScore = sleepScore;
    }

    public int getAverageHeartBeatRate() {
        return averageHeartBeatRate;
    }

    public void setAverageHeartBeatRate(int averageHeartBeatRate) {
        this.averageHeartBeatRate = averageHeartBeatRate;
    }

    public void setMaxHeartBeatRate(int maxHeartBeatRate) {
        this.maxHeartBeatRate = maxHeartBeatRate;
    }

    public void setMinHeartBeatRate(int minHeartBeatRate) {
        this.minHeartBeatRate = minHeartBeatRate;
    }

    public int getAverageBreathRate() {
        return averageBreathRate;
    }

    public void setAverageBreathRate(int averageBreathRate) {
        this.averageBreathRate = averageBreathRate;
    }

    public void setMaxBreathRate(int maxBreathRate) {
        this.maxBreathRate = maxBreathRate;
    }

    public void setMinBreathRate(int minBreathRate) {
        this.minBreathRate = minBreathRate;
    }

    public void setHeartBeatRateSlowAllTime(int heartBeatRateSlowAllTime) {
        this.heartBeatRateSlowAllTime = heartBeatRateSlowAllTime;
    }

    public void setHeartBeatRateFastAllTime(int heartBeatRateFastAllTime) {
        this.heartBeatRateFastAllTime = heartBeatRateFastAllTime;
    }

    public void setBreathRateSlowAllTime(int breathRateSlowAllTime) {
        this.breathRateSlowAllTime = breathRateSlowAllTime;
    }

    public void setBreathRateFastAllTime(int breathRateFastAllTime) {
        this.breathRateFastAllTime = breathRateFastAllTime;
    }

    public void setHeartBeatPauseTimes(int heartBeatPauseTimes) {
        this.heartBeatPauseTimes = heartBeatPauseTimes;
    }

    public void setHeartBeatPauseAllTime(int heartBeatPauseAllTime) {
        this.heartBeatPauseAllTime = heartBeatPauseAllTime;
    }

    public int getBreathPauseTimes() {
        return breathPauseTimes;
    }

    public void setBreathPauseTimes(int breathPauseTimes) {
        this.breathPauseTimes = breathPauseTimes;
    }

    public int getBreathPauseAllTime() {
        return breathPauseAllTime;
    }

    public void setBreathPauseAllTime(int breathPauseAllTime) {
        this.breathPauseAllTime = breathPauseAllTime;
    }

    public int getBodyMovementTimes() {
        return bodyMovementTimes;
    }

    public void setBodyMovementTimes(int bodyMovementTimes) {
        this.bodyMovementTimes = bodyMovementTimes;
    }

    public void setTrunOverTimes(int trunOverTimes) {
        this.trunOverTimes = trunOverTimes;
    }

    public void setLeaveBedTimes(int leaveBedTimes) {
        this.leaveBedTimes = leaveBedTimes;
    }

    public void setLeaveBedAllTime(int leaveBedAllTime) {
        this.leaveBedAllTime = leaveBedAllTime;
    }

    public void setMd_body_move_decrease_scale(short md_body_move_decrease_scale) {
        this.md_body_move_decrease_scale = md_body_move_decrease_scale;
    }

    public void setMd_leave_bed_decrease_scale(short md_leave_bed_decrease_scale) {
        this.md_leave_bed_decrease_scale = md_leave_bed_decrease_scale;
    }

    public void setMd_wake_cnt_decrease_scale(short md_wake_cnt_decrease_scale) {
        this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
    }

    public void setMd_start_time_decrease_scale(short md_start_time_decrease_scale) {
        this.md_start_time_decrease_scale = md_start_time_decrease_scale;
    }

    public void setMd_fall_asleep_time_decrease_scale(short md_fall_asleep_time_decrease_scale) {
        this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
    }

    public void setMd_perc_deep_decrease_scale(short md_perc_deep_decrease_scale) {
        this.md_perc_deep_decrease_scale = md_perc_deep_decrease_scale;
    }

    public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
        this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
    }

    public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
        this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
    }

    public void setMd_breath_stop_decrease_scale(short md_breath_stop_decrease_scale) {
        this.md_breath_stop_decrease_scale = md_breath_stop_decrease_scale;
    }

    public void setMd_heart_stop_decrease_scale(short md_heart_stop_decrease_scale) {
        this.md_heart_stop_decrease_scale = md_heart_stop_decrease_scale;
    }

    public void setMd_heart_high_decrease_scale(short md_heart_high_decrease_scale) {
        this.md_heart_high_decrease_scale = md_heart_high_decrease_scale;
    }

    public void setMd_heart_low_decrease_scale(short md_heart_low_decrease_scale) {
        this.md_heart_low_decrease_scale = md_heart_low_decrease_scale;
    }

    public void setMd_breath_high_decrease_scale(short md_breath_high_decrease_scale) {
        this.md_breath_high_decrease_scale = md_breath_high_decrease_scale;
    }

    public void setMd_breath_low_decrease_scale(short md_breath_low_decrease_scale) {
        this.md_breath_low_decrease_scale = md_breath_low_decrease_scale;
    }

    public void setMd_perc_effective_sleep_decrease_scale(short md_perc_effective_sleep_decrease_scale) {
        this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
    }

    public int getReportFlag() {
        return reportFlag;
    }

    public void setReportFlag(int reportFlag) {
        this.reportFlag = reportFlag;
    }

    public int getFallsleepTimeStamp() {
        return fallsleepTimeStamp;
    }

    public void setFallsleepTimeStamp(int fallsleepTimeStamp) {
        this.fallsleepTimeStamp = fallsleepTimeStamp;
    }

    public int getWakeupTimeStamp() {
        return wakeupTimeStamp;
    }

    public void setWakeupTimeStamp(int wakeupTimeStamp) {
        this.wakeupTimeStamp = wakeupTimeStamp;
    }

    /**
     * Stores the given array itself. Null is accepted and simply clears the curve.
     */
    public void setSleepCurveArray(float[] sleepCurveArray) {
        this.sleepCurveArray = sleepCurveArray;
    }

    /**
     * Returns the internal array, not a copy, so changing its elements changes this report.
     */
    public short[] getSleepCurveStatusArray() {
        return sleepCurveStatusArray;
    }

    public void setSleepCurveStatusArray(short[] sleepCurveStatusArray) {
        this.sleepCurveStatusArray = sleepCurveStatusArray;
    }

    public void setBreathRateStatusAry(int[] breathRateStatusAry) {
        this.breathRateStatusAry = breathRateStatusAry;
    }

    public void setHeartRateStatusAry(int[] heartRateStatusAry) {
        this.heartRateStatusAry = heartRateStatusAry;
    }

    /**
     * Stores the array as given, in the same way as the other status-array setters.
     */
    public void setLeftBedStatusAry(int[] leftBedStatusAry) {
        this.leftBedStatusAry = leftBedStatusAry;
    }

    public void setTurnOverStatusAry(int[] turnOverStatusAry) {
        this.turnOverStatusAry = turnOverStatusAry;
    }
}
