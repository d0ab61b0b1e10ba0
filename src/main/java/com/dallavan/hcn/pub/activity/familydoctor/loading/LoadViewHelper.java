/*
 * Swaps a content view in place for a loading, empty or error view by taking over the slot the
 * content held in its parent. The parent, child index and layout params are captured once in the
 * constructor. The content must therefore already be attached at that point, and its index must
 * not change before a swap. One TextView is reused for all the text states.
 */
package com.dallavan.hcn.pub.activity.familydoctor.loading;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 在一块区域上切换显示：内容、加载中、空、出错（点击重试）
 */
public class LoadViewHelper {
	private final View content;
	private final ViewGroup parent;
	private final int index;
	private final ViewGroup.LayoutParams params;
	private View current;
	private TextView stateView;
	private View.OnClickListener onClickListener;

	public LoadViewHelper(View content) {
		this.content = content;
		this.parent = (ViewGroup) content.getParent();
		this.index = parent == null ? 0 : parent.indexOfChild(content);
		this.params = content.getLayoutParams();
		this.current = content;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private void show(View view) {
		// With no parent nothing is swapped, and showing the view that is already in place does
		// nothing.
		if (parent == null || view == current) {
			return;
		}
		parent.removeViewAt(index);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		parent.addView(view, index, params);
		current = view;
	}

	private void showState(String text, boolean clickable) {
		if (stateView == null) {
			stateView = new TextView(content.getContext());
			stateView.setGravity(Gravity.CENTER);
		}
		stateView.setText(text);
		// Only the empty and error texts get the retry listener; the loading text clears it.
		stateView.setOnClickListener(clickable ? onClickListener : null);
		show(stateView);
	}

	public void showLoading() {
		showState("加载中...", false);
	}

	public void showEmpty() {
		showState("暂无数据", true);
	}

	public void showEmpty(View view) {
		show(view);
	}

	public void showError(String msg) {
		showState(msg, true);
	}

	public void restore() {
		show(content);
	}
}
