/*
 * Holds one height-ruler reading: a stability flag, the distance in inches and in centimetres with
 * a precision for each, an integer distance, a timestamp, and enum values for unit, measure mode
 * and body part. Fields are public, and the accessors read or write them directly with no checks.
 * clone returns a field-by-field copy through Object.clone; the fields are only primitives and
 * enum constants, so changing the copy never affects the original.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 身高称称重数据
 */
public class ICRulerData implements Cloneable {
    public boolean isStabilized; // 是否稳定
    public double distance_in; // in
    public double distance_cm; // cm
    /**
     * Precision is kept per unit, so a reading can show a different number of decimal places in
     * inches than in centimetres.
     */
    public int precision_in; // 精度 小数点后位数
    public int precision_cm; // 精度 小数点后位数
    public long time; // 数据生成时间戳
    public int distance;    // 距离
    /**
     * The three enum fields start as null and stay null until a setter or a direct assignment
     * fills them, so code that switches on them must handle null.
     */
    public ICConstant.ICRulerUnit unit; // 单位
    public ICConstant.ICRulerMeasureMode mode; //测量模式
    public ICConstant.ICRulerBodyPartsType partsType; //身体部位类型

    public ICRulerData() {}

    public boolean isStabilized() {
        return isStabilized;
    }

    public void setStabilized(boolean stabilized) {
        isStabilized = stabilized;
    }

    public double getDistance_in() {
        return distance_in;
    }

    public void setDistance_in(double distance_in) {
        this.distance_in = distance_in;
    }

    public double getDistance_cm() {
        return distance_cm;
    }

    public void setDistance_cm(double distance_cm) {
        this.distance_cm = distance_cm;
    }

    public int getPrecision_in() {
        return precision_in;
    }

    public void setPrecision_in(int precision_in) {
        this.precision_in = precision_in;
    }

    public int getPrecision_cm() {
        return precision_cm;
    }

    public void setPrecision_cm(int precision_cm) {
        this.precision_cm = precision_cm;
    }

    public ICConstant.ICRulerUnit getUnit() {
        return unit;
    }

    public void setUnit(ICConstant.ICRulerUnit unit) {
        this.unit = unit;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ICConstant.ICRulerBodyPartsType getPartsType() {
        return partsType;
    }

    public void setPartsType(ICConstant.ICRulerBodyPartsType partsType) {
        this.partsType = partsType;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public ICConstant.ICRulerMeasureMode getMode() {
        return mode;
    }

    public void setMode(ICConstant.ICRulerMeasureMode mode) {
        this.mode = mode;
    }

    @Override
    public ICRulerData clone(){
        try
        {
            return (ICRulerData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
