/*
 * Disconnects the current BLE device for the DFU flow and calls IResult.onFinished once it is
 * done, whether or not the disconnect is confirmed. start registers the listener, arms a 5000 ms
 * timeout, asks ProtocolUtils to disconnect and clears BleManager's unConnect flag. A disconnect
 * event cancels the timeout, unregisters the listener and reports after a further 1000 ms delay.
 * If no event arrives, the timeout unregisters and reports instead. isDoing blocks overlapping
 * starts, and stop cancels the timeout and unregisters without reporting.
 */
package com.solmeza.multi.dfu.task;

import android.bluetooth.BluetoothGatt;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.TimeOutTaskManager;

public class DFUDisconnectTask {
    private AppBleListener mBleListenerCallBack = new AppBleListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onDataSendTimeOut(byte[] bytes) {

        }

        @Override
        public void onInDfuMode(BleDevice bleDevice) {

        }

        @Override
        public void onBLEConnected(BluetoothGatt gatt) {

        }

        @Override
        public void onBLEConnectTimeOut() {

        }

        @Override
        public void onBlueToothError(int code) {

        }

        @Override
        public void onBLEConnecting(String s) {

        }

        @Override
        public void onBLEDisConnected(String s) {
            DFULog.i("IDO_BLE_DFU", "[DFUDisconnectTask] onConnectBreak");
            // Cancelling the timeout first stops it from sending its own onFinished alongside the
            // delayed one.
            TimeOutTaskManager.stopTask(mTimeoutTaskId);
            // Unregistering now keeps a repeated disconnect event from scheduling another report;
            // the delayed task calls finished again before it reports.
            finished();
            // report the result after a short delay
            TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
                @Override
                public void onTimeOut() {
                    finished();
                    // Nulling iResult after the first report means any later trigger reports
                    // nothing.
                    if (iResult != null) {
                        iResult.onFinished();
                        iResult = null;
                    }
                }
            }, 1000L);

        }
    };

    public void start(IResult iResult) {
        if (isDoing) {
            DFULog.e("IDO_BLE_DFU", "[DFUDisconnectTask] is in doing state, ignore this action");
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUDisconnectTask] start");
        this.iResult = iResult;
        isDoing = true;
        ProtocolUtils.getInstance().setBleListener(mBleListenerCallBack);
        // The timeout is armed before the disconnect request, so the 5000 ms window covers the
        // whole attempt.
        startTimeOutTask();
        ProtocolUtils.getInstance().setUnConnect();
        BleManager.getInstance().unConnect = false;
    }

    /**
     * Holds the id returned by startTask so the timeout can be cancelled on disconnect or stop;
     * stays -1 until the first start.
     */
    private int mTimeoutTaskId = -1;

    /**
     * If no disconnect event arrives within 5000 ms, the task still ends and reports onFinished,
     * so the caller proceeds either way.
     */
    private void startTimeOutTask() {
        mTimeoutTaskId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                DFULog.e("IDO_BLE_DFU", "[DFUDisconnectTask] onTimeOut");
                finished();
                if (iResult != null) {
                    iResult.onFinished();
                    iResult = null;
                }
            }
        }, 5000L);
    }

    /**
     * Cancels the pending timeout and unregisters; the caller gets no onFinished.
     */
    public void stop() {
        if (!isDoing) {
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUDisconnectTask] stop");
        TimeOutTaskManager.stopTask(mTimeoutTaskId);
        release();
    }

    private void finished() {
        DFULog.i("IDO_BLE_DFU", "[DFUDisconnectTask] finished");
        release();
    }

    private void release() {
        isDoing = false;
        ProtocolUtils.getInstance().removeListener(mBleListenerCallBack);
    }


    private IResult iResult;
    private boolean isDoing = false;

    public interface IResult {
        void onFinished();
    }
}
