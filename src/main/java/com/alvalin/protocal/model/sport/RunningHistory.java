/*
 * Parses a running-style record; walking, indoor and fat-burning runs share this layout. After the
 * base class reads indices 0 to 3, indices 4 to 9 give distance, duration, energy, average speed,
 * total steps and average heart rate. Index 10 is a heart-rate list, index 11 a per-kilometre
 * speed list, and an optional index 12 the altitude. The setters also let callers build or adjust
 * an instance without parsing, and addPrintString feeds the fields into the base toString.
 */
package com.alvalin.protocal.model.sport;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.value.Value;

/**
 * 跑步历史数据
 */
public class RunningHistory extends SportsHistory {
	int distance;
	int duration;
	int energy;
	int aveSpeed;
	int totalSteps;
	int aveHrm;
	List<Integer> hrmFiveRigon = new ArrayList<Integer>();
	List<Integer> speedPerKm = new ArrayList<Integer>();
	int altitude;
	
	protected void addPrintString(StringBuilder builder){
		builder.append("distance: " + distance + ", ");
		builder.append("duration: " + duration + ", ");
		builder.append("energy: " + energy + ", ");
		builder.append("aveSpeed: " + aveSpeed + ", ");
		builder.append("totalSteps: " + totalSteps + ", ");
		builder.append("aveHrm: " + aveHrm + ", ");
		builder.append("hrmFiveRigon: " + hrmFiveRigon + ", ");
		builder.append("speedPerKm: " + speedPerKm + ", ");
		builder.append("altitude: " + altitude + ", ");
	}
	
	/**
	 * The array must hold at least 12 elements. The method returns true even if the base parse
	 * reported false.
	 */
	boolean fromValue(Value value){
		super.fromValue(value);
		this.distance = value.asArrayValue().get(4).asIntegerValue().asInt();
		this.duration = value.asArrayValue().get(5).asIntegerValue().asInt();
		this.energy = value.asArrayValue().get(6).asIntegerValue().asInt();
		this.aveSpeed = value.asArrayValue().get(7).asIntegerValue().asInt();
		this.totalSteps = value.asArrayValue().get(8).asIntegerValue().asInt();
		this.aveHrm = value.asArrayValue().get(9).asIntegerValue().asInt();
		// A non-array at index 10 or index 11 leaves the matching list empty instead of failing.
		// Array values are appended one by one as ints.
		if(value.asArrayValue().get(10).isArrayValue()){
			for(Value rigonValue : value.asArrayValue().get(10).asArrayValue().list()){
				this.hrmFiveRigon.add(rigonValue.asIntegerValue().asInt());
			}
		}
		if(value.asArrayValue().get(11).isArrayValue()){
			for(Value kmValue : value.asArrayValue().get(11).asArrayValue().list()){
				this.speedPerKm.add(kmValue.asIntegerValue().asInt());
			}
		}
		// An array of exactly 12 elements has no altitude, which then keeps its default of 0. For
		// example, a 13-element array sets altitude from its last element.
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
	public int getTotalSteps() {
		return totalSteps;
	}
	public int getAveHrm() {
		return aveHrm;
	}
	public List<Integer> getHrmFiveRigon() {
		return hrmFiveRigon;
	}
	public List<Integer> getSpeedPerKm() {
		return speedPerKm;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	public void setAveSpeed(int aveSpeed) {
		this.aveSpeed = aveSpeed;
	}
	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}
	public void setAveHrm(int aveHrm) {
		this.aveHrm = aveHrm;
	}
	/**
	 * The setter stores the given list itself, not a copy, so later changes to that list show
	 * through getHrmFiveRigon.
	 */
	public void setHrmFiveRigon(List<Integer> hrmFiveRigon) {
		this.hrmFiveRigon = hrmFiveRigon;
	}
	public void setSpeedPerKm(List<Integer> speedPerKm) {
		this.speedPerKm = speedPerKm;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
}
