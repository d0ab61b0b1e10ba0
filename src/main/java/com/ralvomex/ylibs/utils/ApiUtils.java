/*
 * Answers whether the device runs at least a given Android release, and checks the build's display
 * string and maker against ROM names. It also sets the status bar text style.
 */
package com.ralvomex.ylibs.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Android version and ROM checks, and the status bar's text colour.
 */
public class ApiUtils {

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLolinpop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isMeizuFlymeOS() {
        // The display string is lowercased first, so the match ignores case.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isXiaomiMIUIOS() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Dark status bar text and icons for light title bars (Android 6 and later).
     */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        // The light status bar flag exists only from API 23, so older versions return without
        // change.
        if (!isMarshmallow()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light status bar bit, keeping the others as
        // they were.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
