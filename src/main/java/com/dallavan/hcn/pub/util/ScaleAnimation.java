/*
 * Scales a view between its normal size and 1/scale of it, around a pivot at the bottom-centre of
 * a box of the size given to the constructor. Each call to startAnimation flips the state, so
 * calls must come in pairs for the view to return to normal size.
 */
package com.dallavan.hcn.pub.util;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * 缩放动画：每次调用在原大小与缩小 scale 倍之间切换（以视图底边中点为中心）
 */
public class ScaleAnimation {
    private final float scale;
    private final int height;
    private final int width;
    private final Interpolator interpolator;
    private final int duration;
    /**
     * False at the start, so the first call shrinks the view.
     */
    private boolean scaled;

    public ScaleAnimation(float scale, int height, int width, Interpolator interpolator, int duration) {
        this.scale = scale;
        this.height = height;
        this.width = width;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public void startAnimation(View view) {
        scaled = !scaled;
        // Example: with scale 2, odd calls go to 0.5 and even calls back to 1.
        float to = scaled ? 1f / scale : 1f;
        view.setPivotX(width / 2f);
        view.setPivotY(height);
        view.animate().scaleX(to).scaleY(to).setInterpolator(interpolator).setDuration(duration).start();
    }
}
