package com.dallavan.hcn.pub.activity.familydoctor.loading;

import android.content.Context;
import android.view.View;

/**
 * 改变视图的状态接口（加载中、重试）
 *
 */
public interface IVaryViewHelper {
	/**
	 * The current showing Layout.
	 * 
	 * @return
	 */
	public abstract View getCurrentLayout();

	/**
	 * Inflate layout.
	 * 
	 * @param layoutId
	 * @return
	 */
	public abstract View inflate(int layoutId);

	/**
	 * Show the custom layout
	 * 
	 * @param layoutId
	 */
	public abstract void showLayout(int layoutId);

	/**
	 * Show the custom layout
	 * 
	 * @param view
	 */
	public abstract void showLayout(View view);

	/**
	 * Restore the origin content view.
	 */
	public abstract void restoreView();

	/**
	 * Get current context.
	 * 
	 * @return
	 */
	public abstract Context getContext();

	/**
	 * Get current view.
	 * 
	 * @return
	 */
	public abstract View getView();

}
