/*
 * Scans with the adapter's LE scan, keeps devices whose name BFactory.getChildType accepts, and
 * reports each address once; a timer ends the scan after SCAN_MILLIS. open calls connectGatt and
 * then blocks on a CountDownLatch that the GATT callbacks release after discovery and the
 * notification descriptor write; the opened flag then decides success. After that, notifications
 * are handed to the GattInputStream and write completions to the GattOutputStream, which callers
 * reach through getInputStream and getOutputStream. close tears the link down and drops both
 * streams.
 */
package com.sellarel.mcloud.background.ble;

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
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.DeviceSearcher;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE channel of the measuring service: scans for the devices of a type (by their names,
 * BFactory.getChildType) and links to one over GATT. The device's serial service is the first one
 * that has both a notifying and a writable characteristic; notifications feed a GattInputStream,
 * writes go through a GattOutputStream, so the workers see plain streams. Events go to the service
 * handler with the codes Bluetooth2Helper uses: 1002 search started, 12288 found ("name|address"),
 * 12289 / 12290 search ended without / with results, 1011 connecting, 1012 connected, 1013 connect
 * failed, 1014 disconnected.
 */
public class BluetoothBleHelper implements DeviceSearcher, DeviceConnection {

    private static final String TAG = "BLE_Discovery";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * How long one search runs before scanTimeout reports its result, in milliseconds.
     */
    private static final long SCAN_MILLIS = 12000;
    /**
     * How long open waits for the link to become ready, in milliseconds.
     */
    private static final long CONNECT_MILLIS = 10000;

    private final Handler callbackHandler;
    /**
     * Bound to the looper of the thread that created this helper; scanTimeout runs there.
     */
    private final Handler timer = new Handler();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Addresses reported in the current search, guarded by their own monitor because scan results
     * and search run on different threads.
     */
    private final List<String> found = new ArrayList<String>();

    private Context context;
    private int deviceNum;
    private boolean searching = false;

    private BluetoothGatt gatt;
    private String address;
    private GattInputStream inputStream;
    private GattOutputStream outputStream;
    /**
     * Completed writes since the last open, passed to the output stream on each write callback.
     */
    private int acknowledged = 0;
    /**
     * Counted down once by whichever callback ends the connect attempt: a descriptor write, a
     * missing config descriptor, no serial service, or a disconnect.
     */
    private CountDownLatch ready;
    /**
     * volatile because the GATT callback thread sets it and the thread waiting in open reads it.
     */
    private volatile boolean opened = false;

    public BluetoothBleHelper(Handler handler) {
        this.callbackHandler = handler;
    }

