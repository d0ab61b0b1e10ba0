/*
 * Bound Android service that owns the single GATT connection to the recorder. Clients call
 * initialize, then connect. Everything the device reports arrives on mGattCallback's binder
 * thread. Connection changes, command replies, steps, battery, device info and signal strength go
 * out as package-local broadcasts. ECG notifications skip broadcasting: each sample goes straight
 * to RTECG and to every registered IBLEWatcher. Notification setup runs as a chain, one descriptor
 * write per characteristic, each started from the previous write's callback, and it ends with a
 * single broadcast.
 */
package com.cynenix.micms.connection.services;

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
import android.os.IBinder;
import android.util.Log;

import com.cynenix.micms.interfaces.IBLEWatcher;
import com.cynenix.mirhythm.algthm.RTECG;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.cynenix.micms.connection.filters.UuidAndBroadcastFilter.*;

/**
 * 与记录仪的GATT连接：连接状态、命令应答、电量、设备信息与信号强度以广播发出，
 * 心电采样点交给实时分析并回调给各观察者
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    /**
     * Copy-on-write lets progressEcgData iterate on the GATT thread while watchers are added or
     * removed elsewhere; each loop sees a snapshot of the list.
     */
    private final List<IBLEWatcher> mWatchers = new CopyOnWriteArrayList<IBLEWatcher>();
    /** 待打开通知的特征，描述符一次只写一个 */
    private final Queue<BluetoothGattCharacteristic> mNotifyQueue = new LinkedList<BluetoothGattCharacteristic>();
    /**
     * One flag applies to every characteristic in the current queue;
     * setCharacteristicNotifications replaces the queue and the flag together.
     */
    private boolean mNotifyEnabled;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here means the GATT connection does not outlive the clients once they unbind.
        close();
        return super.onUnbind(intent);
    }

    /**
     * The adapter is fetched once and then kept. This returns false on a device with no Bluetooth
     * manager or adapter, and connect refuses to run until it has returned true.
     */
    public boolean initialize() {
        if (null == mBluetoothAdapter) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != manager) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return null != mBluetoothAdapter;
    }

    public boolean connect(String address) {
        if (null == mBluetoothAdapter || null == address) {
            return false;
        }
        // Reconnecting to the same address reuses the existing GATT object instead of creating a
        // second one.
        if (address.equals(mBluetoothDeviceAddress) && null != mBluetoothGatt) {
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false the system makes one direct attempt; the result comes back in
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return null != mBluetoothGatt;
    }

    /**
     * The GATT object is kept, so a later connect to the same address can reuse it; close is what
     * releases it and forgets the address.
     */
    public void disconnect() {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDeviceAddress = null;
    }

    /**
     * The outcome arrives in onServicesDiscovered, which broadcasts only on success.
     */
    public void discoverServices() {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.discoverServices();
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return null == mBluetoothGatt ? null : mBluetoothGatt.getServices();
    }

    /**
     * 依次打开（或关闭）各特征的通知，全部完成后发出 ACTION_GATT_NOTIFYCATION_SETTED
     */
    public void setCharacteristicNotifications(Queue<BluetoothGattCharacteristic> characteristics, boolean enabled) {
        // Clearing first drops whatever an earlier request left unfinished. The caller's queue is
        // copied, not drained.
        mNotifyQueue.clear();
        mNotifyQueue.addAll(characteristics);
        mNotifyEnabled = enabled;
        writeNextNotification();
    }

    private void writeNextNotification() {
        // The code peeks rather than polls: the head stays until onDescriptorWrite reports
        // success, so a failed write retries the same characteristic.
        BluetoothGattCharacteristic characteristic = mNotifyQueue.peek();
        // With an empty queue, or after close, the chain stops here without sending
        // ACTION_GATT_NOTIFYCATION_SETTED.
        if (null == characteristic || null == mBluetoothGatt) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, mNotifyEnabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
        // With no config descriptor only the local setting applies; the characteristic is dropped
        // and the chain goes on at once, without waiting for a callback.
        if (null == descriptor) {
            mNotifyQueue.poll();
            notificationWritten();
            return;
        }
        descriptor.setValue(mNotifyEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Only one descriptor write is in flight at a time; the next step runs from
        // onDescriptorWrite.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    private void notificationWritten() {
        if (mNotifyQueue.isEmpty()) {
            broadcastUpdate(new Intent(ACTION_GATT_NOTIFYCATION_SETTED));
        } else {
            writeNextNotification();
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (null != mBluetoothGatt && null != characteristic) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Sends whatever value the caller set on the characteristic; the device's reply comes back as
     * a notification on the command characteristic.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void readRemoteRssi() {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    public void addWatcher(IBLEWatcher watcher) {
        // Without the contains check, a watcher registered twice would receive every sample twice.
        if (!mWatchers.contains(watcher)) {
            mWatchers.add(watcher);
        }
    }

    public void removeWatcher(IBLEWatcher watcher) {
        mWatchers.remove(watcher);
    }

    public void removeAll() {
        mWatchers.clear();
    }

    private void broadcastUpdate(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 心电数据包：[包序号 2字节][计步数 2字节，0xFFFF 为无][采样点 2字节有符号]...，均为大端
     */
    private void progressEcgData(byte[] value) {
        if (null == value || value.length < 4) {
            return;
        }
        // For example, bytes 01 02 give packet number 258.
        int sn = (value[0] & 0xff) << 8 | value[1] & 0xff;
        int step = (value[2] & 0xff) << 8 | value[3] & 0xff;
        boolean isStepData = 0xffff != step;
        // Samples start at byte 4 and are read in pairs, and an odd trailing byte is ignored. A
        // 4-byte packet carries no samples; a 10-byte packet carries three.
        for (int i = 4; i + 1 < value.length; i += 2) {
            // Bytes FF 38 form 0xFF38, which as a short is -200.
            short sample = (short) ((value[i] & 0xff) << 8 | value[i + 1] & 0xff);
            RTECG.addECGData(sample);
            for (IBLEWatcher watcher : mWatchers) {
                // Every sample in one packet gets the same packet number and step value. A missing
                // step is passed as 0 with the flag false. Steps from 0x8000 upward turn negative
                // in the short cast.
                watcher.update(sample, (short) (isStepData ? step : 0), isStepData, sn);
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only connected and disconnected are broadcast; other states and the status code are
            // ignored.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged, so receivers waiting for the broadcast get
            // nothing.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (BluetoothGatt.GATT_SUCCESS == status) {
                // Polling only on success makes writeNextNotification retry the same
                // characteristic after a failure.
                mNotifyQueue.poll();
            }
            notificationWritten();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Battery reads send only the first byte. A failed or empty battery read broadcasts
            // nothing, unlike the other reads, which report failure.
            if (UUID_CHARACTERISTIC_PRESENTATION.equals(characteristic.getUuid())) {
                if (BluetoothGatt.GATT_SUCCESS == status && null != characteristic.getValue()
                        && characteristic.getValue().length > 0) {
                    broadcastUpdate(new Intent(ACTION_GATT_BATTARY_LEVEL)
                            .putExtra("devices_battery_level", characteristic.getValue()[0]));
                }
            } else if (BluetoothGatt.GATT_SUCCESS == status && null != characteristic.getValue()) {
                // Every other characteristic read counts as device info.
                broadcastUpdate(new Intent(ACTION_GATT_GET_INFO_SUCCESS)
                        .putExtra("device_info", characteristic.getValue()));
            } else {
                broadcastUpdate(new Intent(ACTION_GATT_GET_INFO_FAIL));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (UUID_CHARACTERISTIC_ECG_DATA.equals(characteristic.getUuid())) {
                progressEcgData(value);
            } else if (UUID_CHARACTERISTIC_WRITEABLE_COMMAND.equals(characteristic.getUuid())) {
                // Receivers get the raw reply in the [5A][command][result][length] layout that
                // DataProgress.progressCommands checks.
                broadcastUpdate(new Intent(ACTION_GATT_COMMAND_AVAILABLE).putExtra("ble_commands_response", value));
            } else if (UUID_CHARACTERISTIC_STEP_DATA.equals(characteristic.getUuid()) && null != value && value.length >= 4) {
                // Only the first four bytes count, big-endian: 00 00 01 2C gives 300. Shorter
                // values are dropped silently.
                int steps = (value[0] & 0xff) << 24 | (value[1] & 0xff) << 16 | (value[2] & 0xff) << 8 | value[3] & 0xff;
                broadcastUpdate(new Intent(ACTION_GATT_STEP_AVAILABLE).putExtra("ble_step_data", steps));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed signal-strength reads are dropped without a broadcast.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                broadcastUpdate(new Intent(ACTION_GATT_RSSI).putExtra("devices_rssi", rssi));
            }
        }
    };
}
