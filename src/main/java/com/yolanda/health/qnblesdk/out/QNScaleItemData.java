/*
 * Holds one indicator: a numeric type code, a display name, the value kind and the value, plus a
 * compact text form.
 */
package com.yolanda.health.qnblesdk.out;

/**
 * 一项测量指标。valueType 0 为数值，1 为等级。
 */
public class QNScaleItemData {

    private int type;
    private String name;
    private int valueType;
    private double value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints as name(type)=value, for example "BMI(2)=21.5".
        return name + "(" + type + ")=" + value;
    }
}
