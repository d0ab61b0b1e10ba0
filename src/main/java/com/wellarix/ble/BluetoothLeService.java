/*
 * Bound through BtBleBinder, the service runs one thermometer connection in a fixed order: scan
 * (listing all devices or looking for the bound one), select a device, call connectBtble, wait for
 * service discovery, enable notifications on the read characteristic, then write commands with
 * readRtdData. Both scan modes share startScan, one timeout Runnable and the main-looper Handler,
 * and mAutoScanDevice decides which broadcasts a scan sends. The GATT callback fills mReadChara
 * and mWriteChara on discovery and clears them on disconnect, so a command written outside that
 * window is dropped with a log line. Scan, connection and parsed-data results reach callers as
 * broadcast Intents.
 */
package com.wellarix.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.wellarix.entity.SmartDevice;
import com.wellarix.utils.Constants;

import java.util.UUID;

/**
 * 体温计的BLE服务：扫描（新设备或已绑定设备）、连接、订阅34e2通知、向34e1写指令。
 * 收到的帧交给 BleBigDataUtil（大数据启动帧0x30/0x33与0xFF数据帧）或 BleBaseInfoUtil 解析，
 * 结果以 ACTION_DIS_HISTORY_PARSE / ACTION_DIS_RTD_PARSE 广播（EXTRA_DATA）。
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";
    private static final UUID READ_CHARA = UUID.fromString(Constants.READ_CHARA);
    private static final UUID WRITE_CHARA = UUID.fromString(Constants.WRITE_CHARA);
    private static final UUID WRITE_DESCRIPTOR = UUID.fromString(Constants.WRITE_DESCRIPTOR);

    private final IBinder mBinder = new BtBleBinder();
    /**
     * Main-looper handler: scan results are re-posted to it and the scan timeout runs on it, so
     * both handle mScanning and mAutoScanDevice on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mReadChara;
    private BluetoothGattCharacteristic mWriteChara;
    private SmartDevice mSelectedDevice;
    /**
     * 自动扫描时要找的已绑定设备，为null时扫描所有设备
     */
    private SmartDevice mAutoScanDevice;
    /**
     * True while an LE scan runs; it guards stopLeScan and drops results that arrive after a stop.
     */
    private boolean mScanning;

    public class BtBleBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
    }

    /**
     * 扫描新设备：每个设备广播 ACTION_ADD_DEVICE（DEVICE_NAME, DEVICE_ADDRESS），SCAN_PERIOD后广播 ACTION_END_SCAN
     */
    public void scanSmartDevices(Context context) {
        mAutoScanDevice = null;
        startScan();
    }

    /**
     * 扫描已绑定的设备：找到时广播 ACTION_DEVICE_FOUD 并选中它，SCAN_PERIOD内没找到广播 ACTION_DEVICE_NOT_FOUD
     */
    public void autoScanSmartDevice(Context context, SmartDevice boundedDevice) {
        mAutoScanDevice = boundedDevice;
        startScan();
    }

    private void startScan() {
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Stopping first cancels the old scan and its pending timeout, so a repeated call restarts
        // a full SCAN_PERIOD instead of leaving two timeouts.
        stopScan();
        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mHandler.postDelayed(mScanTimeout, Constants.SCAN_PERIOD);
    }

    public void stopScan() {
        // Because the timeout is removed first, a manual stop sends no end-of-scan broadcast.
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            sendBroadcast(new Intent(mAutoScanDevice == null ? Constants.ACTION_END_SCAN
                    : Constants.ACTION_DEVICE_NOT_FOUD));
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceScanned(device);
                }
            });
        }
    };

    private void onDeviceScanned(BluetoothDevice device) {
        if (!mScanning) {
            return;
        }
        if (mAutoScanDevice == null) {
            // Each callback is broadcast without de-duplication, so a device that is reported
            // again is announced again.
            sendBroadcast(new Intent(Constants.ACTION_ADD_DEVICE)
                    .putExtra(Constants.DEVICE_NAME, device.getName())
                    .putExtra(Constants.DEVICE_ADDRESS, device.getAddress()));
        } else if (device.getAddress().equals(mAutoScanDevice.getDeviceAddress())) {
            // A match stops the scan and its timeout and selects the device, but connecting is
            // left to connectBtble.
            stopScan();
            boundSelectedDevice(mAutoScanDevice);
            sendBroadcast(new Intent(Constants.ACTION_DEVICE_FOUD));
        }
    }

    /**
     * 选定要连接的设备
     */
    public void boundSelectedDevice(SmartDevice device) {
        mSelectedDevice = device;
    }

    /**
     * 连接选定的设备，没有选定设备或蓝牙不可用时返回false
     */
    public boolean connectBtble() {
        if (mBluetoothAdapter == null || mSelectedDevice == null || mSelectedDevice.getDeviceAddress() == null) {
            Log.e(TAG, "no device selected");
            return false;
        }
        // Closing the previous GATT keeps a single connection; autoConnect false asks for a direct
        // connection attempt.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mSelectedDevice.getDeviceAddress());
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // True only means the attempt started; the link itself is reported through
        // ACTION_GATT_CONNECTED.
        return mBluetoothGatt != null;
    }

    /**
     * Null until services are discovered, and null again after a disconnect.
     */
    public BluetoothGattCharacteristic getmReadChara() {
        return mReadChara;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // Besides the local switch, the descriptor is written with the standard enable or disable
        // value, so the device itself starts or stops sending.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(WRITE_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 向设备写一条指令（如 BleBaseInfoUtil.rRtTemperature1Cmd()），应答在34e2通知中到达
     */
    public void readRtdData(byte[] cmd) {
        if (mBluetoothGatt == null || mWriteChara == null) {
            Log.e(TAG, "not connected");
            return;
        }
        mWriteChara.setValue(cmd);
        mBluetoothGatt.writeCharacteristic(mWriteChara);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Characteristics are only found after discovery, so enabling notifications or writing
            // must wait for ACTION_GATT_SERVICES_DISCOVERED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(Constants.ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing both makes later readRtdData calls stop at the null check.
                mReadChara = null;
                mWriteChara = null;
                sendBroadcast(new Intent(Constants.ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Every service is checked; when several carry a characteristic, the last one found is
            // kept.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getCharacteristic(READ_CHARA) != null) {
                    mReadChara = service.getCharacteristic(READ_CHARA);
                }
                if (service.getCharacteristic(WRITE_CHARA) != null) {
                    mWriteChara = service.getCharacteristic(WRITE_CHARA);
                }
            }
            // Sent even when neither characteristic was found.
            sendBroadcast(new Intent(Constants.ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!READ_CHARA.equals(characteristic.getUuid())) {
                return;
            }
            byte[] data = characteristic.getValue();
            if (data == null || data.length == 0) {
                return;
            }
            // The first byte routes the frame: big-data start frames and 0xFF data frames go to
            // the history parser, and everything else is treated as real-time.
            if (data[0] == BleBigDataUtil.START_R_TEMPERATURE1 || data[0] == BleBigDataUtil.START_R_SLEEP
                    || data[0] == (byte) 0xFF) {
                sendBroadcast(new Intent(Constants.ACTION_DIS_HISTORY_PARSE)
                        .putExtra(Constants.EXTRA_DATA, BleBigDataUtil.doWithRcvData(data)));
            } else {
                sendBroadcast(new Intent(Constants.ACTION_DIS_RTD_PARSE)
                        .putExtra(Constants.EXTRA_DATA, BleBaseInfoUtil.doWithRcvData(data)));
            }
        }
    };
}
