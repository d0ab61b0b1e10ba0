/*
 * Connects to one device over GATT, asks for its services once connected, and reports the result
 * to a listener. The GATT callback drives the flow: a connected state starts discovery, and a
 * finished discovery goes to the success path. Any other status or state goes to the failure path.
 * A ten-second timer started with the connection also takes the failure path, and both paths close
 * the handle and stop the timer.
 */
package com.solmeza.multi.ble.paired;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.MessageType;
import com.solmeza.multi.util.TimeOutTaskManager;

import java.util.concurrent.TimeUnit;

public class PairedDeviceDiscoveredServicesTask {
    private static final String TAG = "PairedDeviceDiscovered";

    private BluetoothDevice mBluetoothDevice;
    private IServicesDiscoveredListener mDiscoveredListener;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Stays -1 until start schedules the timeout; release passes it to stopTask.
     */
    private int mTimeOutId = -1;

    public PairedDeviceDiscoveredServicesTask(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    public void start(IServicesDiscoveredListener listener) {
        // A rejected address ends start here without connecting or ever calling the listener.
        if( !BluetoothAdapter.checkBluetoothAddress(mBluetoothDevice.getAddress()) ) {
            Log.e(TAG, "address is invalid, device is " + mBluetoothDevice.getName() + "[" + mBluetoothDevice.getAddress() + "]");
            return;
        }
        Log.i(TAG, "start, device is " + mBluetoothDevice.getName() + "[" + mBluetoothDevice.getAddress() + "]");
        mDiscoveredListener = listener;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = btAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
        mBluetoothGatt =  bluetoothDevice.connectGatt(ProtocolUtils.getInstance().getContext(), false, mGattCallback);
        // Started after connectGatt, so the ten seconds cover both connecting and discovery; if
        // discovery never calls back, this timer ends the attempt.
        mTimeOutId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                Log.i(TAG, "time out, " + mBluetoothDevice.getName() + "[" + mBluetoothDevice.getAddress() + "]");
                discoveredServicesFailed();
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    private void discoveredServicesSuccess(BluetoothGatt gatt) {
        Log.i(TAG, "success, device is " + mBluetoothDevice.getName() + "[" + mBluetoothDevice.getAddress() + "]");
        // The listener runs before release closes the handle, so it can still read services from
        // gatt but must finish with it before returning.
        mDiscoveredListener.onSuccess(mBluetoothDevice, gatt);
        release();
    }

    private void discoveredServicesFailed() {
        Log.e(TAG, "failed, device is " + mBluetoothDevice.getName() + "[" + mBluetoothDevice.getAddress() + "]");
        // Release runs first so the handle is closed and the timer stopped before the listener,
        // which may start a new attempt, hears of the failure.
        release();
        mDiscoveredListener.onFailed(mBluetoothDevice);
    }

    private void release() {
        if ( mBluetoothGatt != null ) {
            try {
                mBluetoothGatt.close();
            } catch (NullPointerException e) {
                ProtocolUtils.getInstance().showMessage(e.getMessage(), MessageType.TYPE_BLUETHOOTH_CONNECT);
            }
        }
        TimeOutTaskManager.stopTask(mTimeOutId);
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "[onConnectionStateChange] status =" + status + ", newState = " + newState);
            // Only a successful status with the connected state moves on to discovery; a
            // disconnect or any error status ends the attempt.
            if ( status == BluetoothGatt.GATT_SUCCESS) {
                if( newState == BluetoothGatt.STATE_CONNECTED ) {
                    gatt.discoverServices();
                } else {
                    discoveredServicesFailed();
                }
            } else {
                discoveredServicesFailed();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "[onServicesDiscovered] status =" + status);
            if ( status == BluetoothGatt.GATT_SUCCESS ) {
                discoveredServicesSuccess(gatt);
            } else {
                discoveredServicesFailed();
            }
        }
    };

    public interface IServicesDiscoveredListener {
        void onSuccess(BluetoothDevice device, BluetoothGatt gatt);
        void onFailed(BluetoothDevice device);
    }
}
