/*
 * LinearLayout with only the two-argument constructor used by layout inflation; it adds no
 * behaviour of its own.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 随软键盘调整大小的 LinearLayout（登录、注册页的内容区）
 */
public class AdjustSizeLinearLayout extends LinearLayout {

    public AdjustSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
