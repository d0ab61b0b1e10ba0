/*
 * Holds one kitchen-scale reading as the same weight in several units, plus a stability flag, a
 * timestamp, a decimal precision and the selected unit. Fields are public, and each getter or
 * setter reads or writes one field directly, so both ways of access see the same state. clone
 * makes a field-by-field copy through Object.clone; every field is a primitive or an enum
 * constant, so the copy shares no mutable state with the original.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * 厨房用品称
 */
public class ICKitchenScaleData implements Cloneable {
    public boolean isStabilized; // 是否稳定
    public double value_g; // 克数
    public double value_ml; // 毫升数
    /**
     * Unlike the other weight fields this one is an int, so assigning a fractional amount needs an
     * explicit cast, and the cast drops the fraction.
     */
    public int value_lb; // 磅数
    public double value_lb_oz; // 磅数 + 盎司
    public double value_fl_oz; // 液体盎司
    public long time; // 数据生成时间戳
    public int precision; // 精度 小数点后位数
    public ICConstant.ICKitchenScaleUnit unit; // 单位

    public ICKitchenScaleData() {}

    public boolean isStabilized() {
        return isStabilized;
    }

    public void setStabilized(boolean stabilized) {
        isStabilized = stabilized;
    }

    public double getValue_g() {
        return value_g;
    }

    public void setValue_g(double value_g) {
        this.value_g = value_g;
    }

    public double getValue_ml() {
        return value_ml;
    }

    public void setValue_ml(double value_ml) {
        this.value_ml = value_ml;
    }

    public int getValue_lb() {
        return value_lb;
    }

    public void setValue_lb(int value_lb) {
        this.value_lb = value_lb;
    }

    public double getValue_lb_oz() {
        return value_lb_oz;
    }

    public void setValue_lb_oz(double value_lb_oz) {
        this.value_lb_oz = value_lb_oz;
    }

    public double getValue_fl_oz() {
        return value_fl_oz;
    }

    public void setValue_fl_oz(double value_fl_oz) {
        this.value_fl_oz = value_fl_oz;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public ICConstant.ICKitchenScaleUnit getUnit() {
        return unit;
    }

    public void setUnit(ICConstant.ICKitchenScaleUnit unit) {
        this.unit = unit;
    }

    @Override
    public ICKitchenScaleData clone(){
        try
        {
            // The class implements Cloneable, so Object.clone does not throw here and the null
            // return below is not reached.
            return (ICKitchenScaleData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
