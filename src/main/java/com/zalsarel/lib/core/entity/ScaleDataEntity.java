/*
 * Holds one scale reading: weight, impedance, a UTC time, an instant power value and a device
 * name. It can render a text dump and convert the weight to grams.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.sql.Date;

public class ScaleDataEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private double weight;
	private double impedance;
	/**
	 * toString passes this to java.sql.Date, which treats it as milliseconds since the epoch.
	 */
	private long utcTime;
	private double instantPower;

	private String deviceName;

	public ScaleDataEntity() {
	}

	public ScaleDataEntity(double weight, double impedance, long utcTime,
			double instantPower) {
		this.weight = weight;
		this.impedance = impedance;
		this.utcTime = utcTime;
		this.instantPower = instantPower;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getImpedance() {
		return impedance;
	}

	public void setImpedance(double impedance) {
		this.impedance = impedance;
	}

	public long getUtcTime() {
		return utcTime;
	}

	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}

	public double getInstantPower() {
		return instantPower;
	}

	public void setInstantPower(double instantPower) {
		this.instantPower = instantPower;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String toString() {

		// deviceName is left out of the dump. A utcTime given in seconds would print a date only
		// days after the epoch.
		return " weight => " + weight + ", \n impedance => " + impedance + ", \n instantPower => " + instantPower + "%, "	+
		"\n utcTime => " + new Date(utcTime).toString();
	}
	
	/*
	 * weight in gram
	 */
	public long getWeightInGram() {
		// Treats weight as kilograms and truncates toward zero: 72.5 gives 72500, and 0.0015 gives
		// 1.
		return (long) (weight * 1000);
	}
}
