/*
 * Holds one weigh record from the scale, filled in through setters by HistoryRecordResponse.
 * toString() reads every declared field by reflection except utcTimeStamp. That timestamp is
 * appended last, both raw and formatted as local date-time text with the default time zone.
 */
package com.zalsarel.lib.core.response.entity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HistoryRecord {

	private byte dataSequence;// 数据帧序号

	private int scaleMode;

	private int scaleImpFlag;

	private int scalePower;

	/**
	 * Seconds since the epoch, because toString() converts it with TimeUnit.SECONDS.
	 */
	private int utcTimeStamp;

	private int weight;

	private int impediance;

	public byte getDataSequence() {
		return dataSequence;
	}

	public int getScaleMode() {
		return scaleMode;
	}

	public int getScaleImpFlag() {
		return scaleImpFlag;
	}

	public int getScalePower() {
		return scalePower;
	}

	public int getUtcTimeStamp() {
		return utcTimeStamp;
	}

	public int getWeight() {
		return weight;
	}

	public int getImpediance() {
		return impediance;
	}

	public void setDataSequence(byte dataSequence) {
		this.dataSequence = dataSequence;
	}

	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public void setScaleImpFlag(int scaleImpFlag) {
		this.scaleImpFlag = scaleImpFlag;
	}

	public void setScalePower(int scalePower) {
		this.scalePower = scalePower;
	}

	public void setUtcTimeStamp(int utcTimeStamp) {
		this.utcTimeStamp = utcTimeStamp;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setImpediance(int impediance) {
		this.impediance = impediance;
	}

	@Override
	public String toString() {
		try {
			StringBuilder sb = new StringBuilder();
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				// The timestamp is skipped here so that it appears only once, at the end, next to
				// its formatted form.
				if (!field.getName().equalsIgnoreCase("utcTimeStamp")) {
					// Reading private fields works because the caller is this same class, so no
					// setAccessible call is needed.
					Object objectValue = field.get(this);
					sb.append("\n");
					sb.append(field.getName());
					sb.append(": ");
					sb.append(String.valueOf(objectValue));
				}
			}
			sb.append("\n").append("utcTimeStamp").append(": ")
					.append(this.utcTimeStamp);
			// Example: 60 seconds becomes 60000 ms, which is one minute after the epoch in local
			// time.
			String fmtTime = toYYMDHM(TimeUnit.SECONDS
					.toMillis(this.utcTimeStamp));
			sb.append("\n").append("utcTimeStamp fmt").append(": ")
					.append(fmtTime);

			return sb.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when a reflection exception was caught, and falls back to Object's default
		// text.
		return super.toString();
	}

	static String toYYMDHM(long timeStamp) {
		SimpleDateFormat fmt = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(new Date(timeStamp));
	}

	/**
	 * A new formatter is built on each call, using the device's default time zone.
	 */
	static SimpleDateFormat getSimpleDateFormat(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter;
	}
}
