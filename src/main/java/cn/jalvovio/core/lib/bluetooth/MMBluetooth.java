/*
 * Runs a single BLE central for the app. It scans with a PeriodScanCallback, holds one GATT
 * connection at a time and tracks a coarse connection state using the C constants. Every GATT
 * event arrives at one internal BluetoothGattCallback, which ignores events from any gatt other
 * than the current one. Connection and discovery events go only to the MMBleGattCallback given to
 * connect. Read, write, change, descriptor and RSSI events fan out to operation callbacks, then
 * per-characteristic notify callbacks, then that MMBleGattCallback. closeBluetoothGatt clears
 * every registration together with the connection.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jalvovio.core.lib.bluetooth.conn.BleConnector;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodScanCallback;
import cn.jalvovio.core.lib.bluetooth.utils.C;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙连接器：按名字或MAC定时扫描，连接GATT，发现服务，读写，打开通知，关闭连接
 */
@TargetApi(18)
public class MMBluetooth {

    private static final String TAG = "MMBluetooth";

    /**
     * The shared instance, created once in getInstance and holding only the application context.
     */
    private static MMBluetooth instance;

    /**
     * The application context, so the singleton does not keep an activity alive.
     */
    private final Context context;
    /**
     * The current connection, or null when there is none; events from any other gatt are ignored,
     * which is how a replaced or closed connection goes silent.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Moves to scanning/connecting on a scan start or connect, to connected or services-discovered
     * from GATT events, and back to disconnected on failure, on close or when an idle scan stops.
     */
    private int connectionState = C.STATE_DISCONNECTED;
    /**
     * Receives connection and discovery results for the current connection; closeBluetoothGatt
     * clears it.
     */
    private MMBleGattCallback gattCallback;
    /**
     * The scan in progress; startLeScan replaces or stops it, and stopScan clears it.
     */
    private PeriodScanCallback scanCallback;
    /**
     * 读写、通知等操作登记的回调，GATT的事件逐个转给它们
     */
    private final List<BluetoothGattCallback> operationCallbacks = new ArrayList<>();
    /**
     * 每个 characteristic 的通知回调，再次打开通知时替换
     */
    private final Map<UUID, BluetoothGattCallback> notifyCallbacks = new LinkedHashMap<>();

    /**
     * synchronized, so two first calls on different threads cannot create two instances; the
     * application context is stored whatever context is passed in.
     */
    public static synchronized MMBluetooth getInstance(Context context) {
        if (instance == null) {
            instance = new MMBluetooth(context.getApplicationContext());
        }
        return instance;
    }

    private MMBluetooth(Context context) {
        this.context = context;
    }

    /**
     * 系统的蓝牙适配器（每次取，不缓存）
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * 蓝牙是否打开
     */
    public boolean isEnabled() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 蓝牙未打开时请求系统打开
     */
    public void enableBluetoothIfDisabled(Context context, int requestCode) {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        // No adapter means there is no Bluetooth hardware, and an enabled adapter needs no
        // request; both cases return without doing anything.
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // An activity gets the result back in onActivityResult under requestCode; other contexts
        // need NEW_TASK and receive no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 开始定时扫描，时间到后停止扫描并回调 onScanTimeout；正在进行的扫描先停止
     */
    public boolean startLeScan(PeriodScanCallback callback) {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null || callback == null) {
            return false;
        }
        if (scanCallback != null) {
            // Only one scan runs at a time.
            stopScan(scanCallback);
        }
        callback.setBluetooth(this);
        scanCallback = callback;
        boolean success = bluetoothAdapter.startLeScan(callback);
        if (success) {
            // An existing connection keeps its state; only a disconnected object moves to
            // scanning/connecting.
            connectionState = connectionState == C.STATE_DISCONNECTED ? C.STATE_SCANNING_CONNECTING : connectionState;
            callback.notifyScanStarted();
        } else {
            scanCallback = null;
            // A failed start leaves no current scan and clears the callback's pending handler
            // messages, so no timeout fires later.
            callback.removeHandlerMsg();
        }
        BleLog.d(TAG, "startLeScan " + success);
        return success;
    }

    /**
     * 停止扫描；传 null 停止当前的扫描。停止后不再回调 onScanTimeout
     */
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (callback == null) {
            callback = scanCallback;
        }
        if (callback == null) {
            return;
        }
        // The pending timeout is cleared before the platform stop.
        if (callback instanceof PeriodScanCallback) {
            ((PeriodScanCallback) callback).removeHandlerMsg();
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
        // Stopping a callback that is not the current scan leaves the current scan and the state
        // alone.
        if (callback == scanCallback) {
            scanCallback = null;
            // Falls back to disconnected only when no GATT exists, so a connection started during
            // the scan keeps its state.
            if (connectionState == C.STATE_SCANNING_CONNECTING && bluetoothGatt == null) {
                connectionState = C.STATE_DISCONNECTED;
            }
        }
    }

