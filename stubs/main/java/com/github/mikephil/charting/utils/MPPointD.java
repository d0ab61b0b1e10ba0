package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart 3.x's MPPointD (not served by Maven Central): a point in pixels.
 */
public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
