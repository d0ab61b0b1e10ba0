package com.ralvomex.ylibs.utils;

import android.content.Context;

/**
 * View size helpers.
 */
public class ViewUtil {

    /**
     * Height of the system status bar in pixels (0 when the system does not say).
     */
    public static int getStateBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension, which gives the 0 result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
