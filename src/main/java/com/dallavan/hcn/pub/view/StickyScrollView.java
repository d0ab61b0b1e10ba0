/*
 * ScrollView that passes each new vertical scroll position to one OnScrollListener, so that, for
 * example, a title bar can fade with the scroll.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动位置告诉监听者的 ScrollView（我的页标题栏随滚动渐显）
 */
public class StickyScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new vertical offset in pixels is passed on; the horizontal and old values
            // are dropped. Setting a null listener stops the callbacks.
            onScrollListener.onScroll(t);
        }
    }
}
