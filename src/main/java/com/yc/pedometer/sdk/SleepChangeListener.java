/*
 * DataProcessing calls this on the B2 end marker, after the segment packets before it have been
 * saved.
 */
package com.yc.pedometer.sdk;

/**
 * 睡眠数据同步完成（已存库）
 */
public interface SleepChangeListener {
	void onSleepChange();
}
