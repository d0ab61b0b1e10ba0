package com.app.tanklib.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Height of the screen an activity is shown on, in pixels.
 */
public class ScreenInfo {

	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The height is read once, here, so it does not follow later rotation or resizing.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
