package com.dallavan.hcn.pub.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth (LE) health device, test scope, on Robolectric's own Bluetooth shadows.
 * It replaces the real device (scale, band, meter...) that the device SDKs talk to; it holds no device
 * protocol: each part's test gives it the advertising bytes, the services and the bytes a device of that
 * kind answers, and the app's own code parses them.
 * <ul>
 * <li>{@link #advertise()}: the device shows in LE scans (BluetoothAdapter.startLeScan and
 * BluetoothLeScanner.startScan, also scans started later) and in a running classic discovery (ACTION_FOUND).</li>
 * <li>connectGatt: the connection is reported on the main looper, discoverServices offers the services,
 * notifications may be enabled on NOTIFY/INDICATE characteristics (each has its 0x2902 descriptor).</li>
 * <li>{@link #answer}: when the app writes bytes starting with a prefix to a characteristic, the device
 * notifies the given packets (on the main looper) through onCharacteristicChanged.</li>
 * <li>{@link #sendNotification}, {@link #setValue} (what readCharacteristic returns), {@link #writes} (the app's writes).</li>
 * </ul>
 * Callbacks the stand-in posts run when the test idles the main looper.
 */
public class BleDeviceStandIn {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;
    private final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private final List<Answer> replies = new ArrayList<>();
    private final Map<UUID, List<byte[]>> writes = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public BleDeviceStandIn(String name, String address, byte[] scanRecord, int rssi) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.scanRecord = scanRecord == null ? new byte[0] : scanRecord;
        this.rssi = rssi;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Offers a characteristic with the given BluetoothGattCharacteristic.PROPERTY_* bits in the given service. */
    public BleDeviceStandIn characteristic(UUID service, UUID uuid, int properties) {
        BluetoothGattService s = services.get(service);
        if (s == null) {
            s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.put(service, s);
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        characteristics.put(uuid, c);
        return this;
    }

    /** When the app writes bytes starting with {@code prefix} (empty: any) to {@code written}, notify {@code packets} on {@code notified}. */
    public BleDeviceStandIn answer(UUID written, byte[] prefix, UUID notified, byte[]... packets) {
        answers.add(new Answer(written, prefix, notified, packets));
        return this;
    }

    /**
     * When the app writes bytes starting with {@code prefix} (empty: any) to {@code written}, {@code read} then
     * holds {@code value}: what the app's next readCharacteristic gets (devices that answer through reads).
     */
    public BleDeviceStandIn reply(UUID written, byte[] prefix, UUID read, byte[] value) {
        replies.add(new Answer(written, prefix, read, new byte[][] {value}));
        return this;
    }

    /** Shows the device to running LE scans and classic discovery, and to LE scans started later. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A real device advertises again and again at intervals, but each call here reports it
        // only once to each running scan.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi,
                    SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
            shadowScanner.addScanResult(result);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    // The callback type is always ALL_MATCHES, whatever the scan's settings asked
                    // for, whereas a real scanner honours FIRST_MATCH and MATCH_LOST.
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        if (adapter.isDiscovering()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, device.getName())
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        }
    }

    /** Sends a notification on a characteristic to the connected app (onCharacteristicChanged). */
    public void sendNotification(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(characteristic);
        c.setValue(value);
        // This runs at once on the caller's thread, whether or not the app turned notification on.
        // Android delivers onCharacteristicChanged on a binder thread, and only for
        // characteristics the app enabled notification for.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    /** Sets the value the app's readCharacteristic gets. */
    public void setValue(UUID characteristic, byte[] value) {
        characteristics.get(characteristic).setValue(value);
    }

    /** The bytes the app wrote to a characteristic, in order. */
    public List<byte[]> writes(UUID characteristic) {
        List<byte[]> list = writes.get(characteristic);
        return list == null ? new ArrayList<byte[]>() : list;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The app's latest connection (null before connectGatt). */
    public BluetoothGatt gatt() {
        return gatt;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private void connected(final BluetoothGatt newGatt) {
        gatt = newGatt;
        for (BluetoothGattService s : services.values()) {
            shadowOf(newGatt).addDiscoverableService(s);
        }
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            shadowOf(newGatt).allowCharacteristicNotification(c);
        }
        shadowOf(newGatt).setGattCallback(new Device(shadowOf(newGatt).getGattCallback()));
        // A real stack reports connection changes on a binder thread as they happen. Here the
        // report waits on the main looper until the test idles it, and it is dropped if the app
        // closed the connection first.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(newGatt).isClosed()) {
                    shadowOf(newGatt).notifyConnection(device.getAddress());
                }
            }
        });
    }

    private void written(final BluetoothGatt writer, BluetoothGattCharacteristic c, byte[] value) {
        List<byte[]> list = writes.get(c.getUuid());
        if (list == null) {
            list = new ArrayList<>();
            writes.put(c.getUuid(), list);
        }
        list.add(value);
        for (final Answer a : answers) {
            if (a.written.equals(c.getUuid()) && startsWith(value, a.prefix)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (writer == gatt && shadowOf(writer).isConnected()) {
                            for (byte[] packet : a.packets) {
                                sendNotification(a.notified, packet);
                            }
                        }
                    }
                });
                return;
            }
        }
    }

    private static boolean startsWith(byte[] value, byte[] prefix) {
        return value != null && value.length >= prefix.length
                && Arrays.equals(Arrays.copyOf(value, prefix.length), prefix);
    }

    private static class Answer {
        final UUID written;
        final byte[] prefix;
        final UUID notified;
        final byte[][] packets;

        Answer(UUID written, byte[] prefix, UUID notified, byte[][] packets) {
            this.written = written;
            this.prefix = prefix == null ? new byte[0] : prefix;
            this.notified = notified;
            this.packets = packets;
        }
    }

    /** The device's side of the link: sees the app's writes, hands every event on to the app's callback. */
    private class Device extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Device(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            for (Answer r : replies) {
                if (r.written.equals(c.getUuid()) && startsWith(value, r.prefix)) {
                    setValue(r.notified, r.packets[0]);
                    break;
                }
            }
            written(g, c, value);
            app.onCharacteristicWrite(g, c, status);
        }

        /** True while the app handles a disconnection (see onConnectionStateChange). */
        private boolean disconnecting;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The shadow reports a disconnection again, inside this one, when the app calls disconnect() while
            // handling it; the real stack reports it once.
            if (disconnecting && newState == BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            disconnecting = newState == BluetoothProfile.STATE_DISCONNECTED;
            try {
                app.onConnectionStateChange(g, status, newState);
            } finally {
                disconnecting = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }
    }
}
