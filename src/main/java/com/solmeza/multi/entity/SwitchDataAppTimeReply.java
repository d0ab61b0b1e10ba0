/*
 * Plain holder of an hour, minute, second and millisecond sport duration as public fields.
 */
package com.solmeza.multi.entity;

public class SwitchDataAppTimeReply {
	public int sportHour;
	public int sportMinute;
	public int sportSecond;
	public int sportMilliSecond;
	
	public SwitchDataAppTimeReply() {
		
	}
	
}
