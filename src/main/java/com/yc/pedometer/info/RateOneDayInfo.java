/*
 * Immutable one-day heart-rate summary. The constructor fixes all five values, and only the
 * average and the latest reading have getters.
 */
package com.yc.pedometer.info;

/**
 * 一天的心率：日期 yyyyMMdd，平均，最高，最低，最近一次的心率
 */
public class RateOneDayInfo {
	private final String calendar;
	private final int verageRate;
	private final int highestRate;
	private final int lowestRate;
	private final int rate;

	/**
	 * No range or order check is made, so a lowest value above the highest is kept as given.
	 */
	public RateOneDayInfo(String calendar, int verageRate, int highestRate, int lowestRate, int rate) {
		this.calendar = calendar;
		this.verageRate = verageRate;
		this.highestRate = highestRate;
		this.lowestRate = lowestRate;
		this.rate = rate;
	}

	public int getVerageRate() {
		return verageRate;
	}

	public int getRate() {
		return rate;
	}
}
