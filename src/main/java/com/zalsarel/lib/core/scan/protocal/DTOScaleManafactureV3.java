/*
 * Holds one decoded state of a third-generation body-fat scale: Wi-Fi and Bluetooth upgrade flags,
 * status flags, power, charging values, a reserved byte, raw weight and impedance, the MAC address
 * and the WeChat-mode BMI and body-fat values. Every field is filled through its setter and read
 * back through its getter. getRealWeight and getRealImp scale the raw readings into display units.
 * getDebugDisplayedString reads every field through these getters and builds a multi-line report,
 * passing each flag to FlagTranslator for a readable label.
 */
package com.zalsarel.lib.core.scan.protocal;

import android.content.Context;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.FlagTranslator;

/**
 * 第三代 体脂秤 管理数据模型.
 */
public class DTOScaleManafactureV3 extends DTOManafactureBase {

	/**
	 * Fixed serialization version; changing it stops previously serialized instances from being
	 * read back into this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The three Wi-Fi and Bluetooth upgrade flags are translated with a Context in the debug
	 * report, while the status flags below are translated without one.
	 */
	private int scaleWifiConfigFlag;// wifi配网标识位
	private int scaleWifiUpgradeFlag;// wifi升级标识位
	private int scaleBleUpgradeFlag; // 蓝牙固件升级标识位

	private int scalePairFlag; // 配对标识位
	private int scaleConnectFlag;// 连接标识位
	private int scaleRecordFlag; // 秤数据记录标识位
	private int scaleWeightFlag; // 体重标识位
	private int scaleLockedFlag;// 锁定标识位
	private int scaleImpedianceFlag;// 阻抗标识位

	/**
	 * Printed as a plain number in the debug report, with no translation.
	 */
	private int scalePower;
	/**
	 * Shown in the debug report both as a signed decimal and in hex.
	 */
	private byte reservedByte;

	private int scaleChargeState;// 充电状态
	private int scaleChargerPluged;// 充电器是否插入
	private int scaleChargeProgress;// 充电进度

	private int scaleModeFlag;// 模式标识位

	/**
	 * Raw reading in hundredths; getRealWeight divides by 100, so 6523 becomes 65.23.
	 */
	private double weight;
	/**
	 * Raw reading in tenths; getRealImp divides by 10, so 5123 becomes 512.3.
	 */
	private float impedance;
	private String mac;

	// 下面的为微信模式的字段
	private boolean isWechatMode;
	/**
	 * Only meaningful when isWechatMode is true, but the debug report prints both WeChat values in
	 * either mode.
	 */
	private float bmiForWechat;
	private float bfpForWechat;
	/**
	 * Public as well as having a getter and setter; the debug report concatenates it directly into
	 * a heading, so a null value appears there as the text "null".
	 */
	public String scaleChargeStatus;

	public int getScaleWifiConfigFlag() {
		return scaleWifiConfigFlag;
	}

	public int getScaleWifiUpgradeFlag() {
		return scaleWifiUpgradeFlag;
	}

	public int getScaleBleUpgradeFlag() {
		return scaleBleUpgradeFlag;
	}

	public String getScaleChargeStatus() {
		return scaleChargeStatus;
	}

	public void setScaleWifiConfigFlag(int scaleWifiConfigFlag) {
		this.scaleWifiConfigFlag = scaleWifiConfigFlag;
	}

	public void setScaleWifiUpgradeFlag(int scaleWifiUpgradeFlag) {
		this.scaleWifiUpgradeFlag = scaleWifiUpgradeFlag;
	}

	public void setScaleBleUpgradeFlag(int scaleBleUpgradeFlag) {
		this.scaleBleUpgradeFlag = scaleBleUpgradeFlag;
	}

