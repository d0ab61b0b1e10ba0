/*
 * Holds the results of one sleep analysis as a plain mutable bean: a score, a version string,
 * stage percentages and totals, eight short-valued adjustments, timestamps and three per-sample
 * arrays, each reached through a getter and setter with no logic or validation in between. Callers
 * fill it field by field in any order, and fields never set keep Java defaults: 0 for numbers,
 * null for the string and arrays. Only toString reads several fields together, and it prints a
 * subset of them.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Analysis extends BaseBean {
    private static final long serialVersionUID = 1L;
    /**
     * Any int passed to setMotionfreqLevel is stored unchanged; no range is enforced.
     */
    private int motionfreqLevel ;

	/**
	 * The eight short fields are the values toString prints after the percentages. Their setters
	 * take short, so a caller holding an int must cast, and a value outside -32768..32767 wraps
	 * silently; for example, (short) 40000 becomes -25536.
	 */
	private short md_body_move_decrease_scale; // 体动次数
	private short md_perc_effective_sleep_decrease_scale; // 有效睡眠
	private short md_wake_cnt_decrease_scale;
    private short md_start_time_decrease_scale;    // 入睡得分
	private short md_fall_asleep_time_decrease_scale; // 入睡时间
	private short md_sleep_time_increase_scale;
    private short md_sleep_time_decrease_scale;
    private short md_sleep_efficiency_decrease_scale;

    /**
     * The four stage percentages are independent ints. Nothing here checks that each lies in
     * 0..100 or that they add up to 100, so a set of 25, 25, 25 and 30 is kept as given.
     */
    private int deepSleepPerc; //深睡百分比
    private int inSleepPerc; //REM睡眠百分比
    private int lightSleepPerc; //浅睡百分比
    private int wakeSleepPerc; //清醒眠百分比
    /**
     * toString prints this under the label scale, not sleepScore.
     */
    private int sleepScore;     // 分数
	/**
	 * Stays null until setAlgorithmVer is called, and toString then prints ver=null.
	 */
	private String algorithmVer;
	
	/**
	 * These totals are plain ints with no conversion done here. Nothing ties them to duration or
	 * to the percentages, so keeping them consistent is up to whoever fills the bean.
	 */
	private int deepSleepAllTime;// 总深睡时长
	private int inSleepAllTime;  // 总REM睡眠时长
	private int lightSleepAllTime;// 总浅睡时长
	private int wakeAllTime;      // 总清醒时长
	private int wakeTimes;
	private int fallAlseepAllTime;
    /**
     * Both timestamps are 32-bit ints, so a caller starting from a long must narrow it before
     * storing.
     */
    private int fallsleepTimeStamp;//入睡时间戳
    private int wakeupTimeStamp;//醒来时间戳
	private int wakeAndLeaveBedBeforeAllTime;
	private int duration;
    private int reportFlag; //报告标记

	/**
	 * The three arrays are kept by reference: setters store the array they are given and getters
	 * return that same array. A change made through either side is therefore seen everywhere, and
	 * none of the arrays appears in toString.
	 */
	private int[] motionIntensityArray;//微动数据
    private float[]sleepCurveArray;//睡眠状态值
    private short[]sleepCurveStatusArray;//最终睡眠状态值
    private int sleepEfficient;//睡眠效率



	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public String getAlgorithmVer() {
		return algorithmVer;
	}

	/**
	 * 体动强度等级
	 * */
	public  int getMotionfreqLevel(){
		return motionfreqLevel;
	}

	/**
	 * The parameter name differs from the field, but the value goes straight into motionfreqLevel.
	 */
	public void setMotionfreqLevel(int mCurrentBodyActiveLevel){
		this.motionfreqLevel = mCurrentBodyActiveLevel;
	}


    public short getMd_body_move_decrease_scale() {
        return md_body_move_decrease_scale;
    }

    public void setMd_body_move_decrease_scale(short md_body_move_decrease_scale) {
        this.md_body_move_decrease_scale = md_body_move_decrease_scale;
    }

    public short getMd_perc_effective_sleep_decrease_scale() {
        return md_perc_effective_sleep_decrease_scale;
    }

    public void setMd_perc_effective_sleep_decrease_scale(short md_perc_effective_sleep_decrease_scale) {
        this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
    }

    public short getMd_wake_cnt_decrease_scale() {
        return md_wake_cnt_decrease_scale;
    }

    public void setMd_wake_cnt_decrease_scale(short md_wake_cnt_decrease_scale) {
        this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
    }

    public short getMd_start_time_decrease_scale() {
        return md_start_time_decrease_scale;
    }

    public void setMd_start_time_decrease_scale(short md_start_time_decrease_scale) {
        this.md_start_time_decrease_scale = md_start_time_decrease_scale;
    }

    public short getMd_fall_asleep_time_decrease_scale() {
        return md_fall_asleep_time_decrease_scale;
    }

    public void setMd_fall_asleep_time_decrease_scale(short md_fall_asleep_time_decrease_scale) {
        this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
    }

    public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
        this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
    }

    public short getMd_sleep_time_increase_scale() {
        return md_sleep_time_increase_scale;
    }

    public short getMd_sleep_time_decrease_scale() {
        return md_sleep_time_decrease_scale;
    }

    public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
        this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
    }

    public short getMd_sleep_efficiency_decrease_scale() {
        return md_sleep_efficiency_decrease_scale;
    }

    public void setMd_sleep_efficiency_decrease_scale(short md_sleep_efficiency_decrease_scale) {
        this.md_sleep_efficiency_decrease_scale = md_sleep_efficiency_decrease_scale;
    }

    public int getFallAlseepAllTime() {
        return fallAlseepAllTime;
    }

    public void setFallAlseepAllTime(int fallAlseepAllTime) {
        this.fallAlseepAllTime = fallAlseepAllTime;
    }

    public int getDeepSleepAllTime() {
        return deepSleepAllTime;
    }

    public void setDeepSleepAllTime(int deepSleepAllTime) {
        this.deepSleepAllTime = deepSleepAllTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getSleepScore() {
        return sleepScore;
    }

    public void setSleepScore(int sleepScore) {
        this.sleepScore = sleepScore;
    }

    public int getWakeAllTime() {
        return wakeAllTime;
    }

    public void setWakeAllTime(int wakeAllTime) {
        this.wakeAllTime = wakeAllTime;
    }

    public int getWakeTimes() {
        return wakeTimes;
    }

    public void setWakeTimes(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public int getDeepSleepPerc() {
        return deepSleepPerc;
    }

    public void setDeepSleepPerc(int deepSleepPerc) {
        this.deepSleepPerc = deepSleepPerc;
    }

    public int getInSleepPerc() {
        return inSleepPerc;
    }

    public void setInSleepPerc(int inSleepPerc) {
        this.inSleepPerc = inSleepPerc;
    }

    public int getLightSleepPerc() {
        return lightSleepPerc;
    }

    public void setLightSleepPerc(int lightSleepPerc) {
        this.lightSleepPerc = lightSleepPerc;
    }

    public int getWakeSleepPerc() {
        return wakeSleepPerc;
    }

    public void setWakeSleepPerc(int wakeSleepPerc) {
        this.wakeSleepPerc = wakeSleepPerc;
    }

    public int getWakeAndLeaveBedBeforeAllTime() {
        return wakeAndLeaveBedBeforeAllTime;
    }

    public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
        this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
    }



    @Override
	public String toString() {
		// Builds one line with the score, version, four percentages and eight scale values, in
		// that order. Totals, counts, timestamps, duration, flags, efficiency, motion level and
		// arrays are left out, and inSleepPerc is printed under the label mdRemSleepPerc.
		return "Analysis [ scale=" + sleepScore
                + ",ver=" + algorithmVer
				+ ", mdDeepSleepPerc=" + deepSleepPerc
				+ ", mdRemSleepPerc=" + inSleepPerc
				+ ", mdLightSleepPerc=" + lightSleepPerc
				+ ", mdWakeSleepPerc=" + wakeSleepPerc

                + ", md_body_move_decrease_scale=" + md_body_move_decrease_scale
                + ", md_perc_effective_sleep_decrease_scale=" + md_perc_effective_sleep_decrease_scale
                + ", md_wake_cnt_decrease_scale=" + md_wake_cnt_decrease_scale
                + ", md_start_time_decrease_scale=" + md_start_time_decrease_scale
                + ", md_fall_asleep_time_decrease_scale=" + md_fall_asleep_time_decrease_scale
                + ", md_sleep_time_increase_scale=" + md_sleep_time_increase_scale
                + ", md_sleep_time_decrease_scale=" + md_sleep_time_decrease_scale
                + ", md_sleep_efficiency_decrease_scale=" + md_sleep_efficiency_decrease_scale

                + "]";
	}

	public int[] getMotionIntensityArray() {
		return motionIntensityArray;
	}

	public void setMotionIntensityArray(int[] moveArray) {
		this.motionIntensityArray = moveArray;
	}

    /**
     * Nothing requires this array to match the other two arrays in length; any length, including
     * zero or null, is accepted.
     */
    public float[] getSleepCurveArray() {
        return sleepCurveArray;
    }

    public void setSleepCurveArray(float[] sleepCurveArray) {
        this.sleepCurveArray = sleepCurveArray;
    }

    public short[] getSleepCurveStatusArray() {
        return sleepCurveStatusArray;
    }

    public void setSleepCurveStatusArray(short[] sleepCurveStatusArray) {
        this.sleepCurveStatusArray = sleepCurveStatusArray;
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
     * Any int is stored, and this bean gives no meaning to particular values.
     */
    public int getReportFlag() {
        return reportFlag;
    }

    public void setReportFlag(int reportFlag) {
        this.reportFlag = reportFlag;
    }

    /**
     * This value is not computed from the percentages or totals here, and it stays 0 until it is
     * set.
     */
    public int getSleepEfficient() {
        return sleepEfficient;
    }

    public void setSleepEfficient(int sleepEfficient) {
        this.sleepEfficient = sleepEfficient;
    }
}
