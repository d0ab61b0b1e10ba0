/*
 * ImageView that keeps the picture's aspect ratio: adjustViewBounds lets the view's size follow
 * the drawable, and FIT_CENTER scales the image whole inside it.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 占满宽度、高度随图片比例的图（院内导航图）
 */
public class AdjustImageView extends ImageView {

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
