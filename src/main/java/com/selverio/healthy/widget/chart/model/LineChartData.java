/*
 * Holds what a line chart draws: the list of lines given at construction and two axes, bottom X
 * and left Y, which stay null until their setters are called.
 */
package com.selverio.healthy.widget.chart.model;

import java.util.List;

/**
 * 折线图的数据：各条线和横、纵坐标轴
 */
public class LineChartData {

    private List<Line> lines;
    private Axis axisXBottom;
    private Axis axisYLeft;

    public LineChartData(List<Line> lines) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show in the
        // chart.
        this.lines = lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }
}
