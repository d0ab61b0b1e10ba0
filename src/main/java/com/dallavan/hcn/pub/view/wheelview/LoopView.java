/*
 * Adapts NumberPicker into a text wheel: setItems maps positions 0..n-1 to the shown strings, and
 * setListener reports the newly selected position.
 */
package com.dallavan.hcn.pub.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择器：显示一列文字，滚动选中其中一项
 */
public class LoopView extends NumberPicker {

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Blocks focus on the inner edit field, so the wheel cannot be typed into.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setItems(List<String> items) {
		// Displayed values are cleared before the range changes, because NumberPicker rejects a
		// range wider than its current displayed array.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, items.size() - 1));
		setDisplayedValues(items.toArray(new String[0]));
	}

	public void setCurrentPosition(int position) {
		setValue(position);
	}

	/** 行距：每项上下各留 scale 倍的间隔 */
	public void setScale(int scale) {
		// The spacing is scale × 4 dp converted to pixels; for example, scale 2 on a density-3
		// screen gives 24 px above and below.
		int space = (int) (scale * 4 * getResources().getDisplayMetrics().density);
		setPadding(getPaddingLeft(), space, getPaddingRight(), space);
	}

	public void setNotLoop() {
		setWrapSelectorWheel(false);
	}

	public void setListener(final OnItemSelectedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onItemSelected(newVal);
			}
		});
	}
}
