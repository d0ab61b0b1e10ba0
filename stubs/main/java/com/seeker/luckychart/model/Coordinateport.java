package com.seeker.luckychart.model;

/**
 * Stand-in for LuckyChart's Coordinateport (not served by a registry): a rectangle in chart
 * coordinates (x: sample index, y: value).
 */
public class Coordinateport {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Coordinateport(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }
}
