/*
 * Holds one personal analytics result: the latest body measurements (weight, body-fat percentage,
 * BMI, water, muscle, bone, metabolism, fetal weight), a recent history for several of them as
 * Double arrays, and a nested HealthStatusSummary that pairs each metric with a status, a
 * reference range, a threshold list and a range. The object only stores data. Setters keep values
 * as given, and nothing validates one field or derives it from another. The exceptions are the
 * list getters, which wrap the stored arrays, and getStatusSummary, which recreates a missing
 * summary when it is asked for. getHealthStatusByType turns a DataPoint.DataPointType into the
 * matching status from that summary.
 */
package com.zalsarel.android.api.net.dto;

import com.zalsarel.android.api.utils.TextUtil;
import com.zalsarel.lib.core.BleScannerJB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTOPersonalAnalyticsData extends BaseObject {

    /**
     * Under Java serialization, changing this value makes previously written instances fail to
     * read with InvalidClassException, so keep it fixed while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fixed key string equal to the simple class name; it is a literal, so renaming the class does
     * not change it.
     */
    public static final String CACHE_KEY = "DTOPersonalAnalyticsData";


    /**
     * 检测数据
     */

    private double weight;
    private double bfp;
    // ============ 胎儿体重错误类型 ============
    public static enum FetalWeightError {
        /**
         * Set only through setFetalWeightError; the field defaults to null, which means no error
         * has been recorded.
         */
        NO_ANTENATAL_CHECK_DATA, INVALID_DATA, UNKNOWN
    }
    private FetalWeightError fetalWeightError;

    private boolean notifyInputAntenatalCheckData;
    private String fetalId;

    /**
     * The setters store these arrays by reference without copying, so later writes to the caller's
     * array show through the list getters; each array may be null.
     */
    private Double[] latestWeightList;
    private Double[] latestBfpList;
    private Double[] latestFetalWeightList;
    private Double[] latestGrowthPercentageList;

    private long edc; // 预产期

    /**
     * 状态信息
     */
    private HealthStatusSummary statusSummary = new HealthStatusSummary();

    /**
     * 本次测量值是否异常
     */
    private boolean abnormal;

    /**
     * 测量模式
     */
    private BleScannerJB.ScaleMode scaleMode;

    /**
     * 是否是阻抗数据
     */
    private boolean scaleImpFlag;

    /**
     * Raw fetal weight value of this result; its status, reference, thresholds and range live
     * separately in statusSummary.
     */
    private double fetalWeight;

    private long measureTime;

    // 体质指数
    private double bmi;
    // 身体水分
    private double bodyWater;
    // 肌肉
    private double bodyMuscle;
    // 骨量
    private double bodyBone;
    // 基础代谢
    private double basalMetabolism;
    private String entityId;

    public boolean isNotifyInputAntenatalCheckData() {
        return notifyInputAntenatalCheckData;
    }


    public void setNotifyInputAntenatalCheckData(boolean notifyInputAntenatalCheckData) {
        this.notifyInputAntenatalCheckData = notifyInputAntenatalCheckData;
    }

    /**
     * Arrays.asList returns a fixed-size view over the stored array. set() writes through to the
     * array, while add or remove throw UnsupportedOperationException. When the array is null, each
     * call returns a new empty ArrayList, and additions to it are not kept by this object. Entries
     * are boxed Double and may be null, and unboxing a null entry to double throws
     * NullPointerException.
     */
    public List<Double> getLatestGrowthPercentageList() {
        if (latestGrowthPercentageList != null) {
            return Arrays.asList(latestGrowthPercentageList);
        }
        return new ArrayList<Double>();
    }


    public FetalWeightError getFetalWeightError() {
        return fetalWeightError;
    }


    public void setFetalWeightError(FetalWeightError fetalWeightError) {
        this.fetalWeightError = fetalWeightError;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBfp() {
        return bfp;
    }

    public void setBfp(double bfp) {
        this.bfp = bfp;
    }

    public String getFetalId() {
        return fetalId;
    }

    public void setFetalId(String fetalId) {
        this.fetalId = fetalId;
    }

    public long getEdc() {
        return edc;
    }

    public void setEdc(long edc) {
        this.edc = edc;
    }

    /**
     * Same wrapping as getLatestGrowthPercentageList: a write-through fixed-size view, or a fresh
     * empty list when the array is null.
     */
    public List<Double> getLatestFetalWeightList() {
        if (latestFetalWeightList != null) {
            return Arrays.asList(latestFetalWeightList);
        }
        return new ArrayList<Double>();
    }

    public void setLatestFetalWeightList(Double[] latestFetalWeightList) {
        this.latestFetalWeightList = latestFetalWeightList;
    }

    /**
     * Same wrapping as getLatestGrowthPercentageList: a write-through fixed-size view, or a fresh
     * empty list when the array is null.
     */
    public List<Double> getLatestWeightList() {
        if (latestWeightList != null) {
            return Arrays.asList(latestWeightList);
        }
        return new ArrayList<Double>();
    }

    public void setLatestWeightList(Double[] latestWeightList) {
        this.latestWeightList = latestWeightList;
    }

    /**
     * Same wrapping as getLatestGrowthPercentageList: a write-through fixed-size view, or a fresh
     * empty list when the array is null.
     */
    public List<Double> getLatestBfpList() {
        if (latestBfpList != null) {
            return Arrays.asList(latestBfpList);
        }
        return new ArrayList<Double>();
    }

    public void setLatestBfpList(Double[] latestBfpList) {
        this.latestBfpList = latestBfpList;
    }

    /**
     * Replaces a null summary, for example after setStatusSummary(null), with a new empty one and
     * stores it, so this getter never returns null. Every status, reference, threshold list and
     * range in that fresh summary is null until filled.
     */
    public HealthStatusSummary getStatusSummary() {
        if (statusSummary == null) {
            statusSummary = new HealthStatusSummary();
        }
        return statusSummary;
    }

    /**
     * Accepts null; the next getStatusSummary call then installs a new empty summary in its place.
     */
    public void setStatusSummary(HealthStatusSummary statusSummary) {
        this.statusSummary = statusSummary;
    }

    /**
     * This is a non-static inner class, so each instance holds a hidden reference to the
     * DTOPersonalAnalyticsData that created it. Outside this class it must be created as outer.new
     * HealthStatusSummary(), and Java serialization writes the enclosing object along with it.
     * Each metric except growthStatus has four parallel slots: a status, a RangeReference, a
     * threshold list and a Range. growthStatus has only a status. Nothing here keeps these slots
     * consistent with each other or with the measured values of the outer object.
     */
    public class HealthStatusSummary implements Serializable {

        private static final long serialVersionUID = 1L;

        private HealthStatus weight;
        private HealthStatus bmi;
        private HealthStatus bfp;
        private HealthStatus growthStatus;
        private HealthStatus fetalWeight;
        private HealthStatus water;
        private HealthStatus bone;
        private HealthStatus metabolism;
        private HealthStatus muscle;
        private RangeReference weightReference;
        private RangeReference bmiReference;
        private RangeReference bfpReference;
        private RangeReference waterReference;
        private RangeReference boneReference;
        private RangeReference metabolismReference;
        private RangeReference fetalWeightReference;
        private RangeReference muscleReference;
        /**
         * Threshold getters return the stored ArrayList itself, not a copy, so changing the
         * returned list changes this summary. Each list is null until set, and neither the count
         * nor the order of its values is checked here.
         */
        private ArrayList<Double> weightThresholds;
        private ArrayList<Double> bmiThresholds;
        private ArrayList<Double> bfpThresholds;
        private ArrayList<Double> waterThresholds;
        private ArrayList<Double> boneThresholds;
        private ArrayList<Double> metabolismThresholds;
        private ArrayList<Double> fetalWeightThresholds;
        private ArrayList<Double> muscleThresholds;
        /**
         * Read through getters only; no method of this class assigns them, so they keep whatever
         * value the object was populated with, null by default.
         */
        private Range weightRange;
        private Range bmiRange;
        private Range bfpRange;
        private Range waterRange;
        private Range boneRange;
        private Range metabolismRange;
        private Range fetalWeightRange;
        private Range muscleRange;

        public HealthStatus getWeight() {
            return weight;
        }

        public Range getWeightRange() {
            return weightRange;
        }

        public Range getBmiRange() {
            return bmiRange;
        }

        public Range getBfpRange() {
            return bfpRange;
        }

        public HealthStatus getGrowthStatus() {
            return growthStatus;
        }

        public Range getWaterRange() {
            return waterRange;
        }

        public Range getBoneRange() {
            return boneRange;
        }

        public Range getMetabolismRange() {
            return metabolismRange;
        }

        public Range getFetalWeightRange() {
            return fetalWeightRange;
        }

        public Range getMuscleRange() {
            return muscleRange;
        }

        public ArrayList<Double> getWeightThresholds() {
            return weightThresholds;
        }

        public void setWeightThresholds(ArrayList<Double> weightThresholds) {
            this.weightThresholds = weightThresholds;
        }

        public ArrayList<Double> getBmiThresholds() {
            return bmiThresholds;
        }

        public void setBmiThresholds(ArrayList<Double> bmiThresholds) {
            this.bmiThresholds = bmiThresholds;
        }

        public ArrayList<Double> getBfpThresholds() {
            return bfpThresholds;
        }

        public void setBfpThresholds(ArrayList<Double> bfpThresholds) {
            this.bfpThresholds = bfpThresholds;
        }

        public ArrayList<Double> getWaterThresholds() {
            return waterThresholds;
        }

        public void setWaterThresholds(ArrayList<Double> waterThresholds) {
            this.waterThresholds = waterThresholds;
        }

        public ArrayList<Double> getBoneThresholds() {
            return boneThresholds;
        }

        public void setBoneThresholds(ArrayList<Double> boneThresholds) {
            this.boneThresholds = boneThresholds;
        }

        public ArrayList<Double> getMetabolismThresholds() {
            return metabolismThresholds;
        }

        public void setMetabolismThresholds(ArrayList<Double> metabolismThresholds) {
            this.metabolismThresholds = metabolismThresholds;
        }

        public ArrayList<Double> getFetalWeightThresholds() {
            return fetalWeightThresholds;
        }

        public void setFetalWeightThresholds(ArrayList<Double> fetalWeightThresholds) {
            this.fetalWeightThresholds = fetalWeightThresholds;
        }

        public ArrayList<Double> getMuscleThresholds() {
            return muscleThresholds;
        }

        public void setMuscleThresholds(ArrayList<Double> muscleThresholds) {
            this.muscleThresholds = muscleThresholds;
        }

        public void setWeight(HealthStatus weight) {
            this.weight = weight;
        }

        public HealthStatus getBmi() {
            return bmi;
        }

        public void setBmi(HealthStatus bmi) {
            this.bmi = bmi;
        }

        public HealthStatus getBfp() {
            return bfp;
        }

        public void setBfp(HealthStatus bfp) {
            this.bfp = bfp;
        }

        public HealthStatus getWater() {
            return water;
        }

        public void setWater(HealthStatus water) {
            this.water = water;
        }

        public HealthStatus getBone() {
            return bone;
        }

        public void setBone(HealthStatus bone) {
            this.bone = bone;
        }

        public HealthStatus getMetabolism() {
            return metabolism;
        }

        public void setMetabolism(HealthStatus metabolism) {
            this.metabolism = metabolism;
        }

        public HealthStatus getFetalWeight() {
            return fetalWeight;
        }

        public void setFetalWeight(HealthStatus fetalWeight) {
            this.fetalWeight = fetalWeight;
        }

        public HealthStatus getMuscle() {
            return muscle;
        }

        public void setMuscle(HealthStatus muscle) {
            this.muscle = muscle;
        }

        public RangeReference getFetalWeightReference() {
            return fetalWeightReference;
        }

        public void setFetalWeightReference(RangeReference fetalWeightReference) {
            this.fetalWeightReference = fetalWeightReference;
        }

        public RangeReference getWeightReference() {
            return weightReference;
        }

        public void setWeightReference(RangeReference weightReference) {
            this.weightReference = weightReference;
        }

        public RangeReference getBmiReference() {
            return bmiReference;
        }

        public void setBmiReference(RangeReference bmiReference) {
            this.bmiReference = bmiReference;
        }

        public RangeReference getBfpReference() {
            return bfpReference;
        }

        public void setBfpReference(RangeReference bfpReference) {
            this.bfpReference = bfpReference;
        }

        public RangeReference getWaterReference() {
            return waterReference;
        }

        public void setWaterReference(RangeReference waterReference) {
            this.waterReference = waterReference;
        }

        public RangeReference getBoneReference() {
            return boneReference;
        }

        public void setBoneReference(RangeReference boneReference) {
            this.boneReference = boneReference;
        }

        public RangeReference getMetabolismReference() {
            return metabolismReference;
        }

        public void setMetabolismReference(RangeReference metabolismReference) {
            this.metabolismReference = metabolismReference;
        }

        public RangeReference getMuscleReference() {
            return muscleReference;
        }

        public void setMuscleReference(RangeReference muscleReference) {
            this.muscleReference = muscleReference;
        }

        /**
         * Holds a lower and an upper bound, both defaulting to 0.0, with no check that lower <=
         * upper. As an inner class of HealthStatusSummary it can only be created through a summary
         * instance, as summary.new RangeReference().
         */
        public class RangeReference implements Serializable {

            private static final long serialVersionUID = 1L;
            private double lower;
            private double upper;

            public double getLower() {
                return lower;
            }

            public void setLower(double lower) {
                this.lower = lower;
            }

            public double getUpper() {
                return upper;
            }

            public void setUpper(double upper) {
                this.upper = upper;
            }

        }

        /**
         * Has the same shape as RangeReference but is a distinct type, so one cannot be passed
         * where the other is expected. Its bounds also default to 0.0 and are unchecked. Creating
         * one needs a summary instance as well.
         */
        public class Range implements Serializable {

            private static final long serialVersionUID = 1L;
            private double lower;
            private double upper;

            public double getLower() {
                return lower;
            }

            public void setLower(double lower) {
                this.lower = lower;
            }

            public double getUpper() {
                return upper;
            }

            public void setUpper(double upper) {
                this.upper = upper;
            }

        }
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public BleScannerJB.ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(BleScannerJB.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public boolean isScaleImpFlag() {
        return scaleImpFlag;
    }

    public void setScaleImpFlag(boolean scaleImpFlag) {
        this.scaleImpFlag = scaleImpFlag;
    }

    public double getFetalWeight() {
        return fetalWeight;
    }

    public void setFetalWeight(double fetalWeight) {
        this.fetalWeight = fetalWeight;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public double getBodyMuscle() {
        return bodyMuscle;
    }

    public void setBodyMuscle(double bodyMuscle) {
        this.bodyMuscle = bodyMuscle;
    }

    public double getBodyBone() {
        return bodyBone;
    }

    public void setBodyBone(double bodyBone) {
        this.bodyBone = bodyBone;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    public void setBasalMetabolism(double basalMetabolism) {
        this.basalMetabolism = basalMetabolism;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Formats the raw bfp field through TextUtil.getDoubleFormat, which decides the decimals and
     * rounding; the stored bfp is left unchanged.
     */
    public String getDisplayedBfp() {
        return TextUtil.getDoubleFormat(bfp);
    }

    /**
     * Maps a metric type to its slot in the summary. BMI, BFP, FETAL_WEIGHT, BODY_MUSCLE,
     * BODY_WATER, BODY_BONE and BASAL_METABOLISM each read their own status. Every other type,
     * WEIGHT included, and a null type yield null. For example, BODY_WATER returns getWater(),
     * while HEIGHT returns null. The weight and growthStatus statuses are reachable only through
     * getStatusSummary() directly.
     */
    public HealthStatus getHealthStatusByType(DataPoint.DataPointType type) {
        HealthStatus result = null;

        // The type check must come before the switch, because switching on a null enum reference
        // throws NullPointerException. getStatusSummary() is used instead of the field so that a
        // null summary is replaced first.
        if (type == null || getStatusSummary() == null) {
            return null;
        }

        switch (type) {
        case BMI:
            result = getStatusSummary().getBmi();
            break;
        case BFP:
            result = getStatusSummary().getBfp();
            break;
        case FETAL_WEIGHT:
            result = getStatusSummary().getFetalWeight();
            break;
        case BODY_MUSCLE:
            result = getStatusSummary().getMuscle();
            break;
        case BODY_WATER:
            result = getStatusSummary().getWater();
            break;
        case BODY_BONE:
            result = getStatusSummary().getBone();
            break;
        case BASAL_METABOLISM :
            result = getStatusSummary().getMetabolism();
            break;
        // Types with no status slot leave result at its initial null.
        default:
                
            break;
        }

        return result;
    }


}
