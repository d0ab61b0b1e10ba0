/*
 * Supplies the text a picker displays for one data item.
 */
package com.dallavan.hcn.pub.view.pickerview.model;

/**
 *  选项选择器，条件选择器，自定义滚轮样式时用到
 */
public interface IPickerViewData {
    String getPickerViewText();
}
