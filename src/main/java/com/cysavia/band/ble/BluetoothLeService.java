/*
 * Bound service that owns one GATT connection to the band and turns GATT callbacks into ordered
 * broadcasts limited to this package. Clients bind, call initialize to fetch the adapter, then
 * connect; discovery, disconnects, write and descriptor results, reads and notifications become
 * actions carrying the characteristic UUID as text and the raw bytes. Receivers register with
 * makeGattUpdateIntentFilter at a chosen priority, so the highest one sees data first and may
 * abort it. Unbinding closes the GATT.
 */
package com.cysavia.band.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * 手环的GATT连接：连接状态、写入结果与收到的数据以有序广播发出（接收方可终止广播）
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_DISCONNECTED = "com.cysavia.bandbluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.cysavia.bandbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_WRT_SUCC = "com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_SUCC";
    public static final String ACTION_DATA_WRT_FAIL = "com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_FAIL";
    public static final String ACTION_DATA_AVAILABLE = "com.cysavia.bandbluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.cysavia.bandbluetooth.le.EXTRA_DATA";
    public static final String EXTRA_UUID = "com.cysavia.bandbluetooth.le.EXTRA_UUID";

    /**
     * Descriptor written to switch notifications on or off at the device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single live GATT; connect closes the previous one first, so at most one link is held.
     */
    private BluetoothGatt mBluetoothGatt;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * 本服务各广播的过滤器
     * 
     * @param priority
     *            接收优先级
     */
    public static IntentFilter makeGattUpdateIntentFilter(int priority) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_WRT_SUCC);
        intentFilter.addAction(ACTION_DATA_WRT_FAIL);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        // Priority orders receivers of the ordered broadcasts; a higher value is delivered first.
        intentFilter.setPriority(priority);
        return intentFilter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT once all clients have unbound, so no link outlives its users.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        // The adapter is fetched once and reused; a null manager leaves it null and initialize
        // returns false.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing first releases any earlier GATT so only one link is held.
        close();
        // autoConnect false asks for a direct connect; a null result means the request was
        // refused.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Asynchronous: the drop is reported later as ACTION_GATT_DISCONNECTED, and the handle
            // stays until close.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public BluetoothGattCharacteristic getCharacteristicByUuid(UUID serviceUUID, UUID characteristicUUID) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
        // Null when there is no GATT or the service or characteristic is not found.
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    public void readCharacteristicByUuid(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = getCharacteristicByUuid(serviceUUID, characteristicUUID);
        if (characteristic != null) {
            // The value arrives later as ACTION_DATA_AVAILABLE, and only if the read succeeds.
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            // Writes the value the caller already set; the default type asks for an
            // acknowledgement, reported as ACTION_DATA_WRT_SUCC or ACTION_DATA_WRT_FAIL.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void wirteCharacteristicOnNoResponse(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt != null) {
            characteristic.setValue(value);
            // No-response writes skip the device acknowledgement, giving up delivery confirmation
            // for throughput.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * 打开或关闭通知（写客户端配置描述符，写完以该特征的UUID发出 ACTION_DATA_WRT_SUCC）
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // Enabling locally only routes notifications inside the stack; the descriptor write is
        // what tells the device to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the descriptor only the local setting changes and no broadcast follows.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private void broadcastUpdate(String action, UUID uuid, byte[] data) {
        Intent intent = new Intent(action);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        if (uuid != null) {
            intent.putExtra(EXTRA_UUID, uuid.toString());
        }
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        // Ordered delivery lets a receiver abort the broadcast so lower-priority receivers never
        // see it.
        sendOrderedBroadcast(intent, null);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts at link-up; ACTION_GATT_SERVICES_DISCOVERED then tells clients
                // characteristics can be looked up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                // No close happens here; the GATT stays until connect, close or unbind releases
                // it.
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null, null);
            } else {
                // A failed discovery only logs, so clients receive no broadcast for it.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The UUID and value let receivers tell which characteristic and value this write
            // result belongs to.
            broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS ? ACTION_DATA_WRT_SUCC : ACTION_DATA_WRT_FAIL,
                    characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor results carry the owning characteristic's UUID, so a notification toggle
            // reports under the same UUID as that characteristic's writes.
            broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS ? ACTION_DATA_WRT_SUCC : ACTION_DATA_WRT_FAIL,
                    descriptor.getCharacteristic().getUuid(), descriptor.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getUuid(), characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and successful reads share ACTION_DATA_AVAILABLE, so receivers cannot
            // tell them apart by action.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getUuid(), characteristic.getValue());
        }
    };
}
