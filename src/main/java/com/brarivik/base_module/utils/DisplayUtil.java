/*
 * Scales a design value by screen width as value × widthPixels ÷ SDKUtils.SizeInDp, e.g. 10 at
 * 1080 px over 360 gives 30.
 */
package com.brarivik.base_module.utils;

import android.content.Context;

import com.brarivik.base_module.SDKUtils;

/**
 * 按设计宽度（SDKUtils.SizeInDp）换算为屏幕像素
 */
public class DisplayUtil {

	public static float getScaleValue(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().widthPixels / SDKUtils.SizeInDp;
	}
}