	public void setScaleChargeStatus(String scaleChargeStatus) {
		this.scaleChargeStatus = scaleChargeStatus;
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

	public boolean isWechatMode() {
		return isWechatMode;
	}

	public void setWechatMode(boolean isWechatMode) {
		this.isWechatMode = isWechatMode;
	}

	public float getBfpForWechat() {
		return bfpForWechat;
	}

	public float getBmiForWechat() {
		return bmiForWechat;
	}

	public void setBfpForWechat(float bfpForWechat) {
		this.bfpForWechat = bfpForWechat;
	}

	public void setBmiForWechat(float bmiForWechat) {
		this.bmiForWechat = bmiForWechat;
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

	/**
	 * Delegates to the base class, so it does not include the debug report's fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Double division keeps the fraction: a raw weight of 6523 gives 65.23, and a raw weight of 0
	 * gives 0.0.
	 */
	public double getRealWeight() {
		return getWeight() / 100;
	}

	/**
	 * Float division keeps the tenths: a raw impedance of 5123 gives 512.3.
	 */
	public float getRealImp() {
		return getImpedance() / 10;
	}

	/**
	 * Builds the report in a fixed order: the upgrade flags and WeChat values, the status flags,
	 * power, the charge heading, the charge values, the reserved byte, the scaled weight and
	 * impedance, and finally the MAC address.
	 */
	@Override
	public String getDebugDisplayedString(Context mContext) {
		int _wifiFlag = 0;
		int _wifiUpgradeFlag = 0;
		int _bleUpgradeFlag = 0;

		int _pairFlag = 0;
		int _connectFlag = 0;
		int _recordFlag = 0;
		int _weightFlag = 0;
		int _modeFlag = 0;
		int _lockedFlag = 0;
		int _impedianceFlag = 0;

		int _scalePower = 0;

		int _scaleChargeState = 0;
		int _scaleChargerPluged = 0;
		int _scaleChargeProgress = 0;

		byte _reservedByte = 0;

		// Each local is a copy of the field read through its getter, so the zero initial values
		// above are always overwritten before use.
		_wifiFlag = getScaleWifiConfigFlag();
		_wifiUpgradeFlag = getScaleWifiUpgradeFlag();
		_bleUpgradeFlag = getScaleBleUpgradeFlag();
		_pairFlag = getScalePairFlag();
		_connectFlag = getScaleConnectFlag();
		_recordFlag = getScaleRecordFlag();
		_weightFlag = getScaleWeightFlag();
		_modeFlag = getScaleModeFlag();
		_lockedFlag = getScaleLockedFlag();
		_impedianceFlag = getScaleImpedianceFlag();

		_scalePower = getScalePower();

		_reservedByte = getReservedByte();

		boolean isWechatMode = this.isWechatMode();

		StringBuffer sb = new StringBuffer();
		// Each flag line shows the raw number followed by the FlagTranslator label, so an unknown
		// code still appears as its number.
		sb.append("Wifi Flag:")
		.append("\n ==>wifiFlag:").append(_wifiFlag).append(" --- ").append(FlagTranslator.transWifiFlag(mContext, _wifiFlag))
		.append("\n ==>wifiUpgradeFlag:").append(_wifiUpgradeFlag).append(" --- ").append(FlagTranslator.transWifiUpgradeFlag(mContext, _wifiUpgradeFlag))
		.append("\n ==>bleUpgradeFlag:").append(_bleUpgradeFlag).append(" --- ").append(FlagTranslator.transBLEUpgradeFlag(mContext, _bleUpgradeFlag))
		.append("\n ==>WechatMode(BFP/BMI): "+ (isWechatMode ? "YES" : "NO"))
		.append("\n ==>BFPForWechat: " + this.getBfpForWechat())
		.append("\n ==>BmiForWechat: " + this.getBmiForWechat())
		.append("\n\nScale Status Flag:")
		.append("\n ==>pairFlag:").append(_pairFlag).append(" --- ").append(FlagTranslator.transScalePairFlag(_pairFlag))
		.append("\n ==>connectFlag:").append(_connectFlag).append(" --- ").append(FlagTranslator.transScaleConnectFlag(_connectFlag))
		.append("\n ==>recordFlag:").append(_recordFlag).append(" --- ").append(FlagTranslator.transScaleRecordFlag(_recordFlag))
		.append("\n ==>weightFlag:").append(_weightFlag).append(" --- ").append(FlagTranslator.transScaleWeightFlag(_weightFlag))
		.append("\n ==>modeFlag:").append(_modeFlag).append(" --- ").append(FlagTranslator.transScaleModeFlag(_modeFlag))
		.append("\n ==>lockedFlag:").append(_lockedFlag).append(" --- ").append(FlagTranslator.transScaleLockedFlag(_lockedFlag))
		.append("\n ==>impFlag:").append(_impedianceFlag).append(" --- ").append(FlagTranslator.transScaleImpFlag(_impedianceFlag))
		.append("\n\nScale Power==>: ").append(_scalePower)
		.append("\n\nScale Charge status flag (" + this.scaleChargeStatus + "):");

		// The charge values are read only after the status block is appended, but they come from
		// plain getters, so this order does not change the output.
		_scaleChargeProgress = getScaleChargeProgress();
		_scaleChargerPluged = getScaleChargerPluged();
		_scaleChargeState = getScaleChargeState();
		// A byte appended as a number prints signed, so a reserved byte with all bits set prints
		// as -1 before its hex form.
		sb.append("\n ==>scaleChargeProgress:").append(_scaleChargeProgress).append(" --- ").append(FlagTranslator.transScaleChargeProgressFlag(_scaleChargeProgress))
		.append("\n ==>scaleChargerPluged:").append(_scaleChargerPluged).append(" --- ").append(FlagTranslator.transScaleChargePlugedFlag(_scaleChargerPluged))
		.append("\n ==>scaleChargeState:").append(_scaleChargeState).append(" --- ").append(FlagTranslator.transScaleChargeStateFlag(_scaleChargeState))
		.append("\n ==>reservedByte:").append(_reservedByte).append(" --- ").append("0x" + BinaryUtil.byteArrayToHexString(new byte[]{_reservedByte}))
		.append("\n Scale Value==>: ").append(this.getRealWeight())
		.append("\n Impediance Value==>: ").append(this.getRealImp())
		.append("\n\n Mac Address: ").append(this.getMac());
		// The result is plain text for display and is not parsed back into this object.
		return sb.toString();
	}
}
