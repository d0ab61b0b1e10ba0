/*
 * Immutable one-day step summary split into running and walking parts. The constructor stores all
 * twelve values as given, and each has a plain getter.
 */
package com.yc.pedometer.info;

/**
 * 一天的计步，分跑步和走路：步数，距离(km)，卡路里(kcal)，时长(分钟)；日期 yyyyMMdd
 */
public class StepOneDayAllInfo {
	private final String calendar;
	private final int step;
	private final float distance;
	private final int calories;
	private final int runSteps;
	private final float runDistance;
	private final int runCalories;
	private final int runDurationTime;
	private final int walkSteps;
	private final float walkDistance;
	private final int walkCalories;
	private final int walkDurationTime;

	/**
	 * No check ties the parts to the totals. When DataProcessing builds one, walk steps and
	 * calories are the totals minus the run parts, and both distances use the same run share, so
	 * the parts add back up to float rounding. For example, 10000 steps with 2500 run gives a
	 * share of 0.25, and 8.0 km splits into 2.0 run and 6.0 walk.
	 */
	public StepOneDayAllInfo(String calendar, int step, float distance, int calories, int runSteps, float runDistance,
			int runCalories, int runDurationTime, int walkSteps, float walkDistance, int walkCalories, int walkDurationTime) {
		this.calendar = calendar;
		this.step = step;
		this.distance = distance;
		this.calories = calories;
		this.runSteps = runSteps;
		this.runDistance = runDistance;
		this.runCalories = runCalories;
		this.runDurationTime = runDurationTime;
		this.walkSteps = walkSteps;
		this.walkDistance = walkDistance;
		this.walkCalories = walkCalories;
		this.walkDurationTime = walkDurationTime;
	}

	public String getCalendar() {
		return calendar;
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

	public int getRunSteps() {
		return runSteps;
	}

	public float getRunDistance() {
		return runDistance;
	}

	public int getRunCalories() {
		return runCalories;
	}

	public int getRunDurationTime() {
		return runDurationTime;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public int getWalkCalories() {
		return walkCalories;
	}

	public int getWalkDurationTime() {
		return walkDurationTime;
	}
}
