/*
 * Holds an hour and a minute, with getters only.
 */
package com.zalvelio.sportwatch.ble.action.bpm.entity;

/**
 * 一天中的一个时刻
 */
public class TimeRange {
	private int hour;
	private int min;

	public int getHour() {
		return hour;
	}

	public int getMin() {
		return min;
	}
}
