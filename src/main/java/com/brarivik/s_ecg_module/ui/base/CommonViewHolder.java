/*
 * Adapter view holder whose only change is that setText turns a null value into an empty string
 * before the base holder sets it.
 */
package com.brarivik.s_ecg_module.ui.base;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class CommonViewHolder extends BaseViewHolder {
    public CommonViewHolder(View view) {
        super(view);
    }

    @Override
    public BaseViewHolder setText(int viewId, CharSequence value) {
        //过滤null的情况
        return super.setText(viewId, value == null ? "" : value);
    }
}
