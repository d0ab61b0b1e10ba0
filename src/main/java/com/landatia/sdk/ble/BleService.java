/*
 * Wraps the phone's Bluetooth LE adapter as a bound service. Callers get the IBle from getBle
 * through the LocalBinder and use it to scan, connect, and queue reads, writes and notification
 * enables. One BluetoothGatt per address is kept in mGatts. Every read, write or descriptor write
 * goes into one shared queue, and only one runs at a time across all devices. The next one starts
 * when the GATT callback for the running one arrives or its link drops. Results come back only as
 * broadcasts, so a client registers a receiver built from getIntentFilter before starting.
 */
package com.landatia.sdk.ble;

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
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 体脂秤的蓝牙服务：扫描、连接、读/写/通知请求（依次执行），结果以广播送出：
 * device_found（DEVICE），gatt_connected / gatt_disconnected / service_discovered（ADDRESS），
 * characteristic_read / characteristic_changed（ADDRESS, UUID, VALUE）。
 */
public class BleService extends Service {

    public static final String BLE_DEVICE_FOUND = "com.landatia.sdk.ble.device_found";
    public static final String BLE_GATT_CONNECTED = "com.landatia.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.landatia.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.landatia.sdk.ble.service_discovered";
    public static final String BLE_CHARACTERISTIC_READ = "com.landatia.sdk.ble.characteristic_read";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.landatia.sdk.ble.characteristic_changed";
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";

    /**
     * Descriptor that requestCharacteristicNotification writes ENABLE_NOTIFICATION_VALUE into.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Keyed by device address and guarded by the service monitor, because it is changed both from
     * callers of Ble and from the GATT callbacks.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /** GATT同一时间只能执行一个操作：请求排队，上一个完成后执行下一个 */
    private final LinkedList<Request> mRequests = new LinkedList<>();
    /**
     * True from the moment a request is queued onto an idle queue until nextRequest finds the
     * queue empty; request uses it to decide whether to start the queue or only append.
     */
    private boolean mRequestRunning;
    /**
     * The connection whose request was started last; each Request.start sets it, and
     * releaseRequest compares against it so a dropped link advances the queue only when it owned
     * the running request.
     */
    private BluetoothGatt mRunningGatt;
    private BluetoothAdapter mAdapter;
    private IBle mBle;

