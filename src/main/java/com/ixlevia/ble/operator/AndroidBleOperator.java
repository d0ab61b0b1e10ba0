/*
 * Implements IBleOperator on the Android LE scanner and BluetoothGatt. Scans run one at a time,
 * with a timeout posted on the main-thread handler, and scanAndConnect connects the first device
 * whose name matches. A device keeps one BluetoothGatt in gatts from connectGatt until it
 * disconnects, and only after service discovery is its mac in connected, which every read, write
 * and (un)subscribe requires. Those requests park their listener under a mac/characteristic key,
 * and the GATT callback removes and answers it. When a device disconnects, failPending fails
 * whatever is still parked.
 */
package com.ixlevia.ble.operator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.ixlevia.ble.bean.ScanResult;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnUnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IBleOperator on the Android Bluetooth LE API: one BluetoothGatt per device mac, one scan at a time.
 * A device counts as connected once its services are discovered; listeners of reads, writes and
 * (un)subscriptions are kept per device and characteristic until the device answers.
 *
 */
public class AndroidBleOperator implements IBleOperator {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int DEFAULT_SCAN_TIMEOUT = 10000;

    private final Context context;

    private final BluetoothAdapter adapter;

    /**
     * Used only for scan timeouts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * An entry exists from connectGatt until the device disconnects or cancelConnect runs, and its
     * presence blocks a second connect to the same mac.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();

    /**
     * macs whose services are discovered
     */
    private final Map<String, Boolean> connected = new ConcurrentHashMap<>();

    /**
     * scan results of devices that scanAndConnect is connecting, by mac
     */
    private final Map<String, ScanResult> found = new ConcurrentHashMap<>();

    /**
     * Listeners that receive notifications, filled by a successful subscribe and cleared by
     * unsubscribe.
     */
    private final Map<String, OnSubscribeListener> subscribers = new ConcurrentHashMap<>();

    /**
     * Listeners waiting for the descriptor write of a subscribe; unsubscribing does the same for
     * unsubscribe.
     */
    private final Map<String, OnSubscribeListener> subscribing = new ConcurrentHashMap<>();

    private final Map<String, OnUnSubscribeListener> unsubscribing = new ConcurrentHashMap<>();

    /**
     * One pending read per key; a second read of the same characteristic replaces the first
     * listener, which put hands back to read.
     */
    private final Map<String, OnReadCharacterListener> readers = new ConcurrentHashMap<>();

    private final Map<String, OnWriteCharacterListener> writers = new ConcurrentHashMap<>();

    /**
     * Shared by all devices and by scanAndConnect; it may be null, so every use checks it.
     */
    private OnConnectListener connectListener;

    /**
     * The callback of the running scan, or null. Result callbacks compare themselves with it to
     * ignore results that arrive after their scan was replaced or stopped.
     */
    private ScanCallback scanCallback;

    private Runnable scanTimeout;

