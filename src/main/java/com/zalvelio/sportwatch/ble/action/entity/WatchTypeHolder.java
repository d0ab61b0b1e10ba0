/*
 * Carries the model code a watch reports, a protocol type number and a GPS flag. The constants
 * list the known model codes and the two type values meant for setType.
 */
package com.zalvelio.sportwatch.ble.action.entity;

public class WatchTypeHolder {

	public static final String WATCH_S3 = "EZON0002";
	public static final String WATCH_BAND = "EZON0003";
	public static final String WATCH_S2 = "EZON0001";
	public static final String WATCH_G1 = "EZON0201";
	public static final String WATCH_G2 = "EZON0200";
	public static final String WATCH_G3 = "EZON0202";
	
	public static final int TYPE_NEW_C = 1;
	public static final int TYPE_OLD = 0;
	
	private String watch;
	private int type;
	/**
	 * Starts true, so GPS counts as open until setGpsOpen(false) is called.
	 */
	private boolean gpsOpen = true;
	
	public int getType() {
		return type;
	}
	public String getWatch() {
		return watch;
	}
	public boolean isGpsOpen() {
		return gpsOpen;
	}
	public void setGpsOpen(boolean gpsOpen) {
		this.gpsOpen = gpsOpen;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setWatch(String watch) {
		this.watch = watch;
	}
	
}
