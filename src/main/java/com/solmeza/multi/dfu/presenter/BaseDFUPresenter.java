/*
 * Maps each DFU lifecycle callback to statistics events in EventStat and to listener events sent
 * through the DFUStateListenerHelper singleton. mStartTime is set in onPrepare and read by both
 * success methods to report the run time in seconds, then reset to 0. mEventEffectCause gathers
 * messages from onOtherErrorOccurred; its result is reported on success and when retries run out.
 * Each onFailedBy method sends both a failure event and an error event with its reason as a
 * string, then notifies listeners with the matching FailReason.
 */
package com.solmeza.multi.dfu.presenter;

import android.text.TextUtils;

import com.solmeza.multi.dfu.DFUConfig;
import com.solmeza.multi.dfu.DFUState;
import com.solmeza.multi.dfu.DFUStateListenerHelper;
import com.solmeza.multi.event.stat.EventEffectCause;
import com.solmeza.multi.event.stat.EventStat;

public class BaseDFUPresenter implements IBaseDFUPresenter {

    private long mStartTime = 0;
    /**
     * Stays null unless both the device ID and the MAC address are non-empty; for example "dev1"
     * and "AA:BB" give "dev1AA:BB".
     */
    private String mDeviceUniqueId;
    /**
     * Collects the non-fatal error messages for this presenter; nothing here clears it, so it
     * keeps growing across retries.
     */
    private EventEffectCause mEventEffectCause = new EventEffectCause();

    public BaseDFUPresenter(DFUConfig config) {

        // A null config or an empty ID or address leaves mDeviceUniqueId null, so the per-device
        // state events in onPrepare and the success methods are skipped.
        if (config != null
                && !TextUtils.isEmpty(config.getDeviceId())
                && !TextUtils.isEmpty(config.getMacAddress())) {
            mDeviceUniqueId = config.getDeviceId() + config.getMacAddress();
        }
    }

    @Override
    public void onPrepare() {
        mStartTime = System.currentTimeMillis();
        DFUStateListenerHelper.getHelper().onPrepare();

        if (!TextUtils.isEmpty(mDeviceUniqueId)) {
            EventStat.onDfuInDoingState(mDeviceUniqueId);
        }
    }

    /**
     * 切换为Dfu模式错误
     */
    @Override
    public void onFailedByEnterDFUModeFailed(String detailError) {

        // The reason's string form and the detail are joined with a colon, so an empty detail
        // still leaves a trailing colon.
        EventStat.onDfuFailed(DFUState.FailReason.ENTER_DFU_MODE_FAILED + ":" + detailError);
        EventStat.onDfuErrorOccurred(DFUState.FailReason.ENTER_DFU_MODE_FAILED + ":" + detailError);

        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.ENTER_DFU_MODE_FAILED);
    }

    /**
     * 未找到Dfu设备
     */
    @Override
    public void onFailedByNotFindTargetDFUDevice() {

        // Concatenating with "" turns the reason into its string form for the statistics call.
        EventStat.onDfuFailed("" + DFUState.FailReason.NOT_FIND_TARGET_DEVICE);
        EventStat.onDfuErrorOccurred("" + DFUState.FailReason.NOT_FIND_TARGET_DEVICE);
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.NOT_FIND_TARGET_DEVICE);
    }

    /**
     * 固件文件异常
     */
    @Override
    public void onFailedByFileError() {
        EventStat.onDfuFailed("" + DFUState.FailReason.FILE_ERROR);
        EventStat.onDfuErrorOccurred("" + DFUState.FailReason.FILE_ERROR);
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.FILE_ERROR);
    }

    /**
     * 系统蓝牙错误
     */
    @Override
    public void onFailedByPhoneBluetoothError() {
        EventStat.onDfuFailed("" + DFUState.FailReason.PHONE_BLUETOOTH_ERROR);
        EventStat.onDfuErrorOccurred("" + DFUState.FailReason.PHONE_BLUETOOTH_ERROR);
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.PHONE_BLUETOOTH_ERROR);
    }

    /**
     * 记录其他错误信息
     */
    @Override
    public void onOtherErrorOccurred(int errorCode, String message) {

        // For code 133 and message "gatt error", this builds "[133]gatt error"; it is recorded and
        // reported, but listeners are not told and the run is not failed.
        String logMsg = "[" + errorCode + "]" + message;
        mEventEffectCause.addCause(logMsg);
        EventStat.onDfuErrorOccurred(logMsg);
    }

    /**
     * 升级参数配置设置错误
     */
    @Override
    public void onFailedByConfigParaError() {
        EventStat.onDfuFailed("" + DFUState.FailReason.CONFIG_PARAS_ERROR);
        EventStat.onDfuErrorOccurred("" + DFUState.FailReason.CONFIG_PARAS_ERROR);
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.CONFIG_PARAS_ERROR);
    }

    /**
     * dfu 超过最大重试次数
     */
    @Override
    public void onFailedByOutOfMaxRetryTimes() {
        // Reports the gathered causes instead of a reason name and skips onDfuErrorOccurred,
        // because each cause was already reported when it was added.
        EventStat.onDfuFailed(mEventEffectCause.getResult());
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.OTHER);
    }

    /**
     * 升级结束后 设备没有重启
     */
    @Override
    public void onFailedByDeviceNotReboot() {
        EventStat.onDfuFailed("" + DFUState.FailReason.DEVICE_NOT_REBOOT);
        EventStat.onDfuErrorOccurred("" + DFUState.FailReason.DEVICE_NOT_REBOOT);
        DFUStateListenerHelper.getHelper().onFailed(DFUState.FailReason.DEVICE_NOT_REBOOT);
    }

    @Override
    public void onRestart(int currTime) {
        DFUStateListenerHelper.getHelper().onRetry(currTime);
    }

    @Override
    public void onCancel() {
        // Cancel only notifies listeners; no statistics event is sent.
        DFUStateListenerHelper.getHelper().onCanceled();
    }

    @Override
    public void onSuccess() {

        // Integer division truncates to whole seconds; for example 65432 ms is reported as 65. If
        // onPrepare did not run first, mStartTime is 0 and the value is the full current epoch
        // time.
        long usedTime = System.currentTimeMillis() - mStartTime;
        EventStat.onDfuSuccess(usedTime / 1000, mEventEffectCause.getResult());
        // The reset means a second success call without a new onPrepare measures from 0.
        mStartTime = 0;

        if (!TextUtils.isEmpty(mDeviceUniqueId)) {
            EventStat.onDfuInCompletedState(mDeviceUniqueId);
        }

        DFUStateListenerHelper.getHelper().onSuccess();
    }

    @Override
    public void onSuccessAndNeedToPromptUser() {

        // Reports statistics exactly as onSuccess does; only the listener callback differs.
        long usedTime = System.currentTimeMillis() - mStartTime;
        EventStat.onDfuSuccess(usedTime / 1000, mEventEffectCause.getResult());
        mStartTime = 0;

        if (!TextUtils.isEmpty(mDeviceUniqueId)) {
            EventStat.onDfuInCompletedState(mDeviceUniqueId);
        }
        DFUStateListenerHelper.getHelper().onSuccessAndNeedToPromptUser();
    }

    @Override
    public void onProgress(int progress) {
        DFUStateListenerHelper.getHelper().onProgress(progress);
    }
}
