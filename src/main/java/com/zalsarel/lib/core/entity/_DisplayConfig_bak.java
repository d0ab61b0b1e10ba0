/*
 * Keeps display settings with the same defaults, option arrays, weather pattern rule and
 * power-save encoding as DisplayConfig. It has no daylight-saving fields, no server index and no
 * lastRetrieveTime. Public fields and setter-backed private fields hold the values, and
 * getWeatherPttern, getPowerStart and getPowerEnd derive the encoded forms from them.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class _DisplayConfig_bak implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String COLUMN_SCALE_MAC_ADDRESS = "scaleMacAddress";

	// allowed option values
	public static final String[] CONFIG_OPTION_TIME_FORMAT = { "12", "24" };
	/**
	 * Each array pairs a default with its alternative; the field defaults below (KG, C, 24, W)
	 * each match one entry.
	 */
	public static final String[] CONFIG_OPTION_TEMPRETURE_UNIT = { "C", "F" };
	public static final String[] CONFIG_OPTION_WEIGHT_UNIT = { "KG", "LB" };
	public static final String[] CONFIG_OPTION_BACKGROUND_THEME = { "W", "B" };

	/**
	 * The public fields are read and written directly; only the private fields below go through
	 * setters.
	 */
	public String cityId = "2";
	public String weightUnit = "KG";
	public String tempUnit = "C";
	public String timeFormat = "24";
	public String timeZone = "480";
	/**
	 * getWeatherPttern unboxes these, so a null in either one makes it throw NullPointerException.
	 */
	public Boolean showInner = true;
	public Boolean showOutter = false;
	public Boolean enableBackgroundColor = false;

	private int timeSyncFreq = 7;
	/**
	 * baseTime has no initializer and starts at 0.
	 */
	private int baseTime;
	private int outdoorFreq = 60;
	private int indoorFreq = 5;
	private String backgroundColor = "W"; // White
	/**
	 * These are minute totals that toShortBytes later splits into a minute byte and an hour byte.
	 */
	private int savePowerStart = 60;
	private int savePowerEnd = 60;

	// first background retrieve the delta minutes count
	private long lastlastRetrieveTime;

	private String scaleMacAddress;

	public void setTimeSyncFreq(int timeSyncFreq) {
		this.timeSyncFreq = timeSyncFreq;
	}

	public void setBaseTime(int baseTime) {
		this.baseTime = baseTime;
	}

	public void setOutdoorFreq(int outdoorFreq) {
		this.outdoorFreq = outdoorFreq;
	}

	public void setIndoorFreq(int indoorFreq) {
		this.indoorFreq = indoorFreq;
	}

	public void setScaleMacAddress(String scaleMacAddress) {
		this.scaleMacAddress = scaleMacAddress;
	}

	public void setLastlastRetrieveTime(long lastlastRetrieveTime) {
		this.lastlastRetrieveTime = lastlastRetrieveTime;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setSavePowerStart(int savePowerStart) {
		this.savePowerStart = savePowerStart;
	}

	public void setSavePowerEnd(int savePowerEnd) {
		this.savePowerEnd = savePowerEnd;
	}

	public String getCityId() {
		return cityId;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public String getTempUnit() {
		return tempUnit;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public Boolean getShowInner() {
		return showInner;
	}

	public Boolean getShowOutter() {
		return showOutter;
	}

	public Boolean getEnableBackgroundColor() {
		return enableBackgroundColor;
	}

	public int getTimeSyncFreq() {
		return timeSyncFreq;
	}

	public int getBaseTime() {
		return baseTime;
	}

	public int getOutdoorFreq() {
		return outdoorFreq;
	}

	public int getIndoorFreq() {

		return indoorFreq;
	}

	public String getScaleMacAddress() {
		return scaleMacAddress;
	}

	public long getLastlastRetrieveTime() {
		return lastlastRetrieveTime;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The combined case is tested first; otherwise the inner-only branch would return "1" when
	 * both are true.
	 */
	public String getWeatherPttern() {
		if (this.showInner && this.showOutter) {
			return "2"; // 全部同时显示
		}
		if (this.showInner) {
			return "1"; // 只显示室内数据
		}

		if (this.showOutter) {
			return "3"; // 只显示室外温度
		}

		return "1"; // 缺省值
	}

	public byte[] getPowerStart() {
		return toShortBytes(savePowerStart);
	}

	public byte[] getPowerEnd() {
		return toShortBytes(savePowerEnd);
	}

	/**
	 * Uses integer hour division: 125 minutes gives hour 2 and minute 5, returned as {5, 2}, with
	 * the minute byte first.
	 */
	private static byte[] toShortBytes(int sum) {
		int hour = (int) TimeUnit.MINUTES.toHours(sum);
		int minute = sum - (hour * 60);

		byte[] bytes = new byte[2];
		bytes[0] = (byte) minute;
		bytes[1] = (byte) hour;
		return bytes;
	}
}
