/*
 * Shows a non-cancellable loading dialog whose image plays a frame animation next to a message,
 * starting the animation when shown and stopping it on cancel.
 */
package com.dallavan.hcn.pub.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

/**
 * 加载中对话框：逐帧动画加提示文字
 */
public class CustomProgressDialog extends Dialog {
    private ImageView loadingImage;

    /**
     * animRes must be an animation-list drawable, because show and cancel cast the image's
     * background to AnimationDrawable.
     */
    public CustomProgressDialog(Context context, int theme, String message, int animRes) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingImage.setBackgroundResource(animRes);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(message);
    }

    @Override
    public void show() {
        // The dialog is shown before the animation is started.
        super.show();
        ((AnimationDrawable) loadingImage.getBackground()).start();
    }

    @Override
    public void cancel() {
        ((AnimationDrawable) loadingImage.getBackground()).stop();
        super.cancel();
    }
}
