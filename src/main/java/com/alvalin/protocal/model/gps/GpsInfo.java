/*
 * Holds one GPS point decoded from a MessagePack array of two or three floats: latitude, longitude
 * and an optional altitude.
 */
package com.alvalin.protocal.model.gps;

import org.msgpack.value.Value;

public class GpsInfo {

	double latitude;
	double longitude;
	double altitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	
	/**
	 * Returns false and changes nothing unless the value is an array with at least two elements.
	 * Elements that are not floats throw a msgpack type-cast exception, and by then latitude may
	 * already be overwritten.
	 */
	public boolean fromValue(Value value) {
		if(!value.isArrayValue() || value.asArrayValue().size() < 2) {
			return false;
		}
		
		latitude = value.asArrayValue().get(0).asFloatValue().toDouble();
		longitude = value.asArrayValue().get(1).asFloatValue().toDouble();
		// Without a third element, altitude keeps its previous value, which is 0.0 on a fresh
		// instance.
		if(value.asArrayValue().size() > 2) {
			altitude = value.asArrayValue().get(2).asFloatValue().toDouble();
		} 
		return true;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("latitude " + latitude + ",");
		builder.append("longitude " + longitude + ",");
		builder.append("altitude " + altitude);
		return builder.toString();
	}
	

}
