/*
 * Holds one reply of live activity data: a status, step, calorie and distance totals, the current
 * heart rate, and a series of heart rate values with an interval in seconds, all as public int
 * fields.
 */
package com.solmeza.multi.entity;

import java.util.Arrays;

public class SwitchDataAppIngReply {
	public int status;
	public int step;
	public int calories;
	public int distance;
	public int cur_hr_value;
	public int interval_second;
	public int hr_value_serial;
	public int[] hr_value;
	
	public SwitchDataAppIngReply() {
	}
	
/**
 * Arguments follow field declaration order. The hr_value array reference is stored as given, so
 * later changes to the caller's array show through this object.
 */
public SwitchDataAppIngReply(int status, int step, int calories, int distance, int cur_hr_value,
			int interval_second, int hr_value_serial, int[] hr_value) {
		super();
		this.status = status;
		this.step = step;
		this.calories = calories;
		this.distance = distance;
		this.cur_hr_value = cur_hr_value;
		this.interval_second = interval_second;
		this.hr_value_serial = hr_value_serial;
		this.hr_value = hr_value;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * The getter and setter names spell calories as calores, but they read and write the calories
	 * field; toString also labels it calores.
	 */
	public int getCalores() {
		return calories;
	}

	public void setCalores(int calores) {
		this.calories = calores;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getCur_hr_value() {
		return cur_hr_value;
	}

	public void setCur_hr_value(int cur_hr_value) {
		this.cur_hr_value = cur_hr_value;
	}

	public int getInterval_second() {
		return interval_second;
	}

	public void setInterval_second(int interval_second) {
		this.interval_second = interval_second;
	}

	public int getHr_value_serial() {
		return hr_value_serial;
	}

	public void setHr_value_serial(int hr_value_serial) {
		this.hr_value_serial = hr_value_serial;
	}

	/**
	 * Returns the stored array itself, so writing into the result changes this object's data.
	 */
	public int[] getHr_value() {
		return hr_value;
	}

	public void setHr_value(int[] hr_value) {
		this.hr_value = hr_value;
	}

	/**
	 * Arrays.toString prints the heart rate values element by element, or "null" when hr_value was
	 * never set.
	 */
	@Override
	public String toString() {
		return "SwitchDataAppIngReply [status=" + status + ", step=" + step + ", calores=" + calories + ", distance="
				+ distance + ", cur_hr_value=" + cur_hr_value + ", interval_second=" + interval_second
				+ ", hr_value_serial=" + hr_value_serial + ", hr_value=" + Arrays.toString(hr_value) + "]";
	}
}
