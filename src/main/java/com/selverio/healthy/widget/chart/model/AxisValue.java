/*
 * One tick: a position and an optional label, null until setLabel is called, which returns the
 * tick itself for chaining.
 */
package com.selverio.healthy.widget.chart.model;

/**
 * 坐标轴上的一个刻度：位置和文字
 */
public class AxisValue {

    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
