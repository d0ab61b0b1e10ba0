/*
 * Adapts MultiItemTypeAdapter to a single layout: the constructor registers one delegate that
 * accepts every item and forwards binding to the subclass's convert.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import java.util.List;

/**
 * 单一布局的列表适配器：子类在 convert 里填写每一项
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(final int layoutId, List<T> datas) {
        super(datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public boolean isForViewType(T item, int position) {
                // This first delegate matches every item, so getItemViewType always returns 0 and
                // any delegate added later is never chosen.
                return true;
            }

            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(MedRemindViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(MedRemindViewHolder holder, T t, int position);
}
