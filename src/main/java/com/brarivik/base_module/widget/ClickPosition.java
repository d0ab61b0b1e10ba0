/*
 * Argument passed to ButtonClickListener.click to identify which of three buttons fired.
 */
package com.brarivik.base_module.widget;

/**
 * 弹框按钮位置
 */
public enum ClickPosition {
    LEFT, RIGHT, CENTER
}
