/*
 * Makes an Activity's status bar translucent and tints it with a color resource through
 * SystemBarTintManager, and shows or hides the soft keyboard for an EditText through
 * InputMethodManager. Each tint method runs only on Android 4.4 or later. Each one first sets the
 * translucent flag with setTranslucentStatus, then enables tinting and applies a resource id. The
 * keyboard methods return quietly when the EditText or Context is null.
 */
package com.dallavan.hcn.pub.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dallavan.hcn.pub.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class WindowUtil {
    /**
     * 沉浸状态栏
     */
    public static void setImmerse(Activity context, boolean immerse,
                                  int titleBgColor) {
        if (immerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 当Android版本为4.4及以上时才支持此特性
            setTranslucentStatus(context, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            tintManager.setStatusBarTintEnabled(true);
            // The value -1 means no color was given, so the bar falls back to
            // R.color.actionbar_bg; titleBgColor is a resource id, not an ARGB value.
            if (titleBgColor != -1) {
                tintManager.setStatusBarTintResource(titleBgColor);
            } else {
                tintManager.setStatusBarTintResource(R.color.actionbar_bg);
            }
        }
    }

    public static void setImmerse(Activity context, boolean immerse) {
        if (immerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 当Android版本为4.4及以上时才支持此特性
            setTranslucentStatus(context, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        }
    }

    /**
     * 设置状态栏背景色
     */
    public static void setTitlecColor(Activity context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 当Android版本为4.4及以上时才支持此特性
            setTranslucentStatus(context, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            tintManager.setStatusBarTintEnabled(true);
            // The color argument is read as a resource id, not as a raw color.
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * API 19 is KITKAT, the same level every caller checks before calling this method.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity context, boolean on) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and keeps the other window flags; the else
            // branch clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The flags changed on winParams take effect only once the attributes are set back on the
        // window.
        win.setAttributes(winParams);
    }

    /**
     * 显示软件盘
     */
    public static void showSoftKeyboard(EditText edit, Context context) {
        if (edit == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    public static void hideSoftKeyboard(EditText edit, Context context) {
        if (edit == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token names the window whose keyboard is hidden, and 0 requests no
        // extra hide options.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
