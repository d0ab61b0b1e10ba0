/*
 * Holds one alarm's settings and writes them out as MessagePack values. Callers build it with
 * either a raw type code or an AlarmType, then adjust fields through setters. Finally they call
 * fillList, which appends the alarm as six consecutive values to a shared list and assigns the id
 * used in that list.
 */
package com.alvalin.protocal.model.alarm;

import java.util.List;

import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

public class AlarmSettings {
	long type;
	long day_repeat_flag;
	long time;
	long id;
	String descriptions;
	/**
	 * New alarms start switched on, so fillList writes 1 for open unless setOpen(false) was
	 * called.
	 */
	boolean open = true;

	/**
	 * Type codes written by fillList: 0 for normal, 1 for sleep and 2 for steps.
	 */
	public static enum AlarmType {
		ALARM_TYPE_NORMAL(0x00), ALARM_TYPE_SLEEP(0x01), ALARM_TYPE_STEPS(0x02);
		int data;

		AlarmType(int data) {
			this.data = data;
		}

		public int getData() {
			return data;
		}
	}

	public AlarmSettings() {
		super();
	}

	public AlarmSettings(long day_repeat_flag, long type, long id, long time) {
		this.day_repeat_flag = day_repeat_flag;
		this.type = type;
		this.id = id;
		this.time = time;
	}

	/**
	 * Stores the enum's numeric code, so ALARM_TYPE_STEPS becomes type 2.
	 */
	public AlarmSettings(long day_repeat_flag, AlarmType type, long id, long time) {
		this(day_repeat_flag, type.getData(), id, time);
	}
	
	/**
	 * Reports time, repeat flags, id and type only; the description and open state are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Time: ");
		sb.append(time);
		sb.append(", ");
		sb.append("repeat ");
		sb.append(day_repeat_flag);
		sb.append(", ");
		sb.append("id ");
		sb.append(id);
		sb.append(", ");
		sb.append("type ");
		sb.append(type);
		return sb.toString();
	}


	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getDay_repeat_flag() {
		return day_repeat_flag;
	}

	public void setDay_repeat_flag(long day_repeat_flag) {
		this.day_repeat_flag = day_repeat_flag;
	}

	/**
	 * Takes an int, which widens into the long field.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public long getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		// Keeps at most the first 10 UTF-16 chars, so "Morning run at six" becomes "Morning ru". A
		// null argument throws NullPointerException here.
		if (descriptions.length() > 10) {
			this.descriptions = descriptions.substring(0, 10);
		} else {
			this.descriptions = descriptions;
		}

	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
	
	/**
	 * Overwrites this alarm's id with the given one, then appends six values: id, time, type,
	 * repeat flags, description, open as 1 or 0. A description that was never set is written as
	 * an empty string.
	 */
	public void fillList(List<Value> datas, int id) {
		
		this.id = id;
		datas.add(ValueFactory.newInteger(id)); 
		datas.add(ValueFactory.newInteger(time));
		datas.add(ValueFactory.newInteger(type));
		datas.add(ValueFactory.newInteger(day_repeat_flag));
		datas.add(ValueFactory.newString(descriptions == null ? "" : descriptions));
		datas.add(ValueFactory.newInteger(open?1:0));
	}

}
