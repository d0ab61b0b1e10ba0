/*
 * Base model for sport history records decoded from msgpack arrays. addToResult walks an outer
 * array, reads each item's type from index 0, creates the matching subclass and lets its fromValue
 * fill the fields. Every subclass fromValue first calls this class's version for indices 0 to 3
 * and then reads its own fields from index 4 onward. toString prints the shared fields and then
 * calls the addPrintString hook so subclasses append theirs. compareTo orders records newest first
 * by start time.
 */
package com.alvalin.protocal.model.sport;

import android.support.annotation.NonNull;

import com.alvalin.protocal.utils.TimeTools;

import java.util.List;

import org.msgpack.value.Value;

/**
 * 运动历史数据
 */
public class SportsHistory implements Comparable<SportsHistory>{
	/**
	 * Type codes found at index 0 of each record array; addToResult and toString both switch on
	 * them.
	 */
	public static final int PACE_SPORTS_NONE = 0;
	public static final int PACE_SPORTS_WALK = 1;
	public static final int PACE_SPORTS_RUNNING = 2;
	public static final int PACE_SPORTS_RUNNING_INDOOR = 3;
	public static final int PACE_SPORTS_RIDING = 4;
	public static final int PACE_SPORTS_SWIMMING = 5;
	public static final int PACE_SPORTS_FREE_TRAINNING = 6;
	public static final int PACE_SPORTS_TRAINING_DEEP_SQUAT = 7;
	public static final int PACE_SPORTS_TRAINING_JUMPING_JACK = 8;
	public static final int PACE_SPORTS_RUNNING_DEFAT = 9;
	
	/**
	 * Bit masks tested against detailDataFlag. For example, a flag of 0x05 makes hasGps and
	 * hasRealtimeHeartrate true and the other two checks false.
	 */
	public static final int PACE_SPORTS_DETAIL_HAS_GPS = 0x01;                        //有GPS数据
	public static final int PACE_SPORTS_DETAIL_HAS_RTSPEED = 0x02;                        //有实时速度
	public static final int PACE_SPORTS_DETAIL_HAS_RTHRM = 0x04;                          //有实时心率
	public static final int PACE_SPORTS_DETAIL_HAS_RTSTEPRATE = 0x08;                     //有实时步频
	