    /**
     * 连接设备，结果回调到 callback；之前的连接先关闭
     */
    public synchronized BluetoothGatt connect(BluetoothDevice device, boolean autoConnect, MMBleGattCallback callback) {
        BleLog.d(TAG, "connect " + device.getName() + " " + device.getAddress());
        if (bluetoothGatt != null) {
            // Closing first also wipes the registered operation and notify callbacks of the old
            // connection.
            closeBluetoothGatt();
        }
        gattCallback = callback;
        // The state is set before the platform call, so isConnected stays false until
        // onConnectionStateChange reports success.
        connectionState = C.STATE_SCANNING_CONNECTING;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the LE transport is requested explicitly, so dual-mode devices are
            // reached over BLE.
            bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback);
        }
        return bluetoothGatt;
    }

    /**
     * 断开并关闭连接，之后不再回调
     */
    public synchronized void closeBluetoothGatt() {
        BluetoothGatt gatt = bluetoothGatt;
        // The field is cleared before disconnect and close, so any event the old gatt still
        // delivers fails the identity check and is dropped.
        bluetoothGatt = null;
        gattCallback = null;
        // Both registries are guarded by the operationCallbacks lock.
        synchronized (operationCallbacks) {
            operationCallbacks.clear();
            notifyCallbacks.clear();
        }
        connectionState = C.STATE_DISCONNECTED;
        if (gatt != null) {
            // disconnect ends the link and close releases the client; the old gatt object is not
            // used again.
            gatt.disconnect();
            gatt.close();
        }
    }

    public boolean isConnected() {
        // Any state value not below C.STATE_CONNECTED counts as connected.
        return bluetoothGatt != null && connectionState >= C.STATE_CONNECTED;
    }

    /**
     * 是否已与这个设备连接
     */
    public boolean isConnected(BluetoothDevice device) {
        // Matches the device by MAC address, not by object identity.
        return device != null && isConnected() && bluetoothGatt.getDevice() != null
                && device.getAddress().equals(bluetoothGatt.getDevice().getAddress());
    }

    public boolean isServiceDiscoered() {
        // True only after a successful onServicesDiscovered on the current connection, until the
        // state changes again.
        return bluetoothGatt != null && connectionState == C.STATE_SERVICES_DISCOVERED;
    }

    /**
     * 在当前连接上读写、通知的操作器
     */
    public BleConnector newBleConnector() {
        return new BleConnector(this);
    }

    public void addOperationCallback(BluetoothGattCallback callback) {
        synchronized (operationCallbacks) {
            // A callback registered twice is kept once, and the list keeps registration order.
            if (!operationCallbacks.contains(callback)) {
                operationCallbacks.add(callback);
            }
        }
    }

    public void removeOperationCallback(BluetoothGattCallback callback) {
        synchronized (operationCallbacks) {
            operationCallbacks.remove(callback);
        }
    }

    public boolean hasOperationCallback(BluetoothGattCallback callback) {
        synchronized (operationCallbacks) {
            return operationCallbacks.contains(callback);
        }
    }

    public void setNotifyCallback(UUID characteristic, BluetoothGattCallback callback) {
        synchronized (operationCallbacks) {
            // Holds one callback per characteristic UUID; a second registration replaces the first
            // and keeps its original place in iteration order.
            notifyCallbacks.put(characteristic, callback);
        }
    }

    private List<BluetoothGattCallback> callbacks(BluetoothGatt gatt) {
        // Returns a snapshot, so a callback can add or remove registrations while an event is
        // being delivered.
        List<BluetoothGattCallback> list = new ArrayList<>();
        // 已关闭的旧连接的事件不再转发
        if (gatt != bluetoothGatt) {
            return list;
        }
        synchronized (operationCallbacks) {
            list.addAll(operationCallbacks);
            list.addAll(notifyCallbacks.values());
        }
        // The connection callback receives data events last, after the operation and notify
        // callbacks.
        if (gattCallback != null) {
            list.add(gattCallback);
        }
        return list;
    }

    /**
     * The only callback handed to the platform; the gatt identity check is what separates the
     * current connection from closed ones.
     */
    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.d(TAG, "onConnectionStateChange status " + status + " newState " + newState);
            if (gatt != bluetoothGatt) {
                return;
            }
            MMBleGattCallback callback = gattCallback;
            // Success needs both STATE_CONNECTED and GATT_SUCCESS; service discovery is not
            // started here.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = C.STATE_CONNECTED;
                if (callback != null) {
                    callback.onConnectSuccess(gatt, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                connectionState = C.STATE_DISCONNECTED;
                if (callback != null) {
                    callback.onConnectFailure(new ConnectException(gatt, status));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.d(TAG, "onServicesDiscovered status " + status);
            if (gatt != bluetoothGatt) {
                return;
            }
            // A failed discovery leaves the state unchanged but is still reported to the callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = C.STATE_SERVICES_DISCOVERED;
            }
            MMBleGattCallback callback = gattCallback;
            if (callback != null) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // The value-carrying form copies the value into the characteristic and reuses the
            // older dispatch, so listeners read it through getValue.
            characteristic.setValue(value);
            onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Same pattern as the value-carrying read: the value is copied in, then the older form
            // is dispatched.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            // The descriptor takes the delivered value before the older form is dispatched.
            descriptor.setValue(value);
            onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // RSSI results fan out in the same order as data events.
            for (BluetoothGattCallback callback : callbacks(gatt)) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    };
}
