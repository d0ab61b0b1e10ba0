/*
 * Carries basic device details such as a MAC address, name, system time, firmware version, battery
 * status, mode, pairing and reboot values. Every field is public, and all but two also have a
 * getter and setter. The two bind_confirm fields have neither accessors nor a constructor
 * parameter, and are left out of toString. Three constructors give a full, an id-only or an empty
 * instance.
 */
package com.solmeza.multi.nativedatabase;

public class BasicInfos {

	public long dId;

	public int deivceId;

	public String macAddress;

	public String basicName;

	public long sysTime;

	public int firmwareVersion;

	public int battStatus;

	public int mode;

	public int pairFlag;

	public int reboot;

	public int energe;


   /**
    * These two stay 0 unless assigned directly, since no constructor or method in the class sets
    * them.
    */
   public int bind_confirm_method;
   public int bind_confirm_timeout;

	/**
	 * The six int parameters after sysTime share one type, so swapping two of them still compiles
	 * but stores values in the wrong fields.
	 */
	public BasicInfos(long dId, int deivceId, String macAddress, String basicName,
			long sysTime, int firmwareVersion, int battStatus, int mode,
			int pairFlag, int reboot, int energe) {
		this.dId = dId;
		this.deivceId = deivceId;
		this.macAddress = macAddress;
		this.basicName = basicName;
		this.sysTime = sysTime;
		this.firmwareVersion = firmwareVersion;
		this.battStatus = battStatus;
		this.mode = mode;
		this.pairFlag = pairFlag;
		this.reboot = reboot;
		this.energe = energe;
	}

	/**
	 * Leaves every other field at its default: 0 for the numbers and null for macAddress and
	 * basicName.
	 */
	public BasicInfos(long dId) {
		this.dId = dId;
	}

	public BasicInfos() {
	}

	public long getDId() {
		return dId;
	}

	public void setDId(long dId) {
		this.dId = dId;
	}

	public int getDeivceId() {
		return deivceId;
	}

	public void setDeivceId(int deivceId) {
		this.deivceId = deivceId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getBasicName() {
		return basicName;
	}

	public void setBasicName(String basicName) {
		this.basicName = basicName;
	}

	public long getSysTime() {
		return sysTime;
	}

	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getBattStatus() {
		return battStatus;
	}

	public void setBattStatus(int battStatus) {
		this.battStatus = battStatus;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPairFlag() {
		return pairFlag;
	}

	public void setPairFlag(int pairFlag) {
		this.pairFlag = pairFlag;
	}

	public int getReboot() {
		return reboot;
	}

	public void setReboot(int reboot) {
		this.reboot = reboot;
	}

	public int getEnerge() {
		return energe;
	}

	public void setEnerge(int energe) {
		this.energe = energe;
	}

	@Override
	public String toString() {
		return "BasicInfos [dId=" + dId + ", deivceId=" + deivceId
				+ ", macAddress=" + macAddress + ", basicName=" + basicName
				+ ", sysTime=" + sysTime + ", firmwareVersion=" + firmwareVersion
				+ ", battStatus=" + battStatus + ", mode=" + mode
				+ ", pairFlag=" + pairFlag + ", reboot=" + reboot + ", energe=" + energe + "]";
	}

}
