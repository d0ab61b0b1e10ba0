/*
 * Describes one alarm threshold set for a single measured parameter: a base value, graded raised
 * and lowered levels, and high and low limits, plus an id that selects the parameter from
 * ThresholdID. A list of these beans is what IBandService.sendThresholdToICTBand accepts. Each
 * ThresholdID constant is a distinct single bit, from 0x0001 to 0x0100. The accessors store and
 * return values unchanged and enforce no ordering among the levels. No serialVersionUID is
 * declared, so Java derives one from the class structure, and any change to fields or signatures
 * alters it.
 */
package com.cysavia.band.model;

import java.io.Serializable;

/**
 * 阈值实体类
 */
public class ThresholdBean implements Serializable {


    /**
     * 阈值id类型  {@link ThresholdID}
     */
    private int thresholdId;

    /**
     * 基准值
     */
    private double base;
    /**
     * 超高值
     */
    private double biggest;
    /**
     * 重度升高值
     */
    private double bigger;
    /**
     * 中度升高值
     */
    private double big;
    /**
     * 轻度升高值
     */
    private double little;
    /**
     * 轻度降低值
     */
    private double less;
    /**
     * 中度降低值
     */
    private double least;
    /**
     * 高限值
     */
    private double highLimt;
    /**
     * 低限值
     */
    private double lowLimt;

    /**
     * 阈值id
     */
    public interface ThresholdID {
        /**
         * 腕温
         */
        int THRESHOLD_ID_WRIST_TEMP = 0x0001;
        /**
         * 心率
         */
        int THRESHOLD_ID_HEART_RATE = 0x0002;
        /**
         * 血氧
         */
        int THRESHOLD_ID_SPO2 = 0x0004;
        /**
         * 额温
         */
        int THRESHOLD_ID_FOREHEAD_TEMP = 0x0008;
        /**
         * 腋温
         */
        int THRESHOLD_ID_AXILLARY_TEMP = 0x0010;
        /**
         * 收缩压
         */
        int THRESHOLD_ID_SYSTOLIC_BP = 0x0020;
        /**
         * 舒张压
         */
        int THRESHOLD_ID_DIASTOLIC_BP = 0x0040;
        /**
         * 餐前血糖
         */
        int THRESHOLD_ID_BEFORE_MEAL_BS = 0x0080;
        /**
         * 餐后血糖
         */
        int THRESHOLD_ID_AFTER_MEAL_BS = 0x0100;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getBiggest() {
        return biggest;
    }

    public void setBiggest(double biggest) {
        this.biggest = biggest;
    }

    public double getBigger() {
        return bigger;
    }

    public void setBigger(double bigger) {
        this.bigger = bigger;
    }

    public double getBig() {
        return big;
    }

    public void setBig(double big) {
        this.big = big;
    }

    public double getLittle() {
        return little;
    }

    public void setLittle(double little) {
        this.little = little;
    }

    public double getLess() {
        return less;
    }

    public void setLess(double less) {
        this.less = less;
    }

    public double getLeast() {
        return least;
    }

    public void setLeast(double least) {
        this.least = least;
    }

    /**
     * High and low limits are kept apart from the graded levels; nothing relates them, and a
     * lowLimt above highLimt is not rejected here.
     */
    public double getHighLimt() {
        return highLimt;
    }

    public void setHighLimt(double highLimt) {
        this.highLimt = highLimt;
    }

    public double getLowLimt() {
        return lowLimt;
    }

    public void setLowLimt(double lowLimt) {
        this.lowLimt = lowLimt;
    }

    public int getThresholdId() {
        return thresholdId;
    }

    /**
     * Any int is accepted, including values that match no ThresholdID constant or that combine
     * several bits.
     */
    public void setThresholdId(int thresholdId) {
        this.thresholdId = thresholdId;
    }
}
