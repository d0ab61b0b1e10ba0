package com.app.tanklib.time;

import android.view.View;

/**
 * Holder of a date picker view; screenheight sizes its wheels, hasSelectTime adds hour and minute.
 */
public class WheelMain {

	/**
	 * Public, and 0 until a caller assigns it; the constructor leaves it unset.
	 */
	public int screenheight;
	private final View view;
	private final boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}
}
