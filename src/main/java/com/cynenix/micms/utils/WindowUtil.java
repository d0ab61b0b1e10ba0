/*
 * Converts display metrics to ECG grid units: the grid count reads the passed context's metrics,
 * while the text scale uses metrics captured in the constructor.
 */
package com.cynenix.micms.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算：心电网格一小格为1毫米
 */
public class WindowUtil {

    private DisplayMetrics mMetrics;

    public WindowUtil(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度上的小格（毫米）数
     */
    public int getSmallGridNum(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in inches times 25.4 gives millimetres; example: 1080 px at 432 dpi is 2.5 in,
        // 63.5 mm, rounding to 64.
        return Math.max(1, Math.round(metrics.widthPixels / metrics.xdpi * 25.4f));
    }

    /**
     * 文字的缩放比例
     */
    public float caculateScale() {
        return mMetrics.scaledDensity;
    }
}
