package com.ralvomex.ylibs.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the display's density.
 */
public class DensityUtil {

    /**
     * Adding 0.5 rounds non-negative results to the nearest pixel: 3 dp at density 1.5 gives 5 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
