/*
 * Acts as the public facade through which the library reports events. Each handler builds a Log
 * with one of the event builder classes and hands it to EventUpload, which posts it
 * asynchronously. Only onFeedback passes a callback, so feedback is the only event whose caller
 * learns whether the post succeeded.
 */
package com.solmeza.multi.event.stat;

import static com.solmeza.multi.event.stat.EventStatConstant.CONNECT_CAUSE_NOT_FIND_TARGET_DEVICE;

public class EventStat {

    public static void onInit() {
    }

    /**
     * callBack may be null. Otherwise it gets one onSuccess or onFailed when the post ends. It is
     * never called at all when log events are turned off in the export configuration.
     */
    public static void onFeedback(String type, String extraDesc, IEventStatCallBack callBack) {
        EventUpload.uploadLog(FeedbackEvent.createFeedbackLog(type, extraDesc), callBack);
    }

    public static void onSyncSuccess(String syncType) {
        EventUpload.uploadLog(ProtocolEvent.createSyncSuccessLog(syncType));
    }

    public static void onSyncFailed(String syncType, String cause) {
        EventUpload.uploadLog(ProtocolEvent.createSyncFailedLog(syncType, cause));
    }

    public static void onBindSuccess() {
        EventUpload.uploadLog(ProtocolEvent.createBindSuccessLog());
    }

    //绑定失败:连接失败
    public static void onBindFailedByConnectFailed() {
        // Fixed cause text. Any other cause can be passed straight to onBindFailed.
        onBindFailed("connect_failed");
    }

    //绑定失败:未找到设备
    public static void onBindFailedByNotFindDevice() {
        onBindFailed("not_find_device");
    }

    //绑定失败
    public static void onBindFailed(String cause) {
        EventUpload.uploadLog(ProtocolEvent.createBindFailedLog(cause));
    }

    // 解绑
    public static void onUnbindSuccess() {
        EventUpload.uploadLog(ProtocolEvent.createUnbindSuccessLog());
    }

    // 解绑
    public static void onUnbindFailed(String cause) {
        EventUpload.uploadLog(ProtocolEvent.createUnbindFailedLog(cause));
    }

    // 在线时间
    public static void onOnlineTime(long onlineTime) {

    }

    // 断开连接
    public static void onConnectBreak(String cause) {

    }

    // 连接成功
    public static void onConnectSuccess(long connectTime) {
        EventUpload.uploadLog(ProtocolEvent.createConnectSuccessLog(connectTime));
    }


    // 连接失败
    public static void onConnectFailed() {
        EventUpload.uploadLog(ProtocolEvent.createConnectFailedLog());
    }

    // 连接失败，未扫描到已绑定设备的原因不上报
    public static void onConnectFailedEffectCause(String cause) {
        // The check calls equals on the constant, so a null cause is still uploaded. Only an exact
        // match of the not-found-device text is dropped.
        if (CONNECT_CAUSE_NOT_FIND_TARGET_DEVICE.equals(cause)) {
            return;
        }
        EventUpload.uploadLog(ProtocolEvent.createConnectFailedEffectCauseLog(cause));
    }

    // 测试
    public static void onTest(String key, boolean isSuccess) {
        EventUpload.uploadLog(ProtocolEvent.createTestLog(key, isSuccess));
    }

    // DFU成功
    public static void onDfuSuccess(long duration, String filePath) {
        EventUpload.uploadLog(ProtocolEvent.createDfuSuccessLog(duration, filePath));
    }

    // DFU失败
    public static void onDfuFailed(String cause) {
        EventUpload.uploadLog(ProtocolEvent.createDfuFailedLog(cause));
    }

    // DFU过程中出错
    public static void onDfuErrorOccurred(String error) {
        EventUpload.uploadLog(ProtocolEvent.createDfuErrorOccurred(error));
    }

    // DFU正在进行状态
    public static void onDfuInDoingState(String percent) {
        // The percent arrives as text and is passed on without any range check here.
        EventUpload.uploadLog(ProtocolEvent.createDfuInDoingStateLog(percent));
    }

    // DFU完成状态
    public static void onDfuInCompletedState(String percent) {
        EventUpload.uploadLog(ProtocolEvent.createDfuInCompleteStateLog(percent));
    }

    public static void onHardwareLog(String logJson) {
        EventUpload.uploadLog(DeviceInfoEvent.createHardwareLog(logJson));
    }

}
