/*
 * Chart axis settings: tick values plus grid-line, separator and color options, each changed
 * through a setter that returns the axis itself, so calls can be chained.
 */
package com.selverio.healthy.widget.chart.model;

import android.graphics.Color;

import java.util.List;

/**
 * 坐标轴：刻度、刻度处的网格线及其颜色、文字颜色
 */
public class Axis {

    private List<AxisValue> values;
    /**
     * Grid lines start off while the separation line starts on.
     */
    private boolean hasLines;
    private boolean hasSeparationLine = true;
    private int lineColor = Color.LTGRAY;
    private int textColor = Color.GRAY;

    public Axis(List<AxisValue> values) {
        // Keeps the given list itself, so later changes to it show on the axis.
        this.values = values;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Axis setHasSeparationLine(boolean hasSeparationLine) {
        this.hasSeparationLine = hasSeparationLine;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
