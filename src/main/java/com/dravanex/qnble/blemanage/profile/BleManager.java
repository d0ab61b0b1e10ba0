/*
 * Manages one GATT connection and runs its characteristic writes, reads and notification setups
 * strictly one after another. Each request is queued as a runnable. enqueue() starts a request
 * when the manager is idle, and each request ends by calling nextOperation(), either from the
 * matching GATT callback or directly when the request could not be issued. After service
 * discovery, the subclass checks for its characteristics and lists the notifications to enable.
 * Those setups run first, and a final queued step reports the device ready. Disconnect events
 * clear the queue, close the GATT object and tell a link loss apart from a disconnect the user
 * asked for.
 */
package com.dravanex.qnble.blemanage.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dravanex.qnble.utils.QNLogUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT 连接管理：连接、发现服务、断开，并按顺序执行特征值的写、读和打开通知（一次一个）。
 * 子类在发现服务后找出自己的特征值（isRequiredServiceSupported），给出初始化要打开的通知。
 */
public abstract class BleManager {

    public interface Callbacks {
        void onDeviceConnecting();

        void onDeviceConnected();

        void onServicesDiscovered();

        void onDeviceReady();

        void onDeviceDisconnected();

        void onLinkLossOccur();

        void onError(String message, int errorCode);
    }

    /**
     * The standard Client Characteristic Configuration descriptor. Writing the notification value
     * to it asks the peripheral to send notifications.
     */
    protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Context context;
    protected Callbacks callbacks;
    private BluetoothGatt gatt;
    /**
     * Set by disconnect(), so the disconnect event is reported as a plain disconnect rather than a
     * link loss with an error.
     */
    private boolean userDisconnected;
    /**
     * Pending GATT requests, run one at a time in insertion order.
     */
    private final Queue<Runnable> operations = new LinkedList<>();
    /**
     * True from the moment a request is taken from the queue until a callback or a failed issue
     * advances the queue.
     */
    private boolean operating;

    public BleManager(Context context) {
        this.context = context;
    }

    public void setGattCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void connect(BluetoothDevice device) {
        // Closes any earlier client and resets the queue, so requests for an old link do not run
        // on the new one.
        if (gatt != null) {
            gatt.close();
        }
        userDisconnected = false;
        operations.clear();
        operating = false;
        callbacks.onDeviceConnecting();
        // autoConnect is false, so this is a direct connection attempt.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            callbacks.onError("connectGatt failed", 133);
        }
    }

    public void disconnect() {
        userDisconnected = true;
        if (gatt != null) {
            gatt.disconnect();
        } else {
            // With no GATT object there is no callback to wait for, so the disconnect is reported
            // at once.
            callbacks.onDeviceDisconnected();
        }
    }

    /** 服务发现后调用：找出需要的特征值，没有时返回false */
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    /** 初始化时要打开通知的特征值 */
    protected abstract Queue<BluetoothGattCharacteristic> initGatt(BluetoothGatt gatt);

    protected void onCharacteristicNotified(BluetoothGattCharacteristic characteristic) {
    }

    protected void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Returns true once the write is queued, not once it is done. The value is set on the
     * characteristic only when the request reaches the head of the queue.
     */
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] data) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                characteristic.setValue(data);
                if (!gatt.writeCharacteristic(characteristic)) {
                    QNLogUtils.logAndWrite("BleManager", "写数据失败");
                    // No callback follows a refused request, so the queue is advanced here;
                    // otherwise it would stall.
                    nextOperation();
                }
            }
        });
        return true;
    }

    protected boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (!gatt.readCharacteristic(characteristic)) {
                    nextOperation();
                }
            }
        });
        return true;
    }

    private void enableNotification(final BluetoothGattCharacteristic characteristic) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Enabling notifications locally only routes them to this client. The descriptor
                // write below is what turns them on at the peripheral.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    // A characteristic without the descriptor is skipped, so the rest of the queue
                    // still runs.
                    nextOperation();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    nextOperation();
                }
            }
        });
    }

    private synchronized void enqueue(Runnable operation) {
        operations.add(operation);
        // Runs the request at once only when idle; otherwise the running request's completion will
        // pull this one.
        if (!operating) {
            nextOperation();
        }
    }

    /**
     * Takes the next request and runs it under the same lock as enqueue(). With an empty queue the
     * manager goes idle. If the GATT object is gone, the request just taken is dropped and the
     * manager also goes idle.
     */
    private synchronized void nextOperation() {
        Runnable operation = operations.poll();
        operating = operation != null;
        if (operation != null && gatt != null) {
            operation.run();
        } else {
            operating = false;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                callbacks.onDeviceConnected();
                // The discovery result arrives in onServicesDiscovered. A refused request is
                // reported as an error carrying the connection status.
                if (!g.discoverServices()) {
                    callbacks.onError("discoverServices failed", status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Pending requests belong to the dropped link, so they are discarded and the
                // client is closed. connect() must be called again to reconnect.
                operations.clear();
                operating = false;
                if (gatt != null) {
                    gatt.close();
                    gatt = null;
                }
                // Example: a drop with a non-success status that the user did not ask for gives
                // onError, then onLinkLossOccur, then onDeviceDisconnected. A user disconnect
                // gives only onDeviceDisconnected.
                if (status != BluetoothGatt.GATT_SUCCESS && !userDisconnected) {
                    callbacks.onError("connection error", status);
                }
                if (userDisconnected) {
                    callbacks.onDeviceDisconnected();
                } else {
                    callbacks.onLinkLossOccur();
                    callbacks.onDeviceDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callbacks.onError("service discovery failed", status);
                return;
            }
            if (!isRequiredServiceSupported(g)) {
                callbacks.onError("device not supported", status);
                // Sets userDisconnected, so the disconnect event that follows is reported as a
                // plain disconnect.
                disconnect();
                return;
            }
            callbacks.onServicesDiscovered();
            Queue<BluetoothGattCharacteristic> notifications = initGatt(g);
            while (notifications != null && !notifications.isEmpty()) {
                enableNotification(notifications.poll());
            }
            // Queued after the notification setups, so onDeviceReady fires only after each of them
            // has finished or been skipped. This step issues no GATT request, so it advances the
            // queue itself.
            enqueue(new Runnable() {
                @Override
                public void run() {
                    callbacks.onDeviceReady();
                    nextOperation();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Write completions advance the queue whatever their status; a failed descriptor or
            // characteristic write is not reported.
            nextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            nextOperation();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The subclass sees only successful reads, but the queue moves on either way.
                BleManager.this.onCharacteristicRead(characteristic);
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive outside the queue and do not advance it.
            onCharacteristicNotified(characteristic);
        }
    };
}
