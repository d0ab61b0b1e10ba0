/*
 * Immutable one-day step record; the constructor stores date, steps, distance and calories as
 * given, without checks.
 */
package com.yc.pedometer.info;

/**
 * 一天的计步：日期 yyyyMMdd，步数，距离(km)，卡路里(kcal)
 */
public class StepInfo {
	private final String date;
	private final int step;
	private final float distance;
	private final int calories;

	public StepInfo(String date, int step, float distance, int calories) {
		this.date = date;
		this.step = step;
		this.distance = distance;
		this.calories = calories;
	}

	public String getDate() {
		return date;
	}

	public int getStep() {
		return step;
	}

	public float getDistance() {
		return distance;
	}

	public int getCalories() {
		return calories;
	}
}