    public AndroidBleOperator(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void scanDevice(final OnScanListener listener, int scanTimeOut, String... serviceUUIDs) {
        List<ScanFilter> filters = new ArrayList<>();
        // Each UUID becomes its own filter and a device matching any one of them is reported; with
        // no UUIDs the list is empty and every device is reported.
        for (String uuid : serviceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        startScan(filters, scanTimeOut, new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                if (scanCallback == this) {
                    listener.onScanResult(toScanResult(result));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onScanFinish();
            }
        });
    }

    @Override
    public void stopScan() {
        // Removing the timeout first means a manual stop never runs onTimeout, so onScanFinish or
        // onConnectFaild follow only a timeout.
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        if (scanCallback != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // With bluetooth off there is no scanner, and the callback is just forgotten.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
    }

    @Override
    public void scanAndConnect(int scanTimeOut, final String nameRegex) {
        startScan(new ArrayList<ScanFilter>(), scanTimeOut, new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                String name = result.getDevice().getName();
                // The scanCallback == this test also drops further results once stopScan below has
                // cleared the field.
                if (scanCallback == this && name != null && name.matches(nameRegex)) {
                    // the first device whose name matches is the one connected
                    stopScan();
                    // Stored before connecting so that onServicesDiscovered can pass the scan
                    // result to onConnectSuccess.
                    found.put(result.getDevice().getAddress(), toScanResult(result));
                    connect(result.getDevice());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A timeout without a matching device counts as a failed connect.
                if (connectListener != null) {
                    connectListener.onConnectFaild();
                }
            }
        });
    }

    @Override
    public void scanAndConnect(String nameRegex) {
        scanAndConnect(DEFAULT_SCAN_TIMEOUT, nameRegex);
    }

    /**
     * Starts a scan in place of the running one; onTimeout runs when it ends by its timeout.
     */
    private void startScan(List<ScanFilter> filters, int scanTimeOut, ScanCallback callback, final Runnable onTimeout) {
        // The previous scan is stopped and its timeout removed, so its finish callback never runs.
        stopScan();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // bluetooth is off: the scan ends at once
            onTimeout.run();
            return;
        }
        scanCallback = callback;
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan();
                onTimeout.run();
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), callback);
        // The timeout is in milliseconds from the start of the scan; scanAndConnect(String) uses
        // 10000.
        handler.postDelayed(scanTimeout, scanTimeOut);
    }

    private static ScanResult toScanResult(android.bluetooth.le.ScanResult result) {
        return new ScanResult(result.getDevice(), result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
    }

    @Override
    public void connect(String mac) {
        connect(adapter.getRemoteDevice(mac));
    }

    private void connect(BluetoothDevice device) {
        // A mac already in gatts is connecting or connected, so a repeated connect does nothing
        // and sends no callback.
        if (gatts.containsKey(device.getAddress())) {
            return;
        }
        // autoConnect is false, so this is a direct attempt; the outcome arrives in
        // onConnectionStateChange.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            gatts.put(device.getAddress(), gatt);
        } else if (connectListener != null) {
            found.remove(device.getAddress());
            connectListener.onConnectFaild();
        }
    }

    @Override
    public void disConnect(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null) {
            // Only requests the disconnect; cleanup and the listener call follow in
            // onConnectionStateChange.
            gatt.disconnect();
        }
    }

    @Override
    public boolean isConnected(String mac) {
        // True only after services are discovered, not while connecting.
        return connected.containsKey(mac);
    }

    @Override
    public boolean isSupportBle() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isBluetoothOpened() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void openBluetooth() {
        adapter.enable();
    }

    @Override
    public void closeBluetooth() {
        adapter.disable();
    }

    @Override
    public void setMTU(String mac, int mtu) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null) {
            gatt.requestMtu(mtu);
        }
    }

    @Override
    public void setConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void unsubscribeNotification(String mac, String serviceUUID, String characteristicID) {
        unsubscribeNotification(mac, serviceUUID, characteristicID, null);
    }

    @Override
    public void unsubscribeNotification(String mac, String serviceUUID, String characteristicID, OnUnSubscribeListener listener) {
        BluetoothGattCharacteristic c = characteristic(mac, serviceUUID, characteristicID);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // gatts.get(mac) is non-null here because characteristic() returns a value only for a mac
        // in gatts.
        if (d == null || !gatts.get(mac).setCharacteristicNotification(c, false)) {
            if (listener != null) {
                listener.onUnSubscribeFaild();
            }
            return;
        }
        String key = key(mac, c);
        // Notifications stop being delivered at once, before the device confirms.
        subscribers.remove(key);
        if (listener != null) {
            unsubscribing.put(key, listener);
        }
        d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // remove(key, listener) fails the listener only while it is still parked, so one the
        // callback has already answered isn't answered twice.
        if (!gatts.get(mac).writeDescriptor(d) && listener != null && unsubscribing.remove(key, listener)) {
            listener.onUnSubscribeFaild();
        }
    }

    @Override
    public void subscribeNotification(String mac, String serviceUUID, String characteristicID) {
        subscribeNotification(mac, serviceUUID, characteristicID, null);
    }

    @Override
    public void subscribeNotification(String mac, String serviceUUID, String characteristicID, OnSubscribeListener listener) {
        BluetoothGattCharacteristic c = characteristic(mac, serviceUUID, characteristicID);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (d == null || !gatts.get(mac).setCharacteristicNotification(c, true)) {
            if (listener != null) {
                listener.onSubscribeFaild();
            }
            return;
        }
        String key = key(mac, c);
        if (listener != null) {
            subscribing.put(key, listener);
        }
        // indications where the characteristic has no notifications
        d.setValue((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!gatts.get(mac).writeDescriptor(d) && listener != null && subscribing.remove(key, listener)) {
            listener.onSubscribeFaild();
        }
    }

    @Override
    public void read(String macAddress, String serviceUUID, String characteristicID, OnReadCharacterListener listener) {
        BluetoothGattCharacteristic c = characteristic(macAddress, serviceUUID, characteristicID);
        if (c == null) {
            listener.onReadFaild();
            return;
        }
        String key = key(macAddress, c);
        // Any earlier read waiting on this key is put back if this read can't start, so it can
        // still be answered.
        OnReadCharacterListener pending = readers.put(key, listener);
        if (!gatts.get(macAddress).readCharacteristic(c)) {
            if (pending != null) {
                // replace and remove act only if the entry is still this listener.
                readers.replace(key, listener, pending);
            } else {
                readers.remove(key, listener);
            }
            listener.onReadFaild();
        }
    }

    @Override
    public void write(String macAddress, String serviceUUID, String characteristicID, byte[] data, OnWriteCharacterListener listener) {
        BluetoothGattCharacteristic c = characteristic(macAddress, serviceUUID, characteristicID);
        if (c == null) {
            listener.onWriteFaild();
            return;
        }
        String key = key(macAddress, c);
        OnWriteCharacterListener pending = writers.put(key, listener);
        // The value is set on the characteristic object, which is then written with whatever write
        // type it already has.
        c.setValue(data);
        if (!gatts.get(macAddress).writeCharacteristic(c)) {
            if (pending != null) {
                writers.replace(key, listener, pending);
            } else {
                writers.remove(key, listener);
            }
            listener.onWriteFaild();
        }
    }

    @Override
    public void cancelConnect(String macAddress) {
        // Unlike disConnect, this removes the gatt and connected entries at once and closes the
        // gatt, so a later state change finds no gatts entry and no connect-listener call follows.
        found.remove(macAddress);
        BluetoothGatt gatt = gatts.remove(macAddress);
        if (gatt != null) {
            connected.remove(macAddress);
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * The characteristic of a connected device, or null.
     */
    private BluetoothGattCharacteristic characteristic(String mac, String serviceUUID, String characteristicID) {
        BluetoothGatt gatt = gatts.get(mac);
        // A null result covers an unknown mac, a device still discovering services and an unknown
        // service or characteristic; callers report it as a failure.
        if (gatt == null || !connected.containsKey(mac)) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicID));
    }

    private static String key(String mac, BluetoothGattCharacteristic c) {
        // The service UUID isn't part of the key, only the mac and characteristic UUID.
        return mac + "/" + c.getUuid();
    }

    /**
     * Fails the listeners still waiting on a device that is gone.
     */
    private void failPending(String mac) {
        // The trailing slash keeps matches to keys of exactly this mac.
        String prefix = mac + "/";
        for (String key : subscribing.keySet()) {
            // remove returns null if the GATT callback took the listener meanwhile, so each
            // listener fails at most once; ConcurrentHashMap allows removing during this
            // iteration.
            OnSubscribeListener l = key.startsWith(prefix) ? subscribing.remove(key) : null;
            if (l != null) {
                l.onSubscribeFaild();
            }
        }
        for (String key : unsubscribing.keySet()) {
            OnUnSubscribeListener l = key.startsWith(prefix) ? unsubscribing.remove(key) : null;
            if (l != null) {
                l.onUnSubscribeFaild();
            }
        }
        for (String key : readers.keySet()) {
            OnReadCharacterListener l = key.startsWith(prefix) ? readers.remove(key) : null;
            if (l != null) {
                l.onReadFaild();
            }
        }
        for (String key : writers.keySet()) {
            OnWriteCharacterListener l = key.startsWith(prefix) ? writers.remove(key) : null;
            if (l != null) {
                l.onWriteFaild();
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            // A link-level connection isn't enough; the device counts as connected once discovery
            // finishes.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatts.remove(mac) != null) {
                gatt.close();
                found.remove(mac);
                // Whether services had been discovered decides between onDisconnect and
                // onConnectFaild.
                boolean wasConnected = connected.remove(mac) != null;
                failPending(mac);
                if (connectListener != null) {
                    if (wasConnected) {
                        connectListener.onDisconnect();
                    } else {
                        connectListener.onConnectFaild();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The resulting disconnect reports onConnectFaild, since the mac was never put in
                // connected.
                gatt.disconnect();
                return;
            }
            connected.put(mac, Boolean.TRUE);
            // Devices found by scanAndConnect get the overload with their scan result;
            // connect(String) gets the plain one.
            ScanResult result = found.remove(mac);
            if (connectListener != null) {
                if (result != null) {
                    connectListener.onConnectSuccess(result);
                } else {
                    connectListener.onConnectSuccess();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Subscribe and unsubscribe both end here; the key finds whichever listener waits for
            // this descriptor.
            String key = key(gatt.getDevice().getAddress(), descriptor.getCharacteristic());
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            OnSubscribeListener subscriber = subscribing.remove(key);
            if (subscriber != null) {
                if (success) {
                    // Only a successful subscribe registers the listener for notifications.
                    subscribers.put(key, subscriber);
                    subscriber.onSubscribeSuccess();
                } else {
                    subscriber.onSubscribeFaild();
                }
            }
            OnUnSubscribeListener unsubscriber = unsubscribing.remove(key);
            if (unsubscriber != null) {
                if (success) {
                    unsubscriber.onUnSubscribeSuccess();
                } else {
                    unsubscriber.onUnSubscribeFaild();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Form without a value argument, forwarded to the other overload with the
            // characteristic's current value.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications with no stored subscriber are dropped, including those subscribed
            // without a listener.
            OnSubscribeListener subscriber = subscribers.get(key(gatt.getDevice().getAddress(), characteristic));
            if (subscriber != null) {
                subscriber.onReceiveData(value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // The listener is removed before it is answered, so a late or repeated callback finds
            // none.
            OnReadCharacterListener reader = readers.remove(key(gatt.getDevice().getAddress(), characteristic));
            if (reader != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    reader.onReadSuccess(value);
                } else {
                    reader.onReadFaild();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same pattern as reads: a status other than GATT_SUCCESS fails the parked listener.
            OnWriteCharacterListener writer = writers.remove(key(gatt.getDevice().getAddress(), characteristic));
            if (writer != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writer.onWriteSuccess();
                } else {
                    writer.onWriteFaild();
                }
            }
        }
    };
}
