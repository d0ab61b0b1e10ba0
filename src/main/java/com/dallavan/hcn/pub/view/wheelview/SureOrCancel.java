/*
 * Callback pair for a wheel choice: sure carries the chosen index, cancel carries nothing.
 */
package com.dallavan.hcn.pub.view.wheelview;

/**
 * 滚轮选择的结果：sure 给出选中的数值
 */
public interface SureOrCancel {
	void sure(int index);

	void cancel();
}
