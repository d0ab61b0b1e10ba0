/*
 * Plain holder of hour, minute, second and day as public int fields with no behaviour.
 */
package com.solmeza.multi.entity;

public class SwitchDataAppTime {
	public int hour;
	public int minute;
	public int second;
	public int day;
	
	public SwitchDataAppTime() {
	}

}
