/*
 * Static window helpers: status bar height from the framework dimension, an edge-to-edge
 * transparent status bar, switching the light-status-bar flag, and a check for a usable system
 * WebView. Each flag change reads the decor view's current flags and changes one bit, so the other
 * flags stay as they were.
 */
package com.brisavan.basewebview.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

/**
 * 界面工具类：状态栏、webview可用性
 */
public class MiaoUtil {

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent, which gives a height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTransparent(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clearing translucency and turning on bar-background drawing lets the transparent colour
        // set next take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 浅色状态栏（深色图标文字）
     */
    public static void setLightMode(Activity activity) {
        // The light-status-bar flag exists from API 23, so older versions and null activities are
        // left unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 深色状态栏（浅色图标文字）
     */
    public static void setDarkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Clears only that bit, which undoes setLightMode.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 系统webview是否可用（没有webview组件的设备上取CookieManager会抛异常）
     */
    public static boolean webViewIsInit() {
        try {
            // Any Throwable, errors included, gives false.
            return CookieManager.getInstance() != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
