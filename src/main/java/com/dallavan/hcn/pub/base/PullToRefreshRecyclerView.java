/*
 * Wraps a vertical RecyclerView for pull-to-refresh and shows an empty-state view next to it,
 * inside this widget's parent.
 */
package com.dallavan.hcn.pub.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的 RecyclerView；没有数据时显示 setEmptyView 给出的 View
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    private View emptyView;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout manager is set here, so every instance lists rows vertically with no further
        // setup.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    /**
     * 列表为空时显示的 View（null 表示不显示）
     */
    public void setEmptyView(View view) {
        // The empty view goes into this widget's parent, not into the widget itself, and uses
        // FrameLayout match-parent params to fill that area.
        ViewGroup parent = (ViewGroup) getParent();
        // Any earlier empty view is detached first, so only one view set through here is attached
        // at a time, and passing null just removes it.
        if (emptyView != null && emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyView = view;
        // If there is no parent yet, the view is remembered but not attached.
        if (view == null || parent == null) {
            return;
        }
        // The new view is detached from any old parent first, because addView fails for a view
        // that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        // The view is attached only while the adapter is missing or empty; when rows exist it is
        // stored but not shown.
        if (adapter == null || adapter.getItemCount() == 0) {
            parent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