	/**
	 * Parsing never assigns id, so it stays 0 until setId is called.
	 */
	int id;
	int type;
	int detailDataFlag;
	int startTime;
	int endTime;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public int getDetailDataFlag() {
		return detailDataFlag;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public boolean hasGps() {
		return (this.detailDataFlag & PACE_SPORTS_DETAIL_HAS_GPS) != 0;
	}
	
	public boolean hasRealtimeHeartrate() {
		return (this.detailDataFlag & PACE_SPORTS_DETAIL_HAS_RTHRM) != 0;
	}
	
	public boolean hasSpeed() {
		return (this.detailDataFlag & PACE_SPORTS_DETAIL_HAS_RTSPEED) != 0;
	}
	
	public boolean hasSteprate() {
		return (this.detailDataFlag & PACE_SPORTS_DETAIL_HAS_RTSTEPRATE) != 0;
	}
	
	/**
	 * Returns false, leaving every field unchanged, when the value is not an array or has fewer
	 * than 4 elements.
	 */
	boolean fromValue(Value value){
		if(value.isArrayValue() && value.asArrayValue().size()>=4){
			this.type = value.asArrayValue().get(0).asIntegerValue().asInt();
			this.detailDataFlag = value.asArrayValue().get(1).asIntegerValue().asInt();
			// Times are read as long and narrowed to int because asInt throws when the value
			// exceeds int range. Values above 2147483647 therefore wrap to negative numbers
			// instead of aborting the parse.
			this.startTime = (int)value.asArrayValue().get(2).asIntegerValue().asLong();
			this.endTime = (int)value.asArrayValue().get(3).asIntegerValue().asLong();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Appends one parsed record per recognised item and does nothing when the input is not a
	 * non-empty array. Items that are not arrays are skipped, and so are items whose type matches
	 * no case, including PACE_SPORTS_NONE.
	 */
	public static void addToResult(Value value, List<SportsHistory> result){
		if(!value.isArrayValue() || value.asArrayValue().size() < 1){
			return;
		}
		
		SportsHistory history = null;
		for (Value itemValue : value.asArrayValue().list()) {
			if(itemValue.isArrayValue()){
				// Each item array must have at least one element, because its type is read before
				// any size check.
				int type = itemValue.asArrayValue().get(0).asIntegerValue().asInt();
				switch (type) {
				// These four type codes share the RunningHistory layout; each record keeps its own
				// type value, which toString uses to tell them apart.
				case PACE_SPORTS_WALK:
				case PACE_SPORTS_RUNNING:
				case PACE_SPORTS_RUNNING_INDOOR:
				case PACE_SPORTS_RUNNING_DEFAT:
					history = new RunningHistory();
					if(history.fromValue(itemValue)){
						result.add((RunningHistory)history);
					}
					break;
				case PACE_SPORTS_RIDING:
					history = new RidingHistory();
					if(history.fromValue(itemValue)){
						result.add((RidingHistory)history);
					}
					break;
				case PACE_SPORTS_SWIMMING:
					history = new SwimmingHistory();
					if(history.fromValue(itemValue)){
						result.add((SwimmingHistory)history);
					}
					break;
				case PACE_SPORTS_FREE_TRAINNING:
					history = new FreeTrainningHistory();
					if(history.fromValue(itemValue)){
						result.add((FreeTrainningHistory)history);
					}
					break;
				case PACE_SPORTS_TRAINING_DEEP_SQUAT:
					history = new DeepSquatFitnessHistory();
					if(history.fromValue(itemValue)){
						result.add((DeepSquatFitnessHistory)history);
					}
					break;
				case PACE_SPORTS_TRAINING_JUMPING_JACK:
					history = new JumpingJackFitnessHistory();
					if(history.fromValue(itemValue)){
						result.add((JumpingJackFitnessHistory)history);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Empty hook that subclasses override to append their own fields after the shared ones.
	 */
	protected void addPrintString(StringBuilder builder){
		
	}
	
	/**
	 * Starts with a label chosen by type, or 未知 for unknown codes. It then adds type, the raw and
	 * formatted start and end times, and the four flag checks, and finally calls addPrintString.
	 */
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		switch (type) {
		case PACE_SPORTS_FREE_TRAINNING:
			builder.append("自由训练");
			break;
		case PACE_SPORTS_RIDING:
			builder.append("骑行");
			break;
		case PACE_SPORTS_RUNNING:
			builder.append("室外跑步");
			break;
		case PACE_SPORTS_RUNNING_INDOOR:
			builder.append("室内跑步");
			break;
		case PACE_SPORTS_SWIMMING:
			builder.append("游泳");
			break;
		case PACE_SPORTS_TRAINING_DEEP_SQUAT:
			builder.append("深蹲");
			break;
		case PACE_SPORTS_TRAINING_JUMPING_JACK:
			builder.append("开合跳");
			break;
		case PACE_SPORTS_WALK:
			builder.append("健走");
			break;
		case PACE_SPORTS_RUNNING_DEFAT:
			builder.append("减脂跑");
			break;
		default:
			builder.append("未知");
			break;
		}
		builder.append(" -- type: " + type + ", ");
		builder.append("startTime: " + startTime + "-" + TimeTools.getTimeString(startTime) + ", ");
		builder.append("endTime: " + endTime + "-" + TimeTools.getTimeString(endTime) + ", ");
		builder.append("hasGps: " + hasGps() + ", ");
		builder.append("hasRealtimeHeartrate: " + hasRealtimeHeartrate() + ", ");
		builder.append("hasSpeed: " + hasSpeed() + ", ");
		builder.append("hasSteprate: " + hasSteprate() + ", ");
		addPrintString(builder);
		return builder.toString();
	}

	@Override
	public int compareTo(@NonNull SportsHistory history) {
		// A null argument ranks the non-null record as greater.
		if(history == null){
			return 1;
		}
		
		if(this.startTime > history.getStartTime()){
			return -1;
		}else if(this.startTime < history.getStartTime()){
			return 1;
		}else{
			return 0;
		}
	}
}
