/*
 * Supplies an empty body for every callback of ProtocalCallBack, so a listener can extend it and
 * override only the replies it handles instead of implementing the whole interface. No method here
 * reads its arguments, keeps state or calls another, so call order and threading place no demands
 * on this class itself. All behavior comes from subclasses, and an override need not call super
 * because the inherited body does nothing.
 */
package com.solmeza.multi.dfu;

import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.ConnParamReply;
import com.solmeza.multi.entity.ControlGpsReply;
import com.solmeza.multi.entity.DeviceChangedPara;
import com.solmeza.multi.entity.GPSInfo;
import com.solmeza.multi.entity.GpsHotStartParam;
import com.solmeza.multi.entity.GpsStatus;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DeviceSummarySoftVersionInfo;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;

import java.util.List;

/**
 * No-op implementation of ProtocalCallBack; subclasses override only the
 * callbacks they need.
 */
public class BaseDfuProtocolCallBack implements ProtocalCallBack {

	/**
	 * Arguments are never read here, so a null changedPara passes through without an exception.
	 */
	@Override
	public void onDeviceParaChanged(DeviceChangedPara changedPara) {
	}

	@Override
	public void onSysEvt(int event, int sportItem, int realTimeMode, int action) {
	}

	@Override
	public void getMacAddressReply(boolean success) {
	}

	/**
	 * The byte array is neither copied nor stored by this default, so a subclass that needs the
	 * address after the call must keep its own reference or copy.
	 */
	@Override
	public void onMacAddr(byte[] macAdrress) {
	}

	@Override
	public void setHandModeReply(boolean success) {
	}

	@Override
	public void setMusicOnoffReply(boolean success) {
	}

	@Override
	public void setUserInfoReply(boolean success) {
	}

	@Override
	public void setSportGoalReply(boolean success) {
	}

	@Override
	public void setClockReply(boolean success) {
	}

	@Override
	public void setCustomAntiLostSwitchReply(boolean success) {
	}

	@Override
	public void setCustomAntiLostParaReply(int para, boolean success) {
	}

	@Override
	public void setMaxHeartRateEarlyWarningReply() {
	}

	/**
	 * Raw bytes are ignored at this level, and a subclass that parses them decides what an empty
	 * or null array means.
	 */
	@Override
	public void healthData(byte[] oriData) {
	}

	/**
	 * currentPacket is ignored here, and this class has no fields, so an override that tracks
	 * progress across packets must keep its own counter.
	 */
	@Override
	public void onActivityData(SportData sportData, int currentPacket) {
	}

	@Override
	public void onSleepData(healthSleep healthsleep, healthSleepAndItems data) {
	}

	@Override
	public void onHealthSport(HealthSport healthsport,
			HealthSportAndItems healthSportItems) {
	}

	@Override
	public void onHealthHeartRate(HealthHeartRate healthheartRate,
			HealthHeartRateAndItems healthheartRateItems) {
	}

	@Override
	public void onBloodPressed(HealthBloodPressed healthBloodPressed,
			HealthBloodPressedAndItems healthBloodPressedItems) {
	}

	@Override
	public void onLiveData(RealTimeHealthData healthRealTime) {
	}

	/**
	 * The GPS item list is never iterated here, so an empty or null list causes no failure in this
	 * default.
	 */
	@Override
	public void onGps(HealthGps healthGps, List<HealthGpsItem> healthGpsItems) {
	}

	@Override
	public void bloodPressedMeasureReply(BPMeasureReply paraReply) {
	}

	@Override
	public void bloodPressedCalibration(BPCalibrationReply paraReply) {
	}

	@Override
	public void onSetHotStartGpsPara(boolean success) {
	}

	@Override
	public void onGetHotStartGpsPara(GpsHotStartParam hotstartparma) {
	}

	@Override
	public void onGetGpsStatus(GpsStatus gpsStatus) {
	}

	@Override
	public void onControlGps(ControlGpsReply controlGpsReply) {
	}

	@Override
	public void onGetGpsInfo(GPSInfo gpsInfo) {
	}

	@Override
	public void syncGpsFinish() {
	}

	/**
	 * Progress is not range-checked, so any int, including a negative one, is accepted and
	 * dropped.
	 */
	@Override
	public void onSyncGpsProgress(int progress) {
	}

	@Override
	public void onSetConnParam(ConnParamReply param) {
	}

	@Override
	public void onFuncTable(FunctionInfos function) {
	}

	@Override
	public void onDeviceInfo(BasicInfos basicInfo) {
	}

	/**
	 * Nothing is stored between calls, so an override that joins log chunks has to hold them
	 * itself and can use isLastOne to know when its buffer is complete.
	 */
	@Override
	public void onLogData(byte[] logData, boolean isLastOne) {
	}

	@Override
	public void onHrSensorParam(HrSensorParam hrsensor) {
	}

	@Override
	public void onGsensorParam(GsensorParam gsensor) {
	}

	@Override
	public void getFitnessData(FitnessData data) {
	}

	@Override
	public void getDeviceSummarySoftInfo(DeviceSummarySoftVersionInfo version) {
	}

	@Override
	public void setUpHandGestrueReply(boolean success) {
	}
	/**
	 * Each switch-data callback takes a packet index and, like the rest, ignores both arguments,
	 * so overriding one stage does not require overriding the others.
	 */
	@Override
	public void onSwitchDataAppIng(SwitchDataAppIngReply swDataBleIng,
			int currentPacket) {
	}


	@Override
	public void onSwitchDataBleIng(SwitchDataBleIng swDataBleIng,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataBleStart(SwitchDataBleStart appData,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataBleEnd(SwitchDataBleEnd appData, int currentPacket) {
	}

	@Override
	public void onSwitchDataBlePause(SwitchDataBlePause appData,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataBleRestore(SwitchDataBleRestore appData,
			int currentPacket) {
	}



	/**
	 * Nothing is done with these bytes unless an override acts on them, and a null array is
	 * accepted without error.
	 */
	@Override
	public void onWriteDataToBle(byte[] oriData) {
	}

	@Override
	public void onSensorData(byte[] sensorRawData) {
	}

	@Override
	public void onSwitchDataAppEnd(SwitchDataAppEndReply data, int currentPacket) {
	}

	@Override
	public void onSwitchDataAppPause(SwitchDataAppPauseReply data,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataAppRestore(SwitchDataAppRestoreReply data,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataAppStart(SwitchDataAppStartReply data,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataAppBleEnd(SwitchDataAppBleEnd data,
			int currentPacket) {
	}

	@Override
	public void onSwitchDataAppBlePause(SwitchDataAppBlePause data,
			int currentPacket) {
	}

	/**
	 * Without an override, restore replies are silently discarded, the same as every other
	 * callback in this class.
	 */
	@Override
	public void onSwitchDataAppBleRestore(SwitchDataAppBleRestore data,
			int currentPacket) {
	}

}
