/*
 * Plain holder for one position: latitude and longitude as doubles, altitude as a short, and a
 * validity flag. Only latitude and longitude have getters; altitude and the flag can be read only
 * through displayStr.
 */
package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * 一个GPS位置；norData 为 false 表示该位置无效
 */
public class GpsDataEntity {
	private double latitude;
	private double longitude;
	private short altitude;
	private boolean norData;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(short altitude) {
		this.altitude = altitude;
	}

	public void setNorData(boolean norData) {
		this.norData = norData;
	}

	/**
	 * Gives one line of all four fields, for example lat:1.5,lon:2.0,alt:10,nor:true.
	 */
	public String displayStr() {
		return "lat:" + latitude + ",lon:" + longitude + ",alt:" + altitude + ",nor:" + norData;
	}
}
