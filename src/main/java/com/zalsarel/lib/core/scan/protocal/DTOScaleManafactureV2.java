/*
 * Data holder for a second version of parsed scale data. It keeps raw weight and impedance, a
 * reserved byte, a MAC string and many int flags for display, scale state, power and charging.
 * Getters and setters only store and return values, while getRealWeight and getRealImp scale the
 * raw numbers for display. getDebugDisplayedString renders each flag with a label from
 * FlagTranslator. toString reuses the base reflective dump, so it shows raw values and does so
 * only in debug mode.
 */
package com.zalsarel.lib.core.scan.protocal;

import android.content.Context;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.FlagTranslator;

public class DTOScaleManafactureV2 extends DTOManafactureBase {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Raw value, divided by 100 in getRealWeight.
	 */
	private double weight;
	/**
	 * Raw value, divided by 10 in getRealImp.
	 */
	private float impedance;
	private byte reservedByte;
	private String mac;
	private int displayWifiFlag;
	private int displayUpgradeFlag;
	private int displayFreshFlag;
	private int scalePairFlag;
	private int scaleConnectFlag;
	private int scaleRecordFlag;
	private int scaleWeightFlag;
	private int scaleLockedFlag;
	private int scaleModeFlag;
	private int scaleImpedianceFlag;
	private int scalePower;
	private int scaleChargeProgress;
	private int scaleChargerPluged;
	private int scaleChargeState;
	/**
	 * Public and without accessors, so callers assign it directly. It is read only into the charge
	 * section header of the debug string, and the reflective dump also lists it when it is
	 * non-null.
	 */
	public String scaleChargeStatus;
	
	//-- Getter/Setter Zone...
	
