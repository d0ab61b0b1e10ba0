/*
 * Wraps another RecyclerView adapter and, once a footer view is set, appends that view as one
 * extra last row. Every position below the inner count is passed to the inner adapter unchanged.
 * Binding the footer row is the signal to ask the listener for the next page.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 给列表加上底部的加载更多：显示到最后一项时请求下一页
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use this view type, or its rows would be built as the footer.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 1;

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final RecyclerView.Adapter inner;
    private View loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.inner = adapter;
    }

    public LoadMoreWrapper setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        return this;
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        return this;
    }

    private boolean isLoadMore(int position) {
        // With 10 inner items and a footer set, only position 10 is the footer.
        return loadMoreView != null && position >= inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMore(position) ? TYPE_LOAD_MORE : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // Every footer holder wraps the same loadMoreView instance.
            return new ViewHolder(parent.getContext(), loadMoreView);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMore(position)) {
            // The request fires on each bind of the footer and is skipped while the inner list is
            // empty.
            if (onLoadMoreListener != null && inner.getItemCount() > 0) {
                onLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (loadMoreView != null ? 1 : 0);
    }
}