    private void sendStateMessage(int what, int type, int arg2, Object obj) {
        Message msg = callbackHandler.obtainMessage(what);
        // arg1 packs the type into the high 16 bits and its parent type into the low 16; for
        // example, type 3 with parent 1 gives 0x00030001.
        msg.arg1 = (type << 16) | BFactory.getParentType(type);
        msg.arg2 = arg2;
        msg.obj = obj;
        callbackHandler.sendMessage(msg);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // Ignores results that arrive after stopScan, and devices without a name.
            if (!searching || name == null) {
                return;
            }
            int child = BFactory.getChildType(BFactory.getDeviceEnum(deviceNum), name);
            // -1 means the name does not belong to the device type being searched.
            if (child == -1) {
                return;
            }
            synchronized (found) {
                // Scans repeat advertisements, so only the first one per address is reported.
                if (found.contains(device.getAddress())) {
                    return;
                }
                found.add(device.getAddress());
            }
            // arg2 carries the signal strength.
            sendStateMessage(12288, child, rssi, name + "|" + device.getAddress());
        }
    };

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            sendStateMessage(found.isEmpty() ? 12289 : 12290, deviceNum, 0, null);
        }
    };

    private void stopScan() {
        // The timer is removed first, so an ended search cannot report a second result.
        timer.removeCallbacks(scanTimeout);
        if (searching) {
            searching = false;
            adapter.stopLeScan(scanCallback);
        }
    }

    @Override
    public int init(Context context) {
        this.context = context;
        // Returns -2 when the phone has no Bluetooth adapter.
        return adapter == null ? -2 : 0;
    }

    @Override
    public int uninit(Context context) {
        stopScan();
        return 0;
    }

    @Override
    public int search(DeviceType deviceType, String address) {
        // Ends any earlier scan and its timer before the result list is cleared.
        stopScan();
        deviceNum = BFactory.getDeviceNum(deviceType);
        BFactory.setLastSearchType(true);
        synchronized (found) {
            found.clear();
        }
        // If startLeScan fails, 12289 is reported at once and no timer is started.
        searching = adapter.startLeScan(scanCallback);
        if (!searching) {
            sendStateMessage(12289, deviceNum, 0, null);
            return -1;
        }
        sendStateMessage(1002, deviceNum, 0, null);
        timer.postDelayed(scanTimeout, SCAN_MILLIS);
        return 0;
    }

    @Override
    public int research(DeviceType deviceType, String address) {
        return search(deviceType, address);
    }

    @Override
    public boolean isProbable(String address) {
        return BluetoothUtils.isMacAddr(address);
    }

    @Override
    public int cancel() {
        stopScan();
        return 0;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.v(TAG, "connection state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (opened) {
                    opened = false;
                    // Only a link that was open reports 1014; arg2 is 1 when the adapter itself is
                    // off.
                    sendStateMessage(1014, deviceNum, adapter.isEnabled() ? 0 : 1, address);
                }
                if (ready != null) {
                    // A drop during open wakes the waiting thread at once; opened is false then,
                    // so open fails.
                    ready.countDown();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic reader = null;
            BluetoothGattCharacteristic writer = null;
            // reader and writer are reset for each service, so the pair chosen always comes from
            // one service.
            for (BluetoothGattService service : g.getServices()) {
                reader = null;
                writer = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // The first notifying or indicating characteristic becomes the reader. Because
                    // of the else-if, the same characteristic is not also taken as the writer in
                    // this loop.
                    if (reader == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        reader = c;
                    } else if (writer == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writer = c;
                    }
                }
                // a notifying characteristic that also takes writes serves both ways when no other one is writable
                if (writer == null && reader != null && (reader.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writer = reader;
                }
                if (reader != null && writer != null) {
                    break;
                }
            }
            if (reader == null || writer == null) {
                Log.e(TAG, "no serial service on " + address);
                // With no usable service, the waiting open wakes with opened still false.
                ready.countDown();
                return;
            }
            inputStream = new GattInputStream(g, reader);
            outputStream = new GattOutputStream(g, writer);
            // Local delivery is enabled first; the descriptor write then asks the device to start
            // sending.
            g.setCharacteristicNotification(reader, true);
            BluetoothGattDescriptor config = reader.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // Without a config descriptor the link counts as open at once.
            if (config == null) {
                opened = true;
                ready.countDown();
                return;
            }
            // Notification is chosen over indication when the reader supports both.
            config.setValue((reader.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write's status alone decides whether open succeeds.
            opened = status == BluetoothGatt.GATT_SUCCESS;
            ready.countDown();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The field is read once into a local, so close setting it to null between the check
            // and the call has no effect.
            GattInputStream in = inputStream;
            if (in != null && c.getValue() != null) {
                in.receive(c.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            GattOutputStream out = outputStream;
            if (out != null) {
                // Each completed write raises the counter and wakes threads waiting on the output
                // stream's monitor.
                out.acknowledge(++acknowledged);
                synchronized (out) {
                    out.notifyAll();
                }
            }
        }
    };

    /**
     * Blocks until the link is ready or CONNECT_MILLIS pass, so it runs on the worker's connect
     * thread, never on the looper that delivers the GATT events.
     */
    @Override
    public int open(DeviceType type, String address) {
        // Anything that is not a MAC address is rejected with -1 before the adapter is touched.
        if (!BluetoothUtils.isMacAddr(address)) {
            return -1;
        }
        deviceNum = BFactory.getDeviceNum(type);
        this.address = address;
        stopScan();
        // Per-attempt state is reset before connectGatt, so the callbacks see a fresh attempt.
        opened = false;
        acknowledged = 0;
        ready = new CountDownLatch(1);
        sendStateMessage(1011, deviceNum, 0, null);
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        try {
            // Both a timeout and an interrupt end the wait without an error; either way the opened
            // check below decides the result.
            ready.await(CONNECT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!opened) {
            // A failed attempt closes the partial connection, reports 1013 and returns -3.
            close();
            sendStateMessage(1013, deviceNum, 0, address);
            return -3;
        }
        sendStateMessage(1012, deviceNum, 0, address);
        return 0;
    }

    @Override
    public InputStream getInputStream() {
        // The streams are handed out only while the link is open.
        return opened ? inputStream : null;
    }

    @Override
    public OutputStream getOutputStream() {
        return opened ? outputStream : null;
    }

    @Override
    public int close() {
        opened = false;
        // The field is cleared before disconnecting, so later calls find no connection.
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        if (outputStream != null) {
            // The output stream is closed; the input stream is only dropped.
            outputStream.close();
        }
        inputStream = null;
        outputStream = null;
        return 0;
    }
}
