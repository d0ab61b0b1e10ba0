/*
 * NestedScrollView with only the layout-inflation constructor; it adds no scrolling behaviour of
 * its own.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 可监听滚动的 NestedScrollView（标题栏随滚动渐显的页面）
 */
public class MallNestedScrollView extends NestedScrollView {

    public MallNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
