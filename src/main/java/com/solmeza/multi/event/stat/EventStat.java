package com.solmeza.multi.event.stat;

import com.aliyun.sls.android.sdk.model.Log;

import static com.solmeza.multi.event.stat.EventStatConstant.CONNECT_CAUSE_NOT_FIND_TARGET_DEVICE;

public class EventStat {

    public static void onInit() {
    }

    /**
     * This is the only event that forwards a callback. All the other events upload without one, so
     * their results are never reported.
     */
    public static void onFeedback(String type, String extraDesc, IEventStatCallBack callBack) {
        Log log = FeedbackEvent.createFeedbackLog(type, extraDesc);
        EventUpload.uploadLog(log, callBack);
    }

    public static void onSyncSuccess(String syncType) {
        Log log = ProtocolEvent.createSyncSuccessLog(syncType);
        EventUpload.uploadLog(log);
    }

    public static void onSyncFailed(String syncType, String cause) {
        Log log = ProtocolEvent.createSyncFailedLog(syncType, cause);
        EventUpload.uploadLog(log);
    }

    public static void onBindSuccess() {
        Log log = ProtocolEvent.createBindSuccessLog();
        EventUpload.uploadLog(log);
    }

    //绑定失败:连接失败
    public static void onBindFailedByConnectFailed() {
        onBindFailed("connect_failed");
    }

    //绑定失败:未找到设备
    public static void onBindFailedByNotFindDevice() {
        onBindFailed("not_find_device");
    }

    //绑定失败
    public static void onBindFailed(String cause) {
        Log log = ProtocolEvent.createBindFailedLog(cause);
        EventUpload.uploadLog(log);
    }

    // 解绑
    public static void onUnbindSuccess() {
        Log log = ProtocolEvent.createUnbindSuccessLog();
        EventUpload.uploadLog(log);
    }

    // 解绑
    public static void onUnbindFailed(String cause) {
        Log log = ProtocolEvent.createUnbindFailedLog(cause);
        EventUpload.uploadLog(log);
    }

    // 在线时间
    public static void onOnlineTime(long onlineTime) {

    }

    // 断开连接
    public static void onConnectBreak(String cause) {

    }

    // 连接成功
    public static void onConnectSuccess(long connectTime) {
        Log log = ProtocolEvent.createConnectSuccessLog(connectTime);
        EventUpload.uploadLog(log);
    }


    // 连接失败
    public static void onConnectFailed() {
        Log log = ProtocolEvent.createConnectFailedLog();
        EventUpload.uploadLog(log);
    }

    // 连接失败，未扫描到已绑定设备的原因不上报
    public static void onConnectFailedEffectCause(String cause) {
        // The "bound device not found by scan" cause is dropped here, so this cause is never
        // uploaded.
        if (CONNECT_CAUSE_NOT_FIND_TARGET_DEVICE.equals(cause)) {
            return;
        }
        Log log = ProtocolEvent.createConnectFailedEffectCauseLog(cause);
        EventUpload.uploadLog(log);
    }

    // 测试
    public static void onTest(String key, boolean isSuccess) {
        Log log = ProtocolEvent.createTestLog(key, isSuccess);
        EventUpload.uploadLog(log);
    }

    // DFU成功
    public static void onDfuSuccess(long duration, String filePath) {
        Log log = ProtocolEvent.createDfuSuccessLog(duration, filePath);
        EventUpload.uploadLog(log);
    }

    // DFU失败
    public static void onDfuFailed(String cause) {
        Log log = ProtocolEvent.createDfuFailedLog(cause);
        EventUpload.uploadLog(log);
    }

    // DFU过程中出错
    public static void onDfuErrorOccurred(String error) {
        Log log = ProtocolEvent.createDfuErrorOccurred(error);
        EventUpload.uploadLog(log);
    }

    // DFU正在进行状态
    public static void onDfuInDoingState(String percent) {
        Log log = ProtocolEvent.createDfuInDoingStateLog(percent);
        EventUpload.uploadLog(log);
    }

    // DFU完成状态
    public static void onDfuInCompletedState(String percent) {
        Log log = ProtocolEvent.createDfuInCompleteStateLog(percent);
        EventUpload.uploadLog(log);
    }

    /**
     * Sends the hardware JSON through the same upload path as every other event.
     */
    public static void onHardwareLog(String logJson) {
        EventUpload.uploadLog(DeviceInfoEvent.createHardwareLog(logJson));
    }

}
