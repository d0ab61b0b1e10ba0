/*
 * Drives a firmware upgrade of one BLE device from start(DFUConfig) to a success, failure or
 * cancel report. start checks the config, then either sends the enter-DFU-mode command to the
 * connected device or scans for it. The scan, connect, disconnect and enter-mode tasks hand
 * control forward until upgrade() launches DFUService through the Nordic DFU library. Library
 * events arrive on one shared DfuProgressListener and lead to a result check, an end, or a delayed
 * restart. The mIsDoing flag and retry counters are shared by every path, and release() resets
 * them and drops all pending delayed steps.
 */
package com.solmeza.multi.dfu;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.dfu.presenter.BaseDFUPresenter;
import com.solmeza.multi.dfu.presenter.DFULibProgressStateChangePresenter;
import com.solmeza.multi.dfu.presenter.IBaseDFUPresenter;
import com.solmeza.multi.dfu.presenter.IDFULibProgressStateChange;
import com.solmeza.multi.dfu.task.CheckDFUResultTask;
import com.solmeza.multi.dfu.task.DFUConnectTask;
import com.solmeza.multi.dfu.task.DFUDisconnectTask;
import com.solmeza.multi.dfu.task.EnterDFUModeTask;
import com.solmeza.multi.dfu.task.ScanTargetDFUDeviceTask;
import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.dfu.utils.ReOpenPhoneBluetoothSwitchTask;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DFUManager {
    /**
     * Eagerly created singleton returned by getManager(); all state below is shared by every
     * caller of that one instance.
     */
    private static DFUManager instance = new DFUManager();

    /**
     * 配置参数
     */
    private DFUConfig mDfuConfig;

    /**
     * 进度以及结果处理的回调接口
     */
    private IBaseDFUPresenter mIBaseDfuPresenter;
    /**
     * upgrade() arms this presenter through onStart with a timeout listener, library events report
     * activity to it with onStateChange, and completion, abort, error or cancel close it with
     * onEnd; both presenters are rebuilt on every accepted start call.
     */
    private IDFULibProgressStateChange mIDFULibProgressStateChange;

    /**
     * True from an accepted start until release(). start refuses while it is set, and cancel,
     * reStart, receiveCancelNotify and handleNoResponseScene return early while it is clear.
     */
    private boolean mIsDoing = false;

    /**
     * 重试次数
     */
    private int mRetryTimes = 0;
    /**
     * 重试最大次数
     */
    private static final int MAX_RETRY_TIMES = 6;

    /**
     * 尝试直接连接次数
     */
    private int mTryToConnectDirectTimes = 0;

    /**
     * 上一次进度更新的幅度
     */
    private int mLastProgress = 0;

    /**
     * dfu库中的进度回调
     */
    private DfuProgressListener dfuProgressListener;

    /**
     * 升级中断是否由dfu库引起（用户主动取消时为false）
     */
    private boolean isCanceledByNodicDfuLib = true;

    /**
     * One instance of each step task is kept; each starter stops the previous task before
     * replacing it, and stopAllTask stops and clears all five.
     */
    private CheckDFUResultTask mCheckDFUResultTask;
    private ScanTargetDFUDeviceTask mScanTargetDFUDeviceTask;
    private DFUConnectTask mDfuConnectTask;
    private DFUDisconnectTask mDfuDisconnectTask;
    private EnterDFUModeTask mEnterDFUModeTask;

    /**
     * Main-looper handler for the restart, delayed connect and cancel-fallback delays; release()
     * removes all of its pending runnables, which is what stops a scheduled restart once the flow
     * has ended.
     */
    private Handler delayTimeHandler = new Handler(Looper.getMainLooper());

    /**
     * 构造函数
     */
    private DFUManager() {
        // Registered with the library only from upgrade() until completion, restart or release.
        // Connection, start, progress, validation and disconnect events report activity through
        // onStateChange, while completion, abort and error close the state presenter instead.
        dfuProgressListener = new DfuProgressListener() {
            @Override
            public void onDeviceConnecting(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDeviceConnecting");
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDeviceConnected(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDeviceConnected");
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDfuProcessStarting");
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDfuProcessStarted(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDfuProcessStarted");
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onEnablingDfuMode(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onEnablingDfuMode");
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onProgressChanged(
                    String deviceAddress,
                    int percent, float speed, float avgSpeed,
                    int currentPart, int partsTotal) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onProgressChanged, progress = " + percent);

                // 100%的完成状态由onDfuCompleted反馈
                if (percent <= 99) {
                    mIBaseDfuPresenter.onProgress(percent);
                }

                // Activity is reported for every percent, including 100, so the timeout presenter
                // sees progress even when the value is not forwarded.
                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onFirmwareValidating");

                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDeviceDisconnecting");

                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDeviceDisconnected(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDeviceDisconnected");

                mIDFULibProgressStateChange.onStateChange();
            }

            @Override
            public void onDfuCompleted(String deviceAddress) {
                DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDfuCompleted");


                // Completion reports 100 first, then closes the state presenter and unregisters
                // the listener before the result check, so no further library events reach this
                // flow during the check.
                mIBaseDfuPresenter.onProgress(100);
                mIDFULibProgressStateChange.onEnd();

                DfuServiceListenerHelper.unregisterProgressListener(ProtocolUtils.getInstance().getContext(), dfuProgressListener);

                // 检查升级结果
                checkDfuResult(deviceAddress);
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                // The flag stays true unless cancel() cleared it, so an abort the user did not
                // request is retried through the delayed restart, while a requested one ends the
                // flow.
                if (isCanceledByNodicDfuLib) {
                    // 由dfu库引起的中断，准备重新升级
                    DFULog.e("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDfuAborted by nodic-dfu-lib");
                    mIDFULibProgressStateChange.onEnd();

                    prepareToRestart();

                } else {
                    DFULog.i("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] onDfuAborted");
                    receiveCancelNotify();
                }
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                DFULog.e("IDO_BLE_DFU", "[DFUManager:DfuProgressListener] error=" + error + ", errorType=" + errorType + "," + message);

                // Every library error closes the state presenter before handleError chooses
                // between ending and retrying.
                mIDFULibProgressStateChange.onEnd();

                handleError(error, errorType, message);
            }
        };
    }

    /**
     * 检查升级后设备所处的状态
     *
     * @param deviceAddress 设备地址
     */
    private void checkDfuResult(String deviceAddress) {
        DFULog.i("IDO_BLE_DFU", "to check dfu result");

        if (mCheckDFUResultTask != null) {
            mCheckDFUResultTask.stop();
        }
        mCheckDFUResultTask = new CheckDFUResultTask();
        // All three outcomes release the flow as a success; only a device seen back in normal
        // state gives a plain onSuccess, while a device still in DFU mode or one whose state
        // cannot be checked leads to onSuccessAndNeedToPromptUser.
        mCheckDFUResultTask.start(new CheckDFUResultTask.IResult() {
            @Override
            public void onDeviceInNormalState() {
                upgradeSuccess();
                mIBaseDfuPresenter.onSuccess();
            }

            @Override
            public void onDeviceInDfuState() {
                upgradeSuccess();
                mIBaseDfuPresenter.onSuccessAndNeedToPromptUser();
            }

            @Override
            public void onCannotCheckDeviceStatus() {
                upgradeSuccess();
                mIBaseDfuPresenter.onSuccessAndNeedToPromptUser();
            }
        }, deviceAddress);
    }

    /**
     * 对错误码进行处理
     *
     * @param error     错误码，其取值在DfuBaseService中可以查询到
     * @param errorType 错误类型
     */
    private void handleError(int error, int errorType, String msg) {
        // Codes in the first two branches end the flow without a retry; every other code is
        // reported to the presenter and then scheduled for restart, so it counts toward the retry
        // limit in reStart.
        if (error == 0x1001 || error == 0x100C || error == 0x1009) {
            // 升级文件错误
            upgradeFailed();
            mIBaseDfuPresenter.onFailedByFileError();
        } else if (error == 0x100A) {
            // 手机蓝牙开关关闭
            upgradeFailed();
            mIBaseDfuPresenter.onFailedByPhoneBluetoothError();
        } else {
            mIBaseDfuPresenter.onOtherErrorOccurred(error, msg);
            prepareToRestart();
        }
    }

    /**
     * Returns the single shared instance; the constructor is private.
     */
    public static DFUManager getManager() {
        return instance;
    }

    /**
     * 准备重新升级
     */
    private void prepareToRestart() {
        // Stops tasks and cancels the running transfer but, unlike release(), keeps mIsDoing and
        // the counters, so the later reStart still runs and keeps counting.
        releaseAndPrepareToRestart();
        DFULog.e("IDO_BLE_DFU", "[DFUManager] wait for restart ..." + (mRetryTimes + 1));

        // 延迟15s
        delayTimeHandler.postDelayed(new Runnable() {

            // The service is stopped 15 s after prepareToRestart, and reStart runs 5 s after that,
            // 20 s after the call in all.
            @Override
            public void run() {
                // 首先做一次停止设备服务的动作
                stopDfuService();

                // 延迟5s后重新开始
                delayTimeHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        reStart();
                    }
                }, 5000);
            }

        }, 15000);
    }

    /**
     * 取消升级操作
     * <p>
     * - 外部调用
     */
    public void cancel() {
        // Ignored when no upgrade is running.
        if (!mIsDoing) {
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUManager] start to cancel...");
        // Clearing the flag makes the abort that follows the cancel broadcast end the flow as a
        // user cancel instead of a restart; release() sets it back to true.
        isCanceledByNodicDfuLib = false;
        cancelDfuAction();

        // Fallback after 10 s in case no abort callback arrives; if the abort already ended the
        // flow, release() has removed this runnable.
        delayTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiveCancelNotify();
            }
        }, 10 * 1000);
    }

    private void receiveCancelNotify() {
        // The guard stops a second notification, from the abort callback and the 10 s fallback,
        // from reporting onCancel twice.
        if (!mIsDoing) {
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUManager] upgrade canceled, exit!");
        release();

        mIBaseDfuPresenter.onCancel();

        mIDFULibProgressStateChange.onEnd();
    }

    /**
     * 启动OTA升级流程
     *
     * @param dfuConfig 配置参数
     * @return true: 流程成功启动，false：流程未启动
     */
    public boolean start(DFUConfig dfuConfig) {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] ----start-------------->");

        // A second start while one runs returns false without touching the current presenters.
        if (mIsDoing) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] state is doing ,ignore this action.");
            return false;
        }
        // Presenters are built before the parameter check so a bad config can still be reported
        // through onFailedByConfigParaError.
        mIBaseDfuPresenter = new BaseDFUPresenter(dfuConfig);
        mIDFULibProgressStateChange = new DFULibProgressStateChangePresenter();

        mIBaseDfuPresenter.onPrepare();

        // 检查参数
        if (!checkParas(dfuConfig)) {
            mIBaseDfuPresenter.onFailedByConfigParaError();
            return false;
        }
        // From here the flow holds mIsDoing until release(); an established protocol link skips
        // scanning and goes straight to the enter-DFU-mode command.
        mIsDoing = true;
        if (ProtocolUtils.getInstance().isConnectSuccess()) {
            toEnterDfuMode();
        } else {
            scanTargetDfuDevice();
        }

        return true;
    }

    private void reStart() {
        if (!mIsDoing) {
            DFULog.i("IDO_BLE_DFU", "[DFUManager] is not in doing state, don't reStart.");
            return;
        }

        // Checked before counting, so a phone with Bluetooth off fails at once without using a
        // retry.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] bluetooth switch is closed, upgrade failed, exit!");
            upgradeFailed();
            mIBaseDfuPresenter.onFailedByPhoneBluetoothError();
        } else {
            // The counter grows before the limit test, so restarts 1 to 6 run and the seventh call
            // fails: with mRetryTimes at 6 it becomes 7, which exceeds MAX_RETRY_TIMES.
            mRetryTimes++;
            if (mRetryTimes > MAX_RETRY_TIMES) {
                DFULog.e("IDO_BLE_DFU", "[DFUManager] out of max retry times, upgrade failed, exit!");
                upgradeFailed();
                mIBaseDfuPresenter.onFailedByOutOfMaxRetryTimes();
            } else {
                DFULog.i("IDO_BLE_DFU", "[DFUManager] restart, times is " + mRetryTimes);
                mIBaseDfuPresenter.onRestart(mRetryTimes);

                // Retries other than the third skip scanning and connecting and relaunch the
                // library transfer straight away through realResStart(false).
                if (mRetryTimes == 3) {
                    // 第三次重试时先重新打开手机蓝牙开关，再重新连接
                    new ReOpenPhoneBluetoothSwitchTask().start(new ReOpenPhoneBluetoothSwitchTask.ITaskStateListener() {
                        @Override
                        public void onFinished() {
                            realResStart(true);
                        }
                    });
                } else {
                    realResStart(false);
                }
            }
        }
    }

    /**
     * With connectFirst it repeats the choice made in start(), entering DFU mode when the protocol
     * link is up and scanning otherwise; without it upgrade() relaunches the transfer directly.
     */
    private void realResStart(boolean connectFirst){
        if(connectFirst){
            if (ProtocolUtils.getInstance().isConnectSuccess()) {
                toEnterDfuMode();
            } else {
                scanTargetDfuDevice();
            }
        } else {
            upgrade();
        }
    }

    /**
     * 检查参数
     *
     * @param dfuConfig 参数配置
     * @return true: 配置参数正确，false，配置参数不对
     */
    private boolean checkParas(DFUConfig dfuConfig) {
        // File path, MAC address and device id must each be non-empty; the config is stored in
        // mDfuConfig only when every check passes, and later steps read it from there.
        if (dfuConfig == null) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] mDfuConfig is null");
            return false;
        }
        if (TextUtils.isEmpty(dfuConfig.getFilePath())) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] file path is null");
            return false;
        }
        if (TextUtils.isEmpty(dfuConfig.getMacAddress())) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] mac address is null");
            return false;
        }
        if (TextUtils.isEmpty(dfuConfig.getDeviceId())) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] device_id is null");
            return false;
        }
        mDfuConfig = dfuConfig;
        return true;
    }

    /**
     * 尝试连接设备进行升级
     */
    private void scanTargetDfuDevice() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] to scan target dfu Device.");
        // Any earlier scan is stopped so only the new scan task is kept.
        if (mScanTargetDFUDeviceTask != null) {
            mScanTargetDFUDeviceTask.stop();
        }
        mScanTargetDFUDeviceTask = new ScanTargetDFUDeviceTask();

        mScanTargetDFUDeviceTask.start(new ScanTargetDFUDeviceTask.IResult() {

            @Override
            public void onNotFind() {
                // With Bluetooth on, a miss falls back to a direct connection to the last saved
                // device, limited by isCanTryToConnectDirect; a missing or different saved device,
                // a used-up limit, or Bluetooth off ends the flow.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    if (isCanTryToConnectDirect()) {
                        if (!notFindDeviceAndTryToConnectDirect(mDfuConfig.getMacAddress())) {
                            upgradeFailed();
                            mIBaseDfuPresenter.onFailedByNotFindTargetDFUDevice();
                        }
                    } else {
                        upgradeFailed();
                        mIBaseDfuPresenter.onFailedByNotFindTargetDFUDevice();
                    }
                } else {
                    upgradeFailed();
                    mIBaseDfuPresenter.onFailedByPhoneBluetoothError();
                }
            }

            @Override
            public void onFindButHasConnectedToPhone(final BleDevice bleDevice) {
                // An established protocol link means the command can be sent now; a raw BLE
                // connection without that link is dropped first and the connect task starts 5 s
                // later.
                if (ProtocolUtils.getInstance().isConnectSuccess()) {
                    DFUManager.this.toEnterDfuMode();
                } else if (BleManager.getInstance().isConnBluetoothSuccess()) {
                    // 直接closeGatt, 不发送断开连接的消息
                    BleManager.getInstance().unConnect = false;
                    BleManager.getInstance().disconnectBluethoothConnection();

                    delayTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDFUConnectTask(bleDevice);
                        }
                    }, 5000);
                } else {
                    hasFindDeviceAndToConnectDevice(bleDevice);
                }
            }

            @Override
            public void onFindAndInDfuMode() {
                // A device already in DFU mode needs no command and goes straight to the library
                // transfer.
                DFUManager.this.upgrade();
            }

            @Override
            public void onFindButNotInDfuMode(BleDevice device) {
                hasFindDeviceAndToConnectDevice(device);
            }
        }, mDfuConfig.getMacAddress());
    }

    private boolean isCanTryToConnectDirect() {
        // Increments on every call, so it returns true for the first two calls and false from the
        // third on. The scan miss and connect failure paths share it and only release() resets it:
        // a miss uses 1, a connect failure uses 2, and the next miss or failure ends the flow.
        mTryToConnectDirectTimes++;

        return mTryToConnectDirectTimes <= 2;
    }

    /**
     * 未搜索到目标升级设备MAC地址，尝试VERYFIT逻辑的连接
     *
     * @param macAddress 目标设备MAC地址
     */
    private boolean notFindDeviceAndTryToConnectDirect(String macAddress) {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] (notFindDeviceAndTryToConnectDirect) to connect device direct");
        // Only a saved device whose address equals the target MAC is used; otherwise false tells
        // the caller to fail with not-found.
        BleDevice bleDevice = BleSharedPreferences.getInstance().getLastConnectedDeviceInfo();
        if (bleDevice != null) {
            if (macAddress.equals(bleDevice.mDeviceAddress)) {
                // 试图连接设备
                startDFUConnectTask(bleDevice);
                return true;
            }
        }
        return false;
    }

    /**
     * A connect failure goes back to scanning. That loop is bounded through the
     * isCanTryToConnectDirect counter.
     */
    private void startDFUConnectTask(BleDevice bleDevice) {
        if (mDfuConnectTask != null) {
            mDfuConnectTask.stop();
        }
        mDfuConnectTask = new DFUConnectTask();
        mDfuConnectTask.start(new DFUConnectTask.IResult() {
            // A successful connection leads to the enter-DFU-mode command, and a device found
            // already in DFU mode goes straight to upgrade().
            @Override
            public void onConnectSuccess() {
                toEnterDfuMode();
            }

            @Override
            public void onConnectFailed() {
                if (isCanTryToConnectDirect()) {
                    scanTargetDfuDevice();
                } else {
                    upgradeFailed();
                    mIBaseDfuPresenter.onFailedByNotFindTargetDFUDevice();
                }
            }

            @Override
            public void onAlreadyInDfuMode() {
                upgrade();
            }
        }, bleDevice);
    }

    /**
     * 已经搜索到目标升级设备MAC地址，尝试连接设备
     *
     * @param bleDevice 搜索到的目标设备
     */
    private void hasFindDeviceAndToConnectDevice(BleDevice bleDevice) {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] (hasFindDeviceAndToConnectDevice) to connect Device");
        startDFUConnectTask(bleDevice);
    }

    /**
     * 发送进入DFU模式的指令
     */
    private void toEnterDfuMode() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] to enter dfu mode");
        if (mEnterDFUModeTask != null) {
            mEnterDFUModeTask.stop();
        }
        mEnterDFUModeTask = new EnterDFUModeTask();
        mEnterDFUModeTask.start(new EnterDFUModeTask.IResult() {
            @Override
            public void onSuccess() {
                // 进入OTA模式后BLE连接理应断开，此处检测兼容异常情况出现
                if (ProtocolUtils.getInstance().isConnectSuccess()) {
                    // 断开目标设备连接
                    toBreakCurrentConnectAndStartToUpgrade();
                } else {
                    upgrade();
                }
            }

            @Override
            public void onFailed(String msg) {
                // Failure to enter DFU mode ends the flow without a retry.
                upgradeFailed();
                mIBaseDfuPresenter.onFailedByEnterDFUModeFailed(msg);
            }

            @Override
            public void onConnectBreak() {
                // A link lost while sending the command sends the flow back to scanning for the
                // target.
                scanTargetDfuDevice();
            }
        });
    }

    /**
     * Disconnects the still-connected device and starts upgrade() only from the finished callback,
     * so the library is launched after the disconnect task ends.
     */
    private void toBreakCurrentConnectAndStartToUpgrade() {
        if (mDfuDisconnectTask != null) {
            mDfuDisconnectTask.stop();
        }
        mDfuDisconnectTask = new DFUDisconnectTask();

        mDfuDisconnectTask.start(new DFUDisconnectTask.IResult() {
            @Override
            public void onFinished() {
                upgrade();
            }
        });
    }

    private void upgrade() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] upgrade...");

        // The listener is registered before the service starts so the first library events are
        // delivered; completion, restart and release unregister it again.
        DfuServiceListenerHelper.registerProgressListener(ProtocolUtils.getInstance().getContext(), dfuProgressListener);

        // The initiator targets the configured MAC address and zip file path, with the library
        // notification disabled.
        final DfuServiceInitiator starter =
                new DfuServiceInitiator(mDfuConfig.getMacAddress())
                        .setDisableNotification(true)
                        .setZip(mDfuConfig.getFilePath());

        // Arms the progress-state presenter; its timeout goes to handleNoResponseScene and so to a
        // delayed restart when the library stays silent.
        mIDFULibProgressStateChange.onStart(new DFULibProgressStateChangePresenter.IDFULibProgressStateTimeOutListener() {
            @Override
            public void onTimeOut() {
                handleNoResponseScene();
            }
        });

        starter.start(ProtocolUtils.getInstance().getContext(), DFUService.class);
    }

    /**
     * 当检测到无进度变无回调/无错误码出现时，认为此状态下APP一直处于无反应状态，
     * 准备重新升级
     */
    private void handleNoResponseScene() {
        // A timeout arriving after the flow has ended is dropped here.
        if (!mIsDoing) {
            DFULog.e("IDO_BLE_DFU", "[DFUManager] handleNoResponseScene, mIsDoing = false.");
            return;
        }

        prepareToRestart();
    }

    /**
     * 升级成功
     */
    private void upgradeSuccess() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] upgrade success");
        release();
    }

    /**
     * 升级失败的处理
     */
    private void upgradeFailed() {
        DFULog.e("IDO_BLE_DFU", "[DFUManager] upgrade failed, exit!");
        // Success and failure share release(); the caller reports the outcome to the presenter
        // after this returns.
        release();
    }

    /**
     * 释放并准备重新升级
     */
    private void releaseAndPrepareToRestart() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] release to prepare to restart");
        // Tasks are stopped and the listener removed before the cancel broadcast, so the listener
        // is no longer registered when the transfer is aborted.
        stopAllTask();
        DfuServiceListenerHelper.unregisterProgressListener(ProtocolUtils.getInstance().getContext(), dfuProgressListener);
        // 取消当前升级动作
        cancelDfuAction();
    }

    /**
     * 释放资源并结束流程
     */
    private void release() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] release");

        BleManager.getInstance().setResolverState(true);
        // Every counter returns to zero so the next start begins with the full retry and
        // direct-connect allowance.
        mIsDoing = false;
        mRetryTimes = 0;
        mLastProgress = 0;
        mTryToConnectDirectTimes = 0;

        // A null token removes every pending runnable on this handler: scheduled restarts, the
        // delayed connect and the cancel fallback.
        delayTimeHandler.removeCallbacksAndMessages(null);

        // Restored so later aborts count as library aborts again.
        isCanceledByNodicDfuLib = true;
        stopAllTask();
        DfuServiceListenerHelper.unregisterProgressListener(ProtocolUtils.getInstance().getContext(), dfuProgressListener);
        // The DFU service is stopped here too, unlike releaseAndPrepareToRestart, which only sends
        // the cancel broadcast.
        stopDfuService();
    }

    private void stopAllTask() {
        // Stops and clears each of the five step tasks; a null task is skipped.
        if (mCheckDFUResultTask != null) {
            mCheckDFUResultTask.stop();
            mCheckDFUResultTask = null;
        }

        if(mDfuConnectTask != null){
            mDfuConnectTask.stop();
            mDfuConnectTask = null;
        }

        if (mEnterDFUModeTask != null) {
            mEnterDFUModeTask.stop();
            mEnterDFUModeTask = null;
        }

        if (mScanTargetDFUDeviceTask != null) {
            mScanTargetDFUDeviceTask.stop();
            mScanTargetDFUDeviceTask = null;
        }

        if (mDfuDisconnectTask != null) {
            mDfuDisconnectTask.stop();
            mDfuDisconnectTask = null;
        }
    }

    // 停止设备服务
    private void stopDfuService() {
        // Uses the same protocol context that upgrade() passes when starting the service.
        Intent stopDfuServiceIntent = new Intent(ProtocolUtils.getInstance().getContext(), DFUService.class);
        ProtocolUtils.getInstance().getContext().stopService(stopDfuServiceIntent);
    }

    private void cancelDfuAction() {
        DFULog.i("IDO_BLE_DFU", "[DFUManager] cancelDfuAction");
        // 取消升级动作
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ProtocolUtils.getInstance().getContext());
        // Sent through LocalBroadcastManager with the library's action and extra names; cancel()
        // and releaseAndPrepareToRestart both rely on it to stop the current transfer.
        Intent cancelIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        cancelIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
        lbm.sendBroadcast(cancelIntent);
    }
}
