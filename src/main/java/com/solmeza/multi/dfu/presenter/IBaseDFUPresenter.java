/*
 * Lists the callbacks that a DFU run sends to its presenter: prepare, progress, retry, cancel, two
 * success variants, a non-fatal error report, and one method for each fatal failure reason.
 * BaseDFUPresenter turns each into statistics and listener events.
 */
package com.solmeza.multi.dfu.presenter;

/**
 * 升级 Presenter 的基础接口
 */

public interface IBaseDFUPresenter {

    void onPrepare();

    void onRestart(int currTime);

    void onFailedByEnterDFUModeFailed(String detailError);

    void onFailedByNotFindTargetDFUDevice();

    void onFailedByFileError();

    void onFailedByPhoneBluetoothError();

    void onOtherErrorOccurred(int errorCode, String message);

    void onFailedByConfigParaError();

    void onFailedByOutOfMaxRetryTimes();

    void onFailedByDeviceNotReboot();

    void onCancel();

    void onProgress(int progress);

    void onSuccess();

    void onSuccessAndNeedToPromptUser();
}
