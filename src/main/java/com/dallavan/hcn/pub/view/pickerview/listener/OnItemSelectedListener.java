/*
 * Single-method callback receiving the index of a selected item.
 */
package com.dallavan.hcn.pub.view.pickerview.listener;

/**
 * WheelView 滚动监听
 * 
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
