/*
 * Watches global layout changes on a window's decor view to find when the soft keyboard opens or
 * closes, and calls the scale animation on the logo at each change. Call softkeyboardIsShow once;
 * each call adds another listener.
 */
package com.dallavan.hcn.pub.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：弹出时缩小 logo，收起时还原
 */
public class SoftkeyboardIsShow {
    private final ScaleAnimation scaleAnimation;
    private final View decorView;
    private final View logo;
    /**
     * Tracks the last state that was animated, so that repeated layout passes with no change do
     * not flip the animation.
     */
    private boolean keyboardShown;

    public SoftkeyboardIsShow(Activity activity, ScaleAnimation scaleAnimation, View decorView, View logo) {
        this.scaleAnimation = scaleAnimation;
        this.decorView = decorView;
        this.logo = logo;
    }

    public void softkeyboardIsShow() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = decorView.getRootView().getHeight();
                // 可见区域少于屏幕的四分之三时认为键盘弹出
                boolean shown = screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
                // Without an animation the state is not recorded either, so nothing happens.
                if (shown != keyboardShown && scaleAnimation != null) {
                    keyboardShown = shown;
                    scaleAnimation.startAnimation(logo);
                }
            }
        });
    }
}
