package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.x's YAxis (not served by Maven Central): the side an axis is on.
 */
public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
