/*
 * Connects to a BLE device for the DFU flow and reports one of three outcomes through IResult.
 * start registers the listener with ProtocolUtils, clears BleManager's unConnect flag and then
 * asks ProtocolUtils to connect. The first handled listener event (in DFU mode, connected, connect
 * timeout, Bluetooth error or disconnected) unregisters the listener, calls the matching IResult
 * method and drops the reference. isDoing blocks overlapping starts, and stop unregisters without
 * reporting anything.
 */
package com.solmeza.multi.dfu.task;

import android.bluetooth.BluetoothGatt;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.dfu.utils.DFULog;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

public class DFUConnectTask {

    /**
     * Each handling event calls finished() first, so the listener is removed and isDoing cleared
     * before the caller hears the result; iResult is then nulled so a late event cannot report a
     * second time.
     */
    private AppBleListener mBleListenerCallBack = new AppBleListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onDataSendTimeOut(byte[] bytes) {

        }

        @Override
        public void onInDfuMode(BleDevice bleDevice) {
            DFULog.e("IDO_BLE_DFU", "[DFUConnectTask] onInDfuMode");
            finished();
            if (iResult != null) {
                iResult.onAlreadyInDfuMode();
                iResult = null;
            }
        }

        @Override
        public void onBLEConnected(BluetoothGatt gatt) {
            DFULog.i("IDO_BLE_DFU", "[DFUConnectTask] onConnectSuccess");
            finished();
            if (iResult != null) {
                iResult.onConnectSuccess();
                iResult = null;
            }
        }

        @Override
        public void onBLEConnectTimeOut() {
            DFULog.e("IDO_BLE_DFU", "[DFUConnectTask] onConnectFailed");
            finished();
            if (iResult != null) {
                iResult.onConnectFailed();
                iResult = null;
            }
        }

        // The error code is not passed on: the caller sees the same onConnectFailed as for a
        // timeout.
        @Override
        public void onBlueToothError(int code) {
            DFULog.e("IDO_BLE_DFU", "[DFUConnectTask] onConnectFailed");
            finished();
            if (iResult != null) {
                iResult.onConnectFailed();
                iResult = null;
            }
        }

        @Override
        public void onBLEConnecting(String s) {

        }

        // A disconnect while this task is listening is treated as a failed connect.
        @Override
        public void onBLEDisConnected(String s) {
            DFULog.e("IDO_BLE_DFU", "[DFUConnectTask] onConnectFailed");
            finished();
            if (iResult != null) {
                iResult.onConnectFailed();
                iResult = null;
            }
        }
    };

    public void start(IResult iResult, BleDevice bleDevice) {
        // A second start while one is running is dropped, and its IResult is never stored or
        // called.
        if (isDoing) {
            DFULog.e("IDO_BLE_DFU", "[DFUConnectTask] is in doing state, ignore this action");
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUConnectTask] start");
        this.iResult = iResult;
        isDoing = true;
        // The listener is registered before connect is requested, so events from this attempt
        // reach the callback.
        ProtocolUtils.getInstance().setBleListener(mBleListenerCallBack);
        BleManager.getInstance().unConnect = false;
        ProtocolUtils.getInstance().connect(bleDevice);
    }

    /**
     * Cancelling gives the caller no outcome; the old iResult stays stored until the next start
     * overwrites it.
     */
    public void stop() {
        if (!isDoing) {
            return;
        }
        DFULog.i("IDO_BLE_DFU", "[DFUConnectTask] stop");
        release();
    }

    private void finished() {
        DFULog.i("IDO_BLE_DFU", "[DFUConnectTask] finished");
        release();
    }

    private void release() {
        isDoing = false;
        ProtocolUtils.getInstance().removeListener(mBleListenerCallBack);
    }


    private IResult iResult;
    /**
     * True from start until the first handled event or stop.
     */
    private boolean isDoing = false;

    public interface IResult {
        void onConnectSuccess();

        void onAlreadyInDfuMode();

        void onConnectFailed();
    }
}
