/*
 * Converts dp to rounded pixels (3 dp at density 1.5 gives 5) and reads the screen width in
 * pixels.
 */
package com.ralvomex.xlibs.utils;

import android.content.Context;

/**
 * View size helpers.
 */
public class ViewUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
