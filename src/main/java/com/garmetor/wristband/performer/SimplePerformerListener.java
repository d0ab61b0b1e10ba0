/*
 * Implements every PerformerListener callback: command send results, phone and camera actions,
 * unbinding, real-time health, ECG and motion sensor streams, replies carrying alarms,
 * notification settings, version, configuration and battery, and the start, results and end of a
 * data sync.
 */
package com.garmetor.wristband.performer;

import com.garmetor.wristband.bean.EcgBean;
import com.garmetor.wristband.bean.SleepTotalData;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.NotificationConfig;

import java.util.List;

/**
 * Every callback is a no-op, so a listener overrides only what it needs.
 */
public class SimplePerformerListener implements PerformerListener {

    @Override
    public void onCommandSend(boolean result, int commandType) {
    }

    @Override
    public void onFindPhone() {
    }

    @Override
    public void onHungUpPhone() {
    }

    @Override
    public void onCameraTakePhoto() {
    }

    @Override
    public void onUserUnBind(boolean result) {
    }

    /**
     * The open, result and close callbacks for real-time health data all carry healthyType, so one
     * override can serve several measurement kinds.
     */
    @Override
    public void onOpenHealthyRealTimeData(int healthyType, boolean result) {
    }

    @Override
    public void onResultHealthyRealTimeData(int healthyType, int state, int notProgress, int progress, int value) {
    }

    @Override
    public void onResultEcgRealTimeData(byte[] ecgData) {
    }

    @Override
    public void onCloseHealthyRealTimeData(int healthyType) {
    }

    @Override
    public void onOpenGSensor(boolean result) {
    }

    @Override
    public void onResultGSensor(byte[] gSensorData) {
    }

    @Override
    public void onCloseGSensor() {
    }

    /**
     * These reply callbacks hand over parsed objects such as WristbandVersion and WristbandConfig;
     * with the empty bodies here, the wristband's answer is discarded.
     */
    @Override
    public void onResponseAlarmList(List<WristbandAlarm> data) {
    }

    @Override
    public void onResponseNotificationConfig(NotificationConfig data) {
    }

    @Override
    public void onResponseWristbandVersion(WristbandVersion data) {
    }

    @Override
    public void onResponseWristbandConfig(WristbandConfig data) {
    }

    @Override
    public void onResponseBattery(int level, int charging) {
    }

    @Override
    public void onResponseEnterOTA(boolean success, int type) {
    }

    /**
     * Synced data is passed to the result callbacks below; a subclass that keeps their empty
     * bodies drops those lists.
     */
    @Override
    public void onSyncDataStart(int checkResult) {
    }

    @Override
    public void onSyncDataEnd(boolean success) {
    }

    @Override
    public void onSyncDataResult(List<SyncRawData> rawDataList) {
    }

    @Override
    public void onSyncDataEcgResult(List<EcgBean> dataList) {
    }

    @Override
    public void onSyncDataSleepTotalData(List<SleepTotalData> dataList) {
    }

    @Override
    public void onSyncDataTodayTotalData(TodayTotalData data) {
    }
}
