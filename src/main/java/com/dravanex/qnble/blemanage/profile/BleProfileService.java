/*
 * Runs one connection to a Bluetooth LE device. onStartCommand checks the adapter and the address,
 * gets a BleManager from the subclass, registers this service as that manager's callbacks and
 * connects. Each callback then becomes a local broadcast carrying the device address, so only
 * receivers in this app hear it, and a disconnect also stops the service. Binding is not offered,
 * since onBind returns null.
 */
package com.dravanex.qnble.blemanage.profile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNLogUtils;

/**
 * 连接一个蓝牙设备的服务：子类设好 mDeviceAddress 后调用 super.onStartCommand 开始连接，
 * 由 initializeManager 给出 BleManager。连接状态以本地广播发出：
 * BROADCAST_CONNECTION_STATE（EXTRA_CONNECTION_STATE：-1 连接丢失，0 已断开，1 已连接，2 连接中），
 * BROADCAST_SERVICES_DISCOVERED，DEVICE_READY，BROADCAST_ERROR。
 */
public abstract class BleProfileService extends Service implements BleManager.Callbacks {

    public static final String BROADCAST_CONNECTION_STATE = "com.dravanex.ble.BROADCAST_CONNECTION_STATE";
    public static final String BROADCAST_SERVICES_DISCOVERED = "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED";
    public static final String BROADCAST_DEVICE_READY = "com.dravanex.ble.DEVICE_READY";
    public static final String BROADCAST_ERROR = "com.dravanex.ble.BROADCAST_ERROR";
    public static final String EXTRA_DEVICE_ADDRESS = "com.dravanex.ble.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_CONNECTION_STATE = "com.dravanex.ble.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_ERROR_CODE = "com.dravanex.ble.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.dravanex.ble.EXTRA_ERROR_MESSAGE";

    /**
     * The subclass must set this before super.onStartCommand runs, or the start fails with an
     * error broadcast.
     */
    protected String mDeviceAddress;
    /**
     * True between onDeviceConnected and onDeviceDisconnected; a link loss alone leaves it
     * unchanged.
     */
    protected boolean mConnected;
    private BleManager mBleManager;

    protected abstract BleManager initializeManager();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing address, a device without Bluetooth and a switched-off adapter all end here:
        // an error broadcast with code 0 is sent, then the service stops.
        if (mDeviceAddress == null || adapter == null || !adapter.isEnabled()) {
            onError("bluetooth unavailable", 0);
            stopSelf();
            // Not sticky: if the system kills the service, it is not restarted without a new start
            // request.
            return START_NOT_STICKY;
        }
        // A new manager is created on every start command and replaces the reference to any
        // earlier one.
        mBleManager = initializeManager();
        mBleManager.setGattCallbacks(this);
        mBleManager.connect(adapter.getRemoteDevice(mDeviceAddress));
        return START_NOT_STICKY;
    }

    @Override
    public void onDeviceConnecting() {
        sendConnectionState(2);
    }

    @Override
    public void onDeviceConnected() {
        mConnected = true;
        sendConnectionState(1);
    }

    @Override
    public void onServicesDiscovered() {
        sendBroadcastWithAddress(new Intent(BROADCAST_SERVICES_DISCOVERED));
    }

    @Override
    public void onDeviceReady() {
        sendBroadcastWithAddress(new Intent(BROADCAST_DEVICE_READY));
    }

    @Override
    public void onLinkLossOccur() {
        sendConnectionState(-1);
    }

    @Override
    public void onDeviceDisconnected() {
        mConnected = false;
        sendConnectionState(0);
        // The service ends after every disconnect, so a reconnect needs a new start.
        stopSelf();
    }

    @Override
    public void onError(String message, int errorCode) {
        QNLogUtils.logAndWrite("BleProfileService", "error " + errorCode + ": " + message);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcastWithAddress(intent);
    }

    private void sendConnectionState(int state) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, state);
        sendBroadcastWithAddress(intent);
    }

    private void sendBroadcastWithAddress(Intent intent) {
        // Every broadcast carries the address; it is null only on the failed-start path when no
        // address was set.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
