/*
 * Holds a watch time as text together with a zone number and a flag, and turns that text into a
 * Date when asked.
 */
package com.zalvelio.sportwatch.ble.action.entity;

import com.zalvelio.sportwatch.ble.util.ByteUtils2;

import java.text.ParseException;
import java.util.Date;

public class TimeHolder {
	private String time;
	private int timeZone;
	private boolean isTimeNor;
	public String getTime() {
		return time;
	}
	/**
	 * Parses the stored text with the formatter from ByteUtils2.createDateFormat; on a
	 * ParseException the trace is printed and null is returned, so callers must handle null.
	 */
	public Date getTimeDate(){
		String tPattern="";
		Date d = null;
		try {
			d = ByteUtils2.createDateFormat(tPattern).parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	public int getTimeZone() {
		return timeZone;
	}
	public boolean isTimeNor() {
		return isTimeNor;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTimeNor(boolean isTimeNor) {
		this.isTimeNor = isTimeNor;
	}
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	
	
}
