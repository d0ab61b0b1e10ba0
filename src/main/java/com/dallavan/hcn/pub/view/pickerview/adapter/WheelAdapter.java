package com.dallavan.hcn.pub.view.pickerview.adapter;

/**
 * The wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public interface WheelAdapter<T> {
	/**
	 * 获得数组中要显示的item
	 * 
	 * @param index
	 * @return
	 */
	T getItem(int index);

	/**
	 * 获得条目的数量
	 * 
	 * @return
	 */
	int getItemsCount();

	/**
	 * 获得条目的index
	 * 
	 * @param item
	 * @return
	 */
	int indexOf(T item);
}
