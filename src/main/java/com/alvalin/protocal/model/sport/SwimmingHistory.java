/*
 * Parses a swimming record. After the base class reads indices 0 to 3, indices 4 to 10 give
 * distance, duration, energy, average speed, valid duration, swimming count and width. An optional
 * index 13 holds a list of per-segment details, each turned into a SwimmingDetail with a type and
 * a duration. addPrintString appends all of these, including the detail list, to the base
 * toString.
 */
package com.alvalin.protocal.model.sport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.value.Value;

/**
 * 游泳历史数据
 */
public class SwimmingHistory extends SportsHistory {
	public static final int SWIMMING_BREAST_STROKE = 1;
	public static final int SWIMMING_FREE_STROKE = 2;
	public static final int SWIMMING_BUTTERFLY_STROKE = 3;
	public static final int SWIMMING_BACK_STROKE = 4;

	int distance;
	int duration;
	int energy;
	int aveSpeed;
	int validDuration;
	int swimmingCount;
	int width;
	List<SwimmingDetail> swimmingDetail = new ArrayList<SwimmingDetail>();
	
	protected void addPrintString(StringBuilder builder){
		builder.append("distance: " + distance + ", ");
		builder.append("duration: " + duration + ", ");
		builder.append("energy: " + energy + ", ");
		builder.append("aveSpeed: " + aveSpeed + ", ");
		builder.append("validDuration: " + validDuration + ", ");
		builder.append("swimmingCount: " + swimmingCount + ", ");
		builder.append("width: " + width + ", ");
		builder.append("detail: " + swimmingDetail);
	}
	
	/**
	 * The array must hold at least 11 elements. Indices 11 and 12 are not read, and the method
	 * returns true regardless of the base parse result.
	 */
	boolean fromValue(Value value){
		super.fromValue(value);
		this.distance = value.asArrayValue().get(4).asIntegerValue().asInt();
		this.duration = value.asArrayValue().get(5).asIntegerValue().asInt();
		this.energy = value.asArrayValue().get(6).asIntegerValue().asInt();
		this.aveSpeed = value.asArrayValue().get(7).asIntegerValue().asInt();
		this.validDuration = value.asArrayValue().get(8).asIntegerValue().asInt();
		this.swimmingCount = value.asArrayValue().get(9).asIntegerValue().asInt();
		this.width = value.asArrayValue().get(10).asIntegerValue().asInt();

		// The detail list exists only when the array has at least 14 elements; with exactly 13 the
		// list stays empty. Index 13 must then be an array.
		if (value.asArrayValue().size()>13) {
			for (Value detailValue : value.asArrayValue().get(13).asArrayValue().list()) {
				if (detailValue.isArrayValue()) {
					List<Value> values = detailValue.asArrayValue().list();
					// Non-array and empty detail entries are skipped. A non-empty entry must have
					// at least 3 elements: type comes from index 0, index 1 is not read, and
					// duration comes from index 2.
					if (values.size()>0) {
						SwimmingDetail detail = new SwimmingDetail();
						detail.setType(values.get(0).asIntegerValue().asInt());
						detail.setDuration(values.get(2).asIntegerValue().asInt());
						swimmingDetail.add(detail);
					}
				}
			}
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
	public int getValidDuration() {
		return validDuration;
	}

	public int getSwimmingCount() {
		return swimmingCount;
	}

	public int getWidth() {
		return width;
	}

	public Map<Integer, SwimmingDetail> getSwimmingDetail() {
		return new HashMap<Integer, SwimmingDetail>();
	}

	/**
	 * Returns the live list filled by fromValue, so changes made by the caller affect this record.
	 */
	public List<SwimmingDetail> getSwimmingDetailEx() {
		return swimmingDetail;
	}

	/**
	 * Inner, non-static class, so each detail is tied to the enclosing SwimmingHistory instance
	 * that created it.
	 */
	public class SwimmingDetail{
		int type;
		int duration;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setCount(int count) {
		}

		public int getCount() {
			return 0;
		}

		@Override
		public String toString() {
			// Formats as, for example, "type: 2, cost 90 m" for type 2 with duration 90.
			return "type: " + type
					+ ", cost " + duration + " m" ;
		}
	}
}
