package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (not served by a registry): a line saying
 * the layout is loading more.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final TextView mTitleText;
    private float mDrawableSize;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mTitleText = new TextView(context);
        mTitleText.setText("上拉加载更多");
        addView(mTitleText);
    }

    /** Size (dp) of the arrow and progress drawables beside the text. */
    public ClassicsFooter setDrawableSize(float size) {
        // Only stored, unlike the library, which resizes its arrow and progress drawables.
        mDrawableSize = size;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mTitleText.setText("正在加载...");
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mTitleText.setText(success ? "加载完成" : "加载失败");
        return 0;
    }
}