	public int getDisplayWifiFlag() {
		return displayWifiFlag;
	}
	public int getDisplayUpgradeFlag() {
		return displayUpgradeFlag;
	}
	public int getDisplayFreshFlag() {
		return displayFreshFlag;
	}
	public int getScalePairFlag() {
		return scalePairFlag;
	}
	public int getScaleConnectFlag() {
		return scaleConnectFlag;
	}
	public int getScaleRecordFlag() {
		return scaleRecordFlag;
	}
	public int getScaleWeightFlag() {
		return scaleWeightFlag;
	}
	public int getScaleLockedFlag() {
		return scaleLockedFlag;
	}
	public int getScaleImpedianceFlag() {
		return scaleImpedianceFlag;
	}
	public int getScalePower() {
		return scalePower;
	}
	public byte getReservedByte() {
		return reservedByte;
	}
	public int getScaleChargeState() {
		return scaleChargeState;
	}
	public int getScaleChargerPluged() {
		return scaleChargerPluged;
	}
	public int getScaleChargeProgress() {
		return scaleChargeProgress;
	}
	public int getScaleModeFlag() {
		return scaleModeFlag;
	}
	public double getWeight() {
		return weight;
	}
	public float getImpedance() {
		return impedance;
	}
	public String getMac() {
		return mac;
	}
	public void setDisplayWifiFlag(int displayWifiFlag) {
		this.displayWifiFlag = displayWifiFlag;
	}
	public void setDisplayUpgradeFlag(int displayUpgradeFlag) {
		this.displayUpgradeFlag = displayUpgradeFlag;
	}
	public void setDisplayFreshFlag(int displayFreshFlag) {
		this.displayFreshFlag = displayFreshFlag;
	}
	public void setScalePairFlag(int scalePairFlag) {
		this.scalePairFlag = scalePairFlag;
	}
	public void setScaleConnectFlag(int scaleConnectFlag) {
		this.scaleConnectFlag = scaleConnectFlag;
	}
	public void setScaleRecordFlag(int scaleRecordFlag) {
		this.scaleRecordFlag = scaleRecordFlag;
	}
	public void setScaleWeightFlag(int scaleWeightFlag) {
		this.scaleWeightFlag = scaleWeightFlag;
	}
	public void setScaleLockedFlag(int scaleLockedFlag) {
		this.scaleLockedFlag = scaleLockedFlag;
	}
	public void setScaleImpedianceFlag(int scaleImpedianceFlag) {
		this.scaleImpedianceFlag = scaleImpedianceFlag;
	}
	public void setScalePower(int scalePower) {
		this.scalePower = scalePower;
	}
	public void setReservedByte(byte reservedByte) {
		this.reservedByte = reservedByte;
	}
	public void setScaleChargeState(int scaleChargeState) {
		this.scaleChargeState = scaleChargeState;
	}
	public void setScaleChargerPluged(int scaleChargerPluged) {
		this.scaleChargerPluged = scaleChargerPluged;
	}
	public void setScaleChargeProgress(int scaleChargeProgress) {
		this.scaleChargeProgress = scaleChargeProgress;
	}
	public void setScaleModeFlag(int scaleModeFlag) {
		this.scaleModeFlag = scaleModeFlag;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public void setImpedance(float impedance) {
		this.impedance = impedance;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	//-- Tostring...
	
	@Override
	public String toString() {
		// Defers to the base reflective dump. That gives every field of this class with raw values
		// when Trace.DEBUG_MODE is set, and the default identity string otherwise.
		return super.toString();
	}
	
	/**
	 * Scales the stored raw weight down by 100; for example, a stored 6550 gives 65.5.
	 */
	public double getRealWeight() {
		return getWeight() / 100.0;
	}
	
	/**
	 * Scales the raw impedance by a tenth. Float division keeps the decimal, so a stored 5003
	 * gives 500.3f.
	 */
	public float getRealImp() {
		return getImpedance() / 10.0f;
	}
	
	/**
	 * Sections appear in this order: display flags, scale flags, power, charge flags with the
	 * reserved byte, then scaled weight, impedance and MAC. Each flag line shows the raw int
	 * followed by the FlagTranslator label, and only the three display flag translators take the
	 * Context.
	 */
	@Override
	public String getDebugDisplayedString(Context context) {
		StringBuffer s = new StringBuffer().append("Displayed Flag:");
		int flag = getDisplayWifiFlag();
		s.append("\n\t\t==>wifiFlag:").append(flag).append(" --- ").append(FlagTranslator.transWifiFlag(context, flag));
		flag = getDisplayUpgradeFlag();
		s.append("\n\t\t==>upgradeFlag:").append(flag).append(" --- ").append(FlagTranslator.transUpgradeFlag(context, flag));
		flag = getDisplayFreshFlag();
		s.append("\n\t\t==>freshFlag:").append(flag).append(" --- ").append(FlagTranslator.transFreshFlag(context, flag));
		
		s.append("\n\nScale Flag:");
		flag = getScalePairFlag();
		s.append("\n\t\t==>pairFlag:").append(flag).append(" --- ").append(FlagTranslator.transScalePairFlag(flag));
		flag = getScaleConnectFlag();
		s.append("\n\t\t==>connectFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleConnectFlag(flag));
		flag = getScaleRecordFlag();
		s.append("\n\t\t==>recordFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleRecordFlag(flag));
		flag = getScaleWeightFlag();
		s.append("\n\t\t==>weightFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleWeightFlag(flag));
		flag = getScaleModeFlag();
		s.append("\n\t\t==>modeFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleModeFlag(flag));
		flag = getScaleLockedFlag();
		s.append("\n\t\t==>lockedFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleLockedFlag(flag));
		flag = getScaleImpedianceFlag();
		s.append("\n\t\t==>impFlag:").append(flag).append(" --- ").append(FlagTranslator.transScaleImpFlag(flag));
		flag = getScalePower();
		// Power is printed as the raw int with no translation.
		s.append("\n\nScale Power==>: ").append(flag);
		
		// String concatenation turns a null scaleChargeStatus into the text null rather than
		// failing.
		s.append("\n\nScale Charge status flag (" + scaleChargeStatus + "):");
		flag = getScaleChargeProgress();
		s.append("\n\t\t==>scaleChargeProgress:").append(flag).append(" --- ").append(FlagTranslator.transScaleChargeProgressFlag(flag));
		flag = getScaleChargerPluged();
		s.append("\n\t\t==>scaleChargerPluged:").append(flag).append(" --- ").append(FlagTranslator.transScaleChargePlugedFlag(flag));
		flag = getScaleChargeState();
		s.append("\n\t\t==>scaleChargeState:").append(flag).append(" --- ").append(FlagTranslator.transScaleChargeStateFlag(flag));
		byte bflag = getReservedByte();
		// The reserved byte appears as its signed decimal value, then as hex built from a
		// one-element array with a 0x prefix.
		s.append("\n\t\t==>reservedByte:").append(bflag).append(" --- ").append( "0x" + BinaryUtil.byteArrayToHexString(new byte[]{bflag}));

		// Weight and impedance are shown scaled here, unlike the raw values in toString.
		s.append("\nScale Value==>: ").append(getRealWeight());
		s.append("\nImpediance Value==>: ").append(getRealImp());
		
		// StringBuffer.append writes null for an unset MAC.
		s.append("\n\nMac Address: ").append(getMac());
		return s.toString();
	}
}
