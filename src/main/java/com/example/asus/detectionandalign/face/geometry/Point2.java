/*
 * Immutable 2D point that holds the pixel coordinates of a face landmark and can measure its
 * straight-line distance to another point.
 */
package com.example.asus.detectionandalign.face.geometry;

/**
 * 二维点（人脸关键点的像素坐标）
 */
public class Point2 {
    private final double x;
    private final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Math.hypot gives the Euclidean distance, e.g. (0, 0) to (3, 4) gives 5.
     */
    public double distance(Point2 other) {
        return Math.hypot(x - other.x, y - other.y);
    }
}
