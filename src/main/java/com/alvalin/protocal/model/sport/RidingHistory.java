/*
 * Parses a cycling record from a msgpack array whose first four elements the base class consumes.
 * Indices 4 to 9 are distance, duration, energy, average speed, fastest speed and average heart
 * rate. Index 10 is a heart-rate list, index 11 the valid duration, and an optional index 12 the
 * altitude. addPrintString supplies these fields to the base toString.
 */
package com.alvalin.protocal.model.sport;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.value.Value;

/**
 * 骑车运动历史数据
 */
public class RidingHistory extends SportsHistory {
	int distance;
	int duration;
	int energy;
	int aveSpeed;
	int fastedSpeed;
	int aveHrm;
	int validDuration;
	List<Integer> hrmFiveRigon = new ArrayList<Integer>();
	List<Integer> speedPerKm = new ArrayList<Integer>();
	int altitude;
	
	protected void addPrintString(StringBuilder builder){
		builder.append("distance: " + distance + ", ");
		builder.append("duration: " + duration + ", ");
		builder.append("energy: " + energy + ", ");
		builder.append("aveSpeed: " + aveSpeed + ", ");
		builder.append("fastedSpeed: " + fastedSpeed + ", ");
		builder.append("aveHrm: " + aveHrm + ", ");
		builder.append("hrmFiveRigon: " + hrmFiveRigon + ", ");
		builder.append("speedPerKm: " + speedPerKm + ", ");
		builder.append("validDuration: " + validDuration + ", ");
		builder.append("altitude: " + altitude + ", ");
	}
	
	/**
	 * The array must hold at least 12 elements. The method returns true whatever the base parse
	 * reported, so the caller adds every record that parses without throwing.
	 */
	boolean fromValue(Value value){
		super.fromValue(value);
		this.distance = value.asArrayValue().get(4).asIntegerValue().asInt();
		this.duration = value.asArrayValue().get(5).asIntegerValue().asInt();
		this.energy = value.asArrayValue().get(6).asIntegerValue().asInt();
		this.aveSpeed = value.asArrayValue().get(7).asIntegerValue().asInt();
		this.fastedSpeed = value.asArrayValue().get(8).asIntegerValue().asInt();
		this.aveHrm = value.asArrayValue().get(9).asIntegerValue().asInt();
		// Entries are appended to the existing list, so parsing twice into one object would
		// accumulate heart-rate values.
		if(value.asArrayValue().get(10).isArrayValue()){
			for(Value rigonValue : value.asArrayValue().get(10).asArrayValue().list()){
				this.hrmFiveRigon.add(rigonValue.asIntegerValue().asInt());
			}
		}
		this.validDuration = value.asArrayValue().get(11).asIntegerValue().asInt();
		// A 12-element array carries no altitude, so altitude stays 0 unless setAltitude is
		// called.
		if(value.asArrayValue().size() >= 13){
			this.altitude = value.asArrayValue().get(12).asIntegerValue().asInt();
		}
		return true;
	}
	
	public int getDistance() {
		return distance;
	}
	public int getDuration() {
		return duration;
	}
	public int getEnergy() {
		return energy;
	}
	public int getAveSpeed() {
		return aveSpeed;
	}
	public int getFastedSpeed() {
		return fastedSpeed;
	}
	public int getAveHrm() {
		return aveHrm;
	}
	public int getValidDuration() {
		return validDuration;
	}
	public List<Integer> getHrmFiveRigon() {
		return hrmFiveRigon;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	
	
}
