/*
 * DataProcessing calls this only for a step packet dated today, after saving it.
 */
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.StepOneDayAllInfo;

/**
 * 当天计步数据变化
 */
public interface StepChangeListener {
	void onStepChange(StepOneDayAllInfo info);
}
