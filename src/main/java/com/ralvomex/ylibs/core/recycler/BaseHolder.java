package com.ralvomex.ylibs.core.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a BaseAdapter.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * itemView must not be null; RecyclerView.ViewHolder rejects a null view.
     */
    public BaseHolder(View itemView) {
        super(itemView);
    }
}
