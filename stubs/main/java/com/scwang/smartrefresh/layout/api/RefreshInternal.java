package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshInternal (not served by a registry): a header or
 * footer view, told when its refresh or load starts and ends.
 */
public interface RefreshInternal {

    View getView();

    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    int onFinish(RefreshLayout refreshLayout, boolean success);
}
