package com.yc.pedometer.sdk;

/**
 * 心率数据：心率值，类型 1 同步的历史心率，2 实时测量
 */
public interface RateChangeListener {
	/**
	 * Type 1 comes from history packets (B3), type 2 from live packets (B4). rate is one unsigned
	 * byte, 0 to 255.
	 */
	void onRateChange(int rate, int type);
}
