/*
 * Immutable record of one night's sleep, with totals and counts plus three per-segment arrays. All
 * values are set once in the constructor and returned by plain getters.
 */
package com.yc.pedometer.info;

/**
 * 一晚的睡眠（按醒来的日期）：深睡、浅睡、总时长(分钟)，清醒次数，入睡和醒来的时间(当天0点起的分钟)，
 * 每一段的状态(1浅睡 2深睡 3清醒)、时长(分钟)、开始时间点(分钟)
 */
public class SleepTimeInfo {
	private final int deepTime;
	private final int lightTime;
	private final int awakeCount;
	private final int sleepTotalTime;
	private final int beginTime;
	private final int endTime;
	/**
	 * The three arrays are stored and returned as the same objects the caller passed, so later
	 * writes to them by either side show through. Nothing checks that their lengths match or that
	 * the segment durations add up to the totals.
	 */
	private final int[] sleepStatueArray;
	private final int[] durationTimeArray;
	private final int[] timePointArray;

	public SleepTimeInfo(int deepTime, int lightTime, int awakeCount, int sleepTotalTime, int beginTime, int endTime,
			int[] sleepStatueArray, int[] durationTimeArray, int[] timePointArray) {
		this.deepTime = deepTime;
		this.lightTime = lightTime;
		this.awakeCount = awakeCount;
		this.sleepTotalTime = sleepTotalTime;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.sleepStatueArray = sleepStatueArray;
		this.durationTimeArray = durationTimeArray;
		this.timePointArray = timePointArray;
	}

	public int getDeepTime() {
		return deepTime;
	}

	public int getLightTime() {
		return lightTime;
	}

	public int getAwakeCount() {
		return awakeCount;
	}

	public int getSleepTotalTime() {
		return sleepTotalTime;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int[] getSleepStatueArray() {
		return sleepStatueArray;
	}

	public int[] getDurationTimeArray() {
		return durationTimeArray;
	}

	public int[] getTimePointArray() {
		return timePointArray;
	}
}
