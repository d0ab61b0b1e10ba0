/*
 * Single-method callback invoked with an arbitrary object on dismissal.
 */
package com.dallavan.hcn.pub.view.pickerview.listener;

/**
 * Listener 为OptionsPickerView 、TimePickerView关闭时设置延迟接口
 *
 */
public interface OnDismissListener {
        public void onDismiss(Object o);
    }
