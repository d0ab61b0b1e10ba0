/*
 * Builds every list row from one layout resource and leaves subclasses to fill each row through
 * convert.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.view.ViewGroup;

/**
 * 单一布局的列表适配器：子类在 convert 里填写每一项
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected final int mLayoutId;

    public CommonAdapter(int layoutId) {
        this.mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here, so every row inflates mLayoutId.
        return ViewHolder.createViewHolder(parent.getContext(), parent, mLayoutId);
    }
}
