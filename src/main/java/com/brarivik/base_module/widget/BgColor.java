/*
 * Value set once by the constructor and read through getters. Nothing checks that start is below
 * stop, and color is kept as a plain int.
 */
package com.brarivik.base_module.widget;

/**
 * 趋势图背景色带：纵轴 start 到 stop 的颜色
 */
public class BgColor {

    private float start;
    private float stop;
    private int color;

    public BgColor(float start, float stop, int color) {
        this.start = start;
        this.stop = stop;
        this.color = color;
    }

    public float getStart() {
        return start;
    }

    public float getStop() {
        return stop;
    }

    public int getColor() {
        return color;
    }
}
