/*
 * Plain data holder for one version of parsed scale data: weight, impedance, two raw bytes, a MAC
 * string and six int flags, each stored through a setter and read back through a getter. Its
 * toString prints a fixed list whether or not debug mode is on, in place of the reflective dump of
 * the base class. The debug string is that same text.
 */
package com.zalsarel.lib.core.scan.protocal;

import android.content.Context;

public class DTOScaleManafactureV1 extends DTOManafactureBase {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored exactly as set; this class applies no scaling to it.
	 */
	private double weight;
	private float impedance;
	/**
	 * Kept as a raw byte with no interpretation here.
	 */
	private byte displayByte;
	private byte scaleByte;
	private String mac;
	private int deviceFlag;
	private int statusFlag;
	private int scaleModeFlag;
	private int dspFlag;
	private int timeFlag;
	private int wifiFlag;
	
	public int getWifiFlag() {
		return wifiFlag;
	}
	public void setWifiFlag(int wifiFlag) {
		this.wifiFlag = wifiFlag;
	}
	public int getTimeFlag() {
		return timeFlag;
	}
	public void setTimeFlag(int timeFlag) {
		this.timeFlag = timeFlag;
	}
	public int getDspFlag() {
		return dspFlag;
	}
	public void setDspFlag(int dspFlag) {
		this.dspFlag = dspFlag;
	}
	public int getScaleModeFlag() {
		return scaleModeFlag;
	}
	public void setScaleModeFlag(int scaleModeFlag) {
		this.scaleModeFlag = scaleModeFlag;
	}
	public int getStatusFlag() {
		return statusFlag;
	}
	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}
	public int getDeviceFlag() {
		return deviceFlag;
	}
	public void setDeviceFlag(int deviceFlag) {
		this.deviceFlag = deviceFlag;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public float getImpedance() {
		return impedance;
	}
	public void setImpedance(float impedance) {
		this.impedance = impedance;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public byte getDisplayByte() {
		return displayByte;
	}
	public void setDisplayByte(byte displayByte) {
		this.displayByte = displayByte;
	}
	public byte getScaleByte() {
		return scaleByte;
	}
	public void setScaleByte(byte scaleByte) {
		this.scaleByte = scaleByte;
	}
	@Override
	public String toString() {
		// Always built, unlike the base version, which is gated by Trace.DEBUG_MODE. Only the six
		// flags, weight, mac and impedance appear; displayByte and scaleByte are not part of this
		// text.
		StringBuilder s = new StringBuilder();
		return s.append("Parsed scanned manufacture info => ")
		        .append("\ndspFlag:").append(dspFlag)
		        .append("\ntimeFlag:").append(timeFlag)
		        .append("\nwifiFlag:").append(wifiFlag)
		        .append("\nscaleModeFlag:").append(scaleModeFlag)
		        .append("\nstatusFlag:").append(statusFlag)
		        .append("\ndeviceFlag:").append(deviceFlag)
				.append("\nweight:").append(weight)
				.append("\nmac address:").append(mac)
				.append("\nimpedance:").append(impedance).toString();
	}
	/**
	 * The Context is not used; the debug text equals toString.
	 */
	@Override
	public String getDebugDisplayedString(Context context) {
		return toString();
	}
}
