/*
 * Callback carrying the index of the newly selected wheel item; LoopView passes the picker's new
 * value.
 */
package com.dallavan.hcn.pub.view.wheelview;

/**
 * 滚轮选中项改变
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