    /**
     * start returns the platform call's result; false means no callback will follow, so
     * nextRequest moves straight on to the following request.
     */
    private interface Request {
        boolean start();
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Covers every action this service broadcasts, so one receiver registered with it gets all
     * events.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_READ);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Without Bluetooth mAdapter stays null and mBle is never created, so getBle returns null
        // and no Ble method can run against a null adapter.
        mAdapter = manager == null ? null : manager.getAdapter();
        if (mAdapter != null) {
            mBle = new Ble();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Stops a scan that may still be running, since the scan callback belongs to this
            // service.
            mAdapter.stopLeScan(mScanCallback);
        }
        // Closing under the lock keeps requestConnect and the disconnect callback from changing
        // the map during the loop.
        synchronized (this) {
            for (BluetoothGatt gatt : mGatts.values()) {
                gatt.close();
            }
            mGatts.clear();
        }
        super.onDestroy();
    }

    /**
     * 手机没有蓝牙时为null
     */
    public IBle getBle() {
        return mBle;
    }

    private void broadcast(String action, String address) {
        sendBroadcast(new Intent(action).putExtra(EXTRA_ADDR, address));
    }

    private void broadcastValue(String action, BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        sendBroadcast(new Intent(action).putExtra(EXTRA_ADDR, gatt.getDevice().getAddress())
                .putExtra(EXTRA_UUID, c.getUuid().toString()).putExtra(EXTRA_VALUE, c.getValue()));
    }

    /**
     * Reads under the same lock that every map change uses.
     */
    private synchronized BluetoothGatt gatt(String address) {
        return mGatts.get(address);
    }

    /**
     * Only the call that finds the queue idle starts it; later calls just append and wait for a
     * completion callback to call nextRequest. For example, three requests queued at once start
     * one at a time: the second from the first's callback, the third from the second's.
     */
    private void request(Request request) {
        synchronized (this) {
            mRequests.add(request);
            if (mRequestRunning) {
                return;
            }
            mRequestRunning = true;
        }
        // Runs outside the lock because start makes a GATT call.
        nextRequest();
    }

    /**
     * Takes the head of the queue; an empty queue marks it idle. A start that returns false
     * recurses to the next request, so a run of refused requests is drained without waiting for
     * callbacks.
     */
    private void nextRequest() {
        Request request;
        synchronized (this) {
            request = mRequests.poll();
            mRequestRunning = request != null;
        }
        if (request != null && !request.start()) {
            nextRequest();
        }
    }

    /**
     * A connection that goes away will never deliver the callback its running request waits for.
     * The queue is therefore advanced only when the running request belonged to that connection;
     * otherwise the queue would wait forever.
     */
    private void releaseRequest(BluetoothGatt gatt) {
        boolean next;
        synchronized (this) {
            next = mRequestRunning && mRunningGatt == gatt;
        }
        if (next) {
            nextRequest();
        }
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every advertisement is broadcast, so the same device can be reported many times
            // during one scan.
            sendBroadcast(new Intent(BLE_DEVICE_FOUND).putExtra(EXTRA_DEVICE, device));
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(BLE_GATT_CONNECTED, address);
                // Discovery starts right after connecting; getServices is empty until
                // BLE_SERVICE_DISCOVERED has been sent.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleService.this) {
                    // Removed before close so gatt() never hands out a closed connection.
                    mGatts.remove(address);
                }
                gatt.close();
                // The running request on this link gets no completion callback any more, so the
                // queue moves on here.
                releaseRequest(gatt);
                broadcast(BLE_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(BLE_SERVICE_DISCOVERED, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // A failed read sends no broadcast but still advances the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastValue(BLE_CHARACTERISTIC_READ, gatt, c);
            }
            nextRequest();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // Success or not, a write result only advances the queue.
            nextRequest();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The notification-enable write from requestCharacteristicNotification ends here and
            // frees the queue.
            nextRequest();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            // Notifications are outside the queue and are broadcast as they arrive.
            broadcastValue(BLE_CHARACTERISTIC_CHANGED, gatt, c);
        }
    };

    private class Ble implements IBle {

        @Override
        public boolean adapterEnabled() {
            return mAdapter.isEnabled();
        }

        @Override
        public void startScan() {
            mAdapter.startLeScan(mScanCallback);
        }

        @Override
        public void stopScan() {
            mAdapter.stopLeScan(mScanCallback);
        }

        @Override
        public boolean requestConnect(String address) {
            // autoConnect false makes a direct attempt; the outcome arrives through mGattCallback.
            BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(BleService.this, false, mGattCallback);
            if (gatt == null) {
                return false;
            }
            BluetoothGatt old;
            synchronized (BleService.this) {
                // A second connect to the same address replaces and closes the older connection.
                // Its callbacks may no longer come, so releaseRequest frees the queue if it was
                // running a request on it.
                old = mGatts.put(address, gatt);
                if (old != null) {
                    old.close();
                }
            }
            if (old != null) {
                releaseRequest(old);
            }
            return true;
        }

        @Override
        public void disconnect(String address) {
            BluetoothGatt gatt = gatt(address);
            if (gatt != null) {
                // Only asks to disconnect; the map entry is removed and the connection closed when
                // the disconnected state arrives.
                gatt.disconnect();
            }
        }

        @Override
        public List<BleGattService> getServices(String address) {
            BluetoothGatt gatt = gatt(address);
            if (gatt == null) {
                // Null means no connection for that address, unlike the empty list returned before
                // discovery.
                return null;
            }
            List<BleGattService> list = new ArrayList<>();
            for (BluetoothGattService s : gatt.getServices()) {
                list.add(new BleGattService(s));
            }
            return list;
        }

        @Override
        public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
            final BluetoothGatt gatt = gatt(address);
            final BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
            // Local delivery is switched on at once and only the descriptor write is queued;
            // without a config descriptor nothing is queued and true is still returned.
            if (gatt == null || !gatt.setCharacteristicNotification(c, true)) {
                return false;
            }
            final BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                request(new Request() {
                    @Override
                    public boolean start() {
                        mRunningGatt = gatt;
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        return gatt.writeDescriptor(descriptor);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
            final BluetoothGatt gatt = gatt(address);
            final BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
            if (gatt == null) {
                return false;
            }
            request(new Request() {
                @Override
                public boolean start() {
                    mRunningGatt = gatt;
                    return gatt.readCharacteristic(c);
                }
            });
            // True means queued, not read; the value arrives later with BLE_CHARACTERISTIC_READ.
            return true;
        }

        /**
         * remark 只用于区分请求的来源
         */
        @Override
        public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
            final BluetoothGatt gatt = gatt(address);
            final BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
            // The value is captured when the request is made and set back on the characteristic in
            // start. The same characteristic object may be given another value by a later call
            // before this request runs.
            final byte[] value = c.getValue();
            if (gatt == null) {
                return false;
            }
            request(new Request() {
                @Override
                public boolean start() {
                    mRunningGatt = gatt;
                    c.setValue(value);
                    return gatt.writeCharacteristic(c);
                }
            });
            return true;
        }
    }
}
