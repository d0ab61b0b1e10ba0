/*
 * Holds display settings (units, clock format, time zone, which weather data to show, refresh
 * intervals, a power-save window, a daylight-saving period and a server index), plus a scale MAC
 * address and two retrieve timestamps. Public fields and setter-backed private fields start with
 * defaults. DisplayConfigResponse reads everything through the getters and packs it into a byte
 * payload. Some getters return encoded forms instead of the stored values: byte-narrowed ints, a
 * weather pattern code, and minute counts split into two bytes.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class DisplayConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The text equals the name of the scaleMacAddress field below.
	 */
	public static final String COLUMN_SCALE_MAC_ADDRESS = "scaleMacAddress";

	// allowed option values
	public static final String[] CONFIG_OPTION_TIME_FORMAT = { "12", "24" };
	/**
	 * DisplayConfigResponse compares against fixed positions in these arrays: index 1 for weight,
	 * temperature and theme, and index 0 for time format. Reordering entries changes which flag
	 * bits it sends.
	 */
	public static final String[] CONFIG_OPTION_TEMPRETURE_UNIT = { "C", "F" };
	public static final String[] CONFIG_OPTION_WEIGHT_UNIT = { "KG", "LB" };
	public static final String[] CONFIG_OPTION_BACKGROUND_THEME = { "W", "B" };

	/**
	 * cityId and timeZone hold decimal numbers as text. DisplayConfigResponse parses them with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException there.
	 */
	public String cityId = "2";
	public String weightUnit = "KG";
	public String tempUnit = "C";
	public String timeFormat = "24";
	public String timeZone = "480";
	/**
	 * These are boxed Booleans that getWeatherPttern unboxes, so setting either one to null makes
	 * it throw NullPointerException.
	 */
	public Boolean showInner = true;
	public Boolean showOutter = false;
	public Boolean enableBackgroundColor = false;

	/**
	 * When sent, outdoorFreq and indoorFreq are narrowed to short and timeSyncFreq to byte, so
	 * larger values lose their high bits.
	 */
	private int timeSyncFreq = 7;
	private int outdoorFreq = 60;
	private int indoorFreq = 5;
	private String backgroundColor = "W"; // White
	/**
	 * These are minute counts that toShortBytes splits into a minute byte and an hour byte; the
	 * default 60 encodes as hour 1, minute 0.
	 */
	private int savePowerStart = 60;
	private int savePowerEnd = 60;

	// utc base time, daylight saving offset and period, server index
	private int baseTime;
	private int dstFrom;
	private int dstTo;
	private int dstOffset;
	private int serverIndex;

	/**
	 * Narrowing keeps only the low 8 bits of the stored int, so a stored 300 comes back as 44.
	 */
	public byte getDstOffset() {
		return (byte) dstOffset;
	}

	public void setDstOffset(int dstOffset) {
		this.dstOffset = dstOffset;
	}

	public int getDstFrom() {
		return dstFrom;
	}

	public void setDstFrom(int dstFrom) {
		this.dstFrom = dstFrom;
	}

	public int getDstTo() {
		return dstTo;
	}

	public void setDstTo(int dstTo) {
		this.dstTo = dstTo;
	}

	/**
	 * Like getDstOffset, this keeps only the low 8 bits of the stored int.
	 */
	public byte getServerIndex() {
		return (byte) serverIndex;
	}

	public void setServerIndex(int serverIndex) {
		this.serverIndex = serverIndex;
	}

	// first background retrieve the delta minutes count
	private long lastlastRetrieveTime;

	// for retrieve the delta minutes count
	private long lastRetrieveTime;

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

	public void setLastRetrieveTime(long lastRetrieveTime) {
		this.lastRetrieveTime = lastRetrieveTime;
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

	public long getLastRetrieveTime() {
		return lastRetrieveTime;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The both-true check must come first: if the inner-only test ran first, the combined case
	 * would return "1" instead of "2".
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
	 * Uses integer hour division and returns {minute, hour}. For example, 90 gives hour 1, minute
	 * 30 and bytes {30, 1}, and byteToShort in DisplayConfigResponse then reads the minute byte as
	 * the low half.
	 */
	private static byte[] toShortBytes(int sum) {
		int hour = (int) TimeUnit.MINUTES.toHours(sum);
		int minute = sum - (hour * 60);

		byte[] bytes = new byte[2];
		bytes[0] = (byte) minute;
		bytes[1] = (byte) hour;
		return bytes;
	}

	/**
	 * Produces the same two bytes as toShortBytes for the same input.
	 */
	@SuppressWarnings("unused")
	private static byte[] toIntBytes(int sum) {
		int hour = (int) TimeUnit.MINUTES.toHours(sum);
		int minute = sum - (hour * 60);

		byte[] bytes = new byte[2];
		bytes[0] = (byte) minute;
		bytes[1] = (byte) hour;
		return bytes;
	}
}
