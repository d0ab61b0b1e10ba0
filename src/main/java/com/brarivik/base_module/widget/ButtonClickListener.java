/*
 * One callback serves every button; the ClickPosition argument tells them apart.
 */
package com.brarivik.base_module.widget;

/**
 * 弹框按钮点击
 */
public interface ButtonClickListener {
    void click(ClickPosition position);
}
