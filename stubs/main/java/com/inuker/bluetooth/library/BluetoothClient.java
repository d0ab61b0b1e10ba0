/*
 * Every Android GATT callback and scan result is re-posted to the main looper, so the work each
 * one does on a connection's queue, listeners and flags runs there. connect first closes any
 * earlier link to the same address. A link counts as ready only after service discovery succeeds,
 * which fires the status listener and then the ConnectResponse with the profile. A disconnect
 * before that point reports REQUEST_FAILED to the ConnectResponse, and a disconnect after it
 * reports STATUS_DISCONNECTED to the listener. notify, indicate and write fail at once on a link
 * that is not ready; otherwise each queues an Op whose start makes the Android call, and the
 * matching write callback ends that Op and starts the next one. Incoming characteristic changes go
 * to the NotifyResponse stored under the characteristic UUID alone, whatever the service.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for BluetoothKit's (com.inuker.bluetooth.library; no registry serves it) client, the Bluetooth LE
 * layer that the vendor SDKs here (the VeePoo-style band's VPOperateManager, Bioland's ZBleManager) stand on.
 * It works on the Android Bluetooth API: LE search for a given time, one GATT connection per address (connect,
 * discover the services, report the profile), notifications/indications (the 0x2902 descriptor written), writes
 * to a characteristic. GATT operations of a connection run one at a time, each after the last one's answer.
 * Status codes as BluetoothKit's: {@link #REQUEST_SUCCESS} 0, {@link #REQUEST_FAILED} -1; connection status
 * {@link #STATUS_CONNECTED} 16, {@link #STATUS_DISCONNECTED} 32. It holds no device protocol: the bytes pass
 * as they are.
 */
public class BluetoothClient {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface ConnectResponse {
        void onResponse(int code, BleGattProfile profile);
    }

    public interface ConnectStatusListener {
        void onConnectStatusChanged(String mac, int status);
    }

    public interface NotifyResponse {
        void onNotify(UUID service, UUID character, byte[] value);

        void onResponse(int code);
    }

    public interface Response {
        void onResponse(int code);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, ConnectStatusListener> statusListeners = new HashMap<>();
    private BluetoothAdapter.LeScanCallback scan;
    private SearchResponse searchResponse;
    private final Runnable searchEnd = new Runnable() {
        @Override
        public void run() {
            SearchResponse response = searchResponse;
            stop();
            if (response != null) {
                response.onSearchStopped();
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** LE search for {@code millis} ms; each device is reported as it is seen. */
    public void search(long millis, final SearchResponse response) {
        stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scan = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchResponse == response) {
                            response.onDeviceFounded(new SearchResult(device, rssi, scanRecord));
                        }
                    }
                });
            }
        };
        adapter.startLeScan(scan);
        response.onSearchStarted();
        main.postDelayed(searchEnd, millis);
    }

    public void stopSearch() {
        SearchResponse response = searchResponse;
        stop();
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    private void stop() {
        main.removeCallbacks(searchEnd);
        if (scan != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(scan);
        }
        scan = null;
        searchResponse = null;
    }

    public void registerConnectStatusListener(String mac, ConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    public void connect(String mac, ConnectResponse response) {
        Connection old = connections.remove(mac);
        if (old != null) {
            old.close();
        }
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac) || !isBluetoothOpened()) {
            response.onResponse(REQUEST_FAILED, null);
            return;
        }
        Connection connection = new Connection(mac, response);
        connections.put(mac, connection);
        connection.open();
    }

    public void notify(String mac, UUID service, UUID character, NotifyResponse response) {
        enable(mac, service, character, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, response);
    }

    public void indicate(String mac, UUID service, UUID character, NotifyResponse response) {
        enable(mac, service, character, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, response);
    }

    private void enable(String mac, final UUID service, final UUID character, final byte[] value,
                        final NotifyResponse response) {
        final Connection c = connections.get(mac);
        if (c == null || !c.ready) {
            response.onResponse(REQUEST_FAILED);
            return;
        }
        c.queue(new Op() {
            @Override
            boolean start() {
                BluetoothGattCharacteristic ch = c.characteristic(service, character);
                if (ch == null || !c.gatt.setCharacteristicNotification(ch, true)) {
                    return false;
                }
                c.listeners.put(character, response);
                BluetoothGattDescriptor d = ch.getDescriptor(CLIENT_CONFIG);
                if (d == null) {
                    return false;
                }
                d.setValue(value);
                return c.gatt.writeDescriptor(d);
            }

            @Override
            void done(int code) {
                response.onResponse(code);
            }
        });
    }

    public void write(String mac, final UUID service, final UUID character, final byte[] value, final Response response) {
        final Connection c = connections.get(mac);
        if (c == null || !c.ready) {
            if (response != null) {
                response.onResponse(REQUEST_FAILED);
            }
            return;
        }
        c.queue(new Op() {
            @Override
            boolean start() {
                BluetoothGattCharacteristic ch = c.characteristic(service, character);
                if (ch == null) {
                    return false;
                }
                ch.setValue(value);
                return c.gatt.writeCharacteristic(ch);
            }

            @Override
            void done(int code) {
                if (response != null) {
                    response.onResponse(code);
                }
            }
        });
    }

    public void disconnect(String mac) {
        Connection c = connections.remove(mac);
        if (c != null) {
            c.close();
            c.status(STATUS_DISCONNECTED);
        }
    }

    private abstract static class Op {
        abstract boolean start();

        abstract void done(int code);
    }

    /** One device's GATT link: its operations run one after another. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final ConnectResponse response;
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        final Map<UUID, NotifyResponse> listeners = new HashMap<>();
        BluetoothGatt gatt;
        Op current;
        boolean ready;
        boolean closed;

        Connection(String mac, ConnectResponse response) {
            this.mac = mac;
            this.response = response;
        }

        void open() {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            gatt = device.connectGatt(context, false, this);
            if (gatt == null) {
                failed();
            }
        }

        void close() {
            closed = true;
            ready = false;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            BluetoothGattService s = gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void status(int status) {
            ConnectStatusListener l = statusListeners.get(mac);
            if (l != null) {
                l.onConnectStatusChanged(mac, status);
            }
        }

        void failed() {
            connections.remove(mac);
            close();
            response.onResponse(REQUEST_FAILED, null);
        }

        void queue(Op op) {
            ops.add(op);
            if (current == null) {
                next();
            }
        }

        void next() {
            while (current == null && !ops.isEmpty() && !closed) {
                Op op = ops.poll();
                current = op;
                if (!op.start()) {
                    current = null;
                    op.done(REQUEST_FAILED);
                }
            }
        }

        /** Ends the running operation (its answer may come inside its own start), then starts the next one. */
        void finish(final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    Op op = current;
                    current = null;
                    if (op != null) {
                        op.done(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
                    }
                    next();
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!g.discoverServices()) {
                            failed();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        boolean wasReady = ready;
                        connections.remove(mac);
                        close();
                        if (wasReady) {
                            status(STATUS_DISCONNECTED);
                        } else {
                            response.onResponse(REQUEST_FAILED, null);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || ready) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failed();
                        return;
                    }
                    ready = true;
                    status(STATUS_CONNECTED);
                    response.onResponse(REQUEST_SUCCESS, new BleGattProfile(g.getServices()));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            finish(status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            finish(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID service = characteristic.getService() == null ? null : characteristic.getService().getUuid();
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            main.post(new Runnable() {
                @Override
                public void run() {
                    NotifyResponse l = listeners.get(uuid);
                    if (l != null && !closed) {
                        l.onNotify(service, uuid, value);
                    }
                }
            });
        }
    }
}
