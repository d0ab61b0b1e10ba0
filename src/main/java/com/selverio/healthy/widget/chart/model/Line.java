/*
 * Data and style of one chart line: its points, base color, three level colors, point radius and
 * stroke width, most set through setters that return the line itself. getLevelColor picks a
 * point's color against the public high and low limits, and a limit of zero or less counts as
 * unset.
 */
package com.selverio.healthy.widget.chart.model;

import android.graphics.Color;

import java.util.List;

/**
 * 一条折线：点、颜色，高于 high 或低于 low 的点用偏高、偏低的颜色；needDashLine 时连线为虚线，
 * lineCount 为纵轴刻度数。
 */
public class Line {

    /**
     * These four are set directly, not through setters.
     */
    public boolean needDashLine;
    public int lineCount;
    public float high;
    public float low;

    private List<PointValue> values;
    /**
     * Base color and normalColor are separate fields with the same default; setColor leaves the
     * level colors unchanged.
     */
    private int color = Color.BLUE;
    private int highColor = Color.RED;
    private int normalColor = Color.BLUE;
    private int lowColor = Color.GREEN;
    private boolean hasLabelsOnlyForSelected;
    private int pointRadius = 6;
    private int strokeWidth = 3;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public Line setLevelColor(int highColor, int normalColor, int lowColor) {
        this.highColor = highColor;
        this.normalColor = normalColor;
        this.lowColor = lowColor;
        return this;
    }

    /** 一个值的颜色：偏高、正常或偏低（没有给出的界限不算） */
    public int getLevelColor(float y) {
        // Example with high 139: 150 gets highColor; with high left at 0 no point is ever high.
        if (high > 0 && y > high) {
            return highColor;
        }
        // Example with low 90: 85 gets lowColor. The high test runs first, so if high were below
        // low it would win.
        if (low > 0 && y < low) {
            return lowColor;
        }
        // Values equal to a limit count as normal.
        return normalColor;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
