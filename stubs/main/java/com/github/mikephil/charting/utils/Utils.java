package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Stand-in for MPAndroidChart 3.x's Utils (not served by Maven Central): dp to pixels.
 */
public class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
