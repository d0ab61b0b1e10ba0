/*
 * Contract for one row type in a multi-type list: it matches items, supplies a layout and binds
 * the data.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

/**
 *  效果的代理
 *
 */
public interface ItemViewDelegate<T> {

    boolean isForViewType(T item, int position);

    int getItemViewLayoutId();

    void convert(MedRemindViewHolder holder, T t, int position);

}
