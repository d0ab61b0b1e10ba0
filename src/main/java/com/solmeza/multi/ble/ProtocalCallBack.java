/*
 * Collects in one listener what the device side sends back: replies to settings commands, synced
 * health records such as sleep, sport, heart rate, blood pressure and GPS, live data, GPS control
 * and status, device info and function tables, logs, raw bytes, and the switch-data messages of a
 * sport session. Each method hands over either parsed objects or the bytes as received.
 */
package com.solmeza.multi.ble;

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
 * 设备数据与事件的回调，由 ProtocolUtils.setProtocalCallBack 注册
 */
public interface ProtocalCallBack {

    void onDeviceParaChanged(DeviceChangedPara changedPara);

    /**
     * System events come as four plain ints, with no parsed object.
     */
    void onSysEvt(int event, int sportItem, int realTimeMode, int action);

    void getMacAddressReply(boolean success);

    /**
     * The address comes as raw bytes, not as formatted text.
     */
    void onMacAddr(byte[] macAdrress);

    /**
     * Most settings replies carry only a success flag; setCustomAntiLostParaReply also returns the
     * parameter, and setMaxHeartRateEarlyWarningReply carries nothing.
     */
    void setHandModeReply(boolean success);

    void setMusicOnoffReply(boolean success);

    void setUserInfoReply(boolean success);

    void setSportGoalReply(boolean success);

    void setClockReply(boolean success);

    void setCustomAntiLostSwitchReply(boolean success);

    void setCustomAntiLostParaReply(int para, boolean success);

    void setMaxHeartRateEarlyWarningReply();

    /**
     * Receives the bytes as given with no parsed object; onWriteDataToBle and onSensorData do the
     * same for their data.
     */
    void healthData(byte[] oriData);

    void onActivityData(SportData sportData, int currentPacket);

    /**
     * Synced records arrive as a pair, the record itself and its matching AndItems object; onGps
     * differs and takes its items as a plain list.
     */
    void onSleepData(healthSleep healthsleep, healthSleepAndItems data);

    void onHealthSport(HealthSport healthsport, HealthSportAndItems healthSportItems);

    void onHealthHeartRate(HealthHeartRate healthheartRate, HealthHeartRateAndItems healthheartRateItems);

    void onBloodPressed(HealthBloodPressed healthBloodPressed, HealthBloodPressedAndItems healthBloodPressedItems);

    void onLiveData(RealTimeHealthData healthRealTime);

    void onGps(HealthGps healthGps, List<HealthGpsItem> healthGpsItems);

    /**
     * Blood pressure measuring and calibration answers use the JSON protocol reply types, unlike
     * the records above.
     */
    void bloodPressedMeasureReply(BPMeasureReply paraReply);

    void bloodPressedCalibration(BPCalibrationReply paraReply);

    /**
     * GPS hot-start parameters are set with a success flag and read back as a GpsHotStartParam.
     */
    void onSetHotStartGpsPara(boolean success);

    void onGetHotStartGpsPara(GpsHotStartParam hotstartparma);

    void onGetGpsStatus(GpsStatus gpsStatus);

    void onControlGps(ControlGpsReply controlGpsReply);

    void onGetGpsInfo(GPSInfo gpsInfo);

    /**
     * GPS sync reports progress as an int and ends with this separate call.
     */
    void syncGpsFinish();

    void onSyncGpsProgress(int progress);

    void onSetConnParam(ConnParamReply param);

    /**
     * The device describes itself in several objects: function table, basic info, sensor
     * parameters and the software version summary.
     */
    void onFuncTable(FunctionInfos function);

    void onDeviceInfo(BasicInfos basicInfo);

    /**
     * isLastOne marks the final piece of log data, so a caller can join the pieces until it is
     * true.
     */
    void onLogData(byte[] logData, boolean isLastOne);

    void onHrSensorParam(HrSensorParam hrsensor);

    void onGsensorParam(GsensorParam gsensor);

    void getFitnessData(FitnessData data);

    void getDeviceSummarySoftInfo(DeviceSummarySoftVersionInfo version);

    void setUpHandGestrueReply(boolean success);

    /**
     * Switch data comes in App, Ble and AppBle families, and every one of these calls also passes
     * currentPacket.
     */
    void onSwitchDataAppIng(SwitchDataAppIngReply swDataBleIng, int currentPacket);

    void onSwitchDataBleIng(SwitchDataBleIng swDataBleIng, int currentPacket);

    void onSwitchDataBleStart(SwitchDataBleStart appData, int currentPacket);

    void onSwitchDataBleEnd(SwitchDataBleEnd appData, int currentPacket);

    void onSwitchDataBlePause(SwitchDataBlePause appData, int currentPacket);

    void onSwitchDataBleRestore(SwitchDataBleRestore appData, int currentPacket);

    void onWriteDataToBle(byte[] oriData);

    void onSensorData(byte[] sensorRawData);

    void onSwitchDataAppEnd(SwitchDataAppEndReply data, int currentPacket);

    void onSwitchDataAppPause(SwitchDataAppPauseReply data, int currentPacket);

    void onSwitchDataAppRestore(SwitchDataAppRestoreReply data, int currentPacket);

    void onSwitchDataAppStart(SwitchDataAppStartReply data, int currentPacket);

    void onSwitchDataAppBleEnd(SwitchDataAppBleEnd data, int currentPacket);

    void onSwitchDataAppBlePause(SwitchDataAppBlePause data, int currentPacket);

    void onSwitchDataAppBleRestore(SwitchDataAppBleRestore data, int currentPacket);

}
