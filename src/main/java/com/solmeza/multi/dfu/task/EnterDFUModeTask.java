/*
 * Registers a protocol callback and a Bluetooth listener and starts a timer before sending the
 * request, so no answer can arrive before its handlers exist. Three outcomes race: the device's
 * OTA_START event, a disconnect and the timer. The first calls finished, which clears iResult,
 * cancels the timer and removes both handlers, so the later ones find a null result and stay
 * silent. A send that fails at once also ends through finished.
 */
package com.solmeza.multi.dfu.task;

import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.BaseAppBleListener;
import com.solmeza.multi.util.ProtocolBaseCallBack;
import com.solmeza.multi.util.TimeOutTaskManager;

/**
 * Asks the connected device to switch to DFU mode (OTA_START) and reports its answer once: 0 is
 * success, any other code or no answer within 10 s is a failure, a dropped link is onConnectBreak.
 */
public class EnterDFUModeTask {

    private static final long TIMEOUT_MS = 10 * 1000;

    public interface IResult {
        void onSuccess();

        void onFailed(String msg);

        void onConnectBreak();
    }

    private IResult iResult;
    private boolean isDoing = false;
    private int mTimeoutTaskId = -1;

    private ProtocolBaseCallBack mProtocolCallBack = new ProtocolBaseCallBack() {
        @Override
        public void onSysEvt(int evtBase, int evtType, int error, int value) {
            // Other system events reach this callback too and are ignored.
            if (evtType != ProtocolEvt.OTA_START.toIndex()) {
                return;
            }
            DFULog.i("IDO_BLE_DFU", "[EnterDFUModeTask] device reply, error = " + error);
            IResult result = iResult;
            finished();
            if (result != null) {
                if (error == ProtocolUtils.SUCCESS) {
                    result.onSuccess();
                } else {
                    result.onFailed("error:" + error);
                }
            }
        }
    };

    private BaseAppBleListener mBleListener = new BaseAppBleListener() {
        @Override
        public void onBLEDisConnected(String deviceName) {
            DFULog.e("IDO_BLE_DFU", "[EnterDFUModeTask] connect break");
            IResult result = iResult;
            finished();
            if (result != null) {
                result.onConnectBreak();
            }
        }
    };

    public void start(IResult iResult) {
        if (isDoing) {
            DFULog.e("IDO_BLE_DFU", "[EnterDFUModeTask] is in doing state, ignore this action");
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[EnterDFUModeTask] start");
        this.iResult = iResult;
        isDoing = true;
        ProtocolUtils.getInstance().setProtocalCallBack(mProtocolCallBack);
        ProtocolUtils.getInstance().setBleListener(mBleListener);
        mTimeoutTaskId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                IResult result = EnterDFUModeTask.this.iResult;
                finished();
                if (result != null) {
                    result.onFailed("timeout");
                }
            }
        }, TIMEOUT_MS);
        int code = ProtocolUtils.getInstance().enterDfuMode();
        // A send error ends the task at once with the code in the message; code 3 would give "send
        // error:3".
        if (code != ProtocolUtils.SUCCESS) {
            IResult result = this.iResult;
            finished();
            result.onFailed("send error:" + code);
        }
    }

    /**
     * stop ends the task without any callback, because finished clears the result first.
     */
    public void stop() {
        if (isDoing) {
            DFULog.i("IDO_BLE_DFU", "[EnterDFUModeTask] stop");
            finished();
        }
    }

    /**
     * Every exit path goes through here; clearing iResult is what keeps a late event, disconnect
     * or timeout from reporting a second time.
     */
    private void finished() {
        isDoing = false;
        iResult = null;
        TimeOutTaskManager.stopTask(mTimeoutTaskId);
        ProtocolUtils.getInstance().removeProtocalCallBack(mProtocolCallBack);
        ProtocolUtils.getInstance().removeListener(mBleListener);
    }
}
