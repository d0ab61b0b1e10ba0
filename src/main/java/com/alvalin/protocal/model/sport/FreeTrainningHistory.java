/*
 * Parses a free-training record from a msgpack array. The base class fills type, flags and times
 * from indices 0 to 3. This class then reads duration, energy and average heart rate from indices
 * 4 to 6 and a heart-rate list from index 7. addPrintString feeds these fields into the base
 * toString.
 */
package com.alvalin.protocal.model.sport;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.value.Value;

/**
 * 自由运动历史数据
 */
public class FreeTrainningHistory extends SportsHistory {
	int duration;
	int energy;
	int aveHrm;
	List<Integer> hrmFiveRigon = new ArrayList<Integer>();
	
	protected void addPrintString(StringBuilder builder){
		builder.append("duration: " + duration + ", ");
		builder.append("energy: " + energy + ", ");
		builder.append("aveHrm: " + aveHrm + ", ");
		builder.append("hrmFiveRigon: " + hrmFiveRigon + ", ");
	}
	
	boolean fromValue(Value value){
		super.fromValue(value);
		this.duration = value.asArrayValue().get(4).asIntegerValue().asInt();
		this.energy = value.asArrayValue().get(5).asIntegerValue().asInt();
		this.aveHrm = value.asArrayValue().get(6).asIntegerValue().asInt();
		// If index 7 is not an array, the heart-rate list stays empty rather than the parse
		// failing.
		if(value.asArrayValue().get(7).isArrayValue()){
			for(Value rigonValue : value.asArrayValue().get(7).asArrayValue().list()){
				this.hrmFiveRigon.add(rigonValue.asIntegerValue().asInt());
			}
		}
		return true;
	}
	
	public int getDuration() {
		return duration;
	}
	public int getEnergy() {
		return energy;
	}
	public int getAveHrm() {
		return aveHrm;
	}
	public List<Integer> getHrmFiveRigon() {
		return hrmFiveRigon;
	}
}
