/*
 * Holds one chart point and moves it in a straight line. setTarget takes the current spot as the
 * start and stores the gap to the target, update(scale) puts the point that fraction of the way
 * along, and finish lands it on the target.
 */
package com.selverio.healthy.widget.chart.model;

/**
 * 图上的一个点；setTarget 给出动画的终点，update 按进度移动，finish 到达终点。
 */
public class PointValue {

    private float x;
    private float y;
    private float originX;
    private float originY;
    private float diffX;
    private float diffY;

    public PointValue() {
    }

    public PointValue(float x, float y) {
        set(x, y);
    }

    public PointValue set(float x, float y) {
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.diffX = 0;
        this.diffY = 0;
        return this;
    }

    public PointValue setTarget(float targetX, float targetY) {
        set(x, y);
        this.diffX = targetX - originX;
        this.diffY = targetY - originY;
        return this;
    }

    public void update(float scale) {
        // Example: origin 10 and target 30 give diffX 20, so scale 0.5 gives x = 10 + 20 * 0.5 =
        // 20.
        x = originX + diffX * scale;
        y = originY + diffY * scale;
    }

    public void finish() {
        set(originX + diffX, originY + diffY);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
