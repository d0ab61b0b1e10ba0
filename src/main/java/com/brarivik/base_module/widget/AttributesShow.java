/*
 * Three constants whose ordinals run 0 to 2 in the order TOP, CENTER, BOTTOM.
 */
package com.brarivik.base_module.widget;

/**
 * 弹框显示位置
 */
public enum AttributesShow {
    TOP, CENTER, BOTTOM
}
