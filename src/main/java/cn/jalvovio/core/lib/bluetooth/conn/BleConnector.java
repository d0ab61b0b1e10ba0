/*
 * Runs GATT requests against a service, characteristic and descriptor resolved from the connection
 * held by MMBluetooth. Callers first resolve the targets with withUUID or withUUIDString, then
 * call one read, write or enable method. Each request method checks its target and builds a
 * one-shot BluetoothGattCallback that matches replies to its own target. It hands that callback to
 * MMBluetooth before issuing the request, then lets start arm a main-thread timeout; a reply
 * removes the callback through finish, so only one of reply or timeout is reported. Notification
 * enabling instead installs a lasting callback through setNotifyCallback that fires on every
 * change.
 */
package cn.jalvovio.core.lib.bluetooth.conn;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.exception.GattException;
import cn.jalvovio.core.lib.bluetooth.exception.OtherException;
import cn.jalvovio.core.lib.bluetooth.exception.TimeoutException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.utils.C;

import java.util.UUID;

/**
 * 在当前连接上对一个 service / characteristic / descriptor 做读、写、通知
 */
@TargetApi(18)
public class BleConnector {

    private static final String TAG = "BleConnector";
    /**
     * 打开通知、指示时写入的描述符
     */
    public static final String UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    private final MMBluetooth bluetooth;
    /**
     * Taken once from MMBluetooth at construction. If it was null then, every check fails with a
     * not-found error for the life of this connector.
     */
    private final BluetoothGatt bluetoothGatt;
    /**
     * Bound to the main looper, so operation timeouts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These targets are filled in by withUUID and stay null until resolved. Each request method
     * fails with a not-found error while the target it needs is null.
     */
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;

    public BleConnector(MMBluetooth bluetooth) {
        this.bluetooth = bluetooth;
        this.bluetoothGatt = bluetooth.getBluetoothGatt();
    }

    public BleConnector withUUIDString(String serviceUUID, String characteristicUUID, String descriptorUUID) {
        return withUUID(formUUID(serviceUUID), formUUID(characteristicUUID), formUUID(descriptorUUID));
    }

    /**
     * Resolves from the top down: the characteristic is searched only inside a found service, and
     * the descriptor only inside a found characteristic. Passing a null descriptor UUID therefore
     * leaves the descriptor unresolved, and the descriptor methods then fail. Returns this so a
     * request can be chained, e.g. withUUID(s, c, null).readCharacteristic(cb).
     */
    public BleConnector withUUID(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        if (serviceUUID != null && bluetoothGatt != null) {
            service = bluetoothGatt.getService(serviceUUID);
        }
        if (service != null && characteristicUUID != null) {
            characteristic = service.getCharacteristic(characteristicUUID);
        }
        if (characteristic != null && descriptorUUID != null) {
            descriptor = characteristic.getDescriptor(descriptorUUID);
        }
        return this;
    }

    /**
     * Null or empty text gives null, which means that level is not looked up. Any other text must
     * be a valid UUID, or UUID.fromString throws IllegalArgumentException.
     */
    private UUID formUUID(String uuid) {
        return TextUtils.isEmpty(uuid) ? null : UUID.fromString(uuid);
    }

    /**
     * 写 characteristic，设备确认后回调 onSuccess
     */
    public boolean writeCharacteristic(byte[] data, final BleCharactCallback callback) {
        // Either write property bit is enough, because the mask is ORed and checkCharacteristic
        // only needs a nonzero overlap.
        if (!checkCharacteristic(callback, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            return false;
        }
        // Captured so that the shared GATT callbacks, which may report other characteristics, are
        // matched to this request by UUID.
        final UUID uuid = characteristic.getUuid();
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                if (uuid.equals(c.getUuid())) {
                    // The callback is removed before reporting, so the pending timeout finds it
                    // gone and stays silent, even if the caller's onSuccess starts another
                    // request.
                    finish(this);
                    charactResult(callback, c, status);
                }
            }
        };
        characteristic.setValue(data);
        // Registered before the request is issued so that a reply arriving quickly is not missed.
        // start removes it again if the request is not sent.
        bluetooth.addOperationCallback(gattCallback);
        return start(gattCallback, callback, bluetoothGatt.writeCharacteristic(characteristic), "write characteristic fail");
    }

    /**
     * 读 characteristic
     */
    public boolean readCharacteristic(final BleCharactCallback callback) {
        if (!checkCharacteristic(callback, BluetoothGattCharacteristic.PROPERTY_READ)) {
            return false;
        }
        final UUID uuid = characteristic.getUuid();
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // Uses the same UUID match and the same finish-then-report order as
                // writeCharacteristic.
                if (uuid.equals(c.getUuid())) {
                    finish(this);
                    charactResult(callback, c, status);
                }
            }
        };
        bluetooth.addOperationCallback(gattCallback);
        return start(gattCallback, callback, bluetoothGatt.readCharacteristic(characteristic), "read characteristic fail");
    }

    /**
     * 写 descriptor
     */
    public boolean writeDescriptor(byte[] data, final BleDescriptorCallback callback) {
        if (!checkDescriptor(callback)) {
            return false;
        }
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                // Descriptors are matched by object identity with the one resolved in withUUID,
                // not by UUID.
                if (d == descriptor) {
                    finish(this);
                    descriptorResult(callback, d, status);
                }
            }
        };
        descriptor.setValue(data);
        bluetooth.addOperationCallback(gattCallback);
        return start(gattCallback, callback, bluetoothGatt.writeDescriptor(descriptor), "write descriptor fail");
    }

    /**
     * 读 descriptor
     */
    public boolean readDescriptor(final BleDescriptorCallback callback) {
        if (!checkDescriptor(callback)) {
            return false;
        }
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                if (d == descriptor) {
                    finish(this);
                    descriptorResult(callback, d, status);
                }
            }
        };
        bluetooth.addOperationCallback(gattCallback);
        return start(gattCallback, callback, bluetoothGatt.readDescriptor(descriptor), "read descriptor fail");
    }

    /**
     * 打开 characteristic 的通知，之后设备每次通知都回调 onSuccess
     */
    public boolean enableCharacteristicNotification(BleCharactCallback callback) {
        return enableCharacteristic(callback, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * 打开 characteristic 的指示，之后设备每次指示都回调 onSuccess
     */
    public boolean enableCharacteristicIndicate(BleCharactCallback callback, String uuidIndicate) {
        return enableCharacteristic(callback, BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    /**
     * 打开 descriptor 所在 characteristic 的通知：写入描述符，设备确认后以这个 descriptor 回调 onSuccess；
     * 之后的通知由 characteristic 的通知回调接收
     */
    public boolean enableDescriptorNotification(final BleDescriptorCallback callback) {
        if (!checkDescriptor(callback)) {
            return false;
        }
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                if (d == descriptor) {
                    finish(this);
                    descriptorResult(callback, d, status);
                }
            }
        };
        // Local notification is switched on first. If the stack refuses, the failure is reported
        // before any operation callback is registered, so nothing needs removing.
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new OtherException("enable descriptor notification fail"));
            return false;
        }
        // The value written is always the enable-notification value, whatever the descriptor is.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetooth.addOperationCallback(gattCallback);
        return start(gattCallback, callback, bluetoothGatt.writeDescriptor(descriptor), "enable descriptor notification fail");
    }

    /**
     * Unlike the one-shot requests, the change callback installed here stays keyed by the
     * characteristic UUID and calls onSuccess for every notification or indication. The
     * configuration descriptor write is not tracked by any operation callback or timeout. A true
     * result only means the local enable, and the write request when 0x2902 exists, were accepted;
     * onFailure is called only for that immediate failure.
     */
    private boolean enableCharacteristic(final BleCharactCallback callback, int property, byte[] value) {
        if (!checkCharacteristic(callback, property)) {
            return false;
        }
        final UUID uuid = characteristic.getUuid();
        bluetooth.setNotifyCallback(uuid, new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                if (uuid.equals(c.getUuid())) {
                    callback.onSuccess(c);
                }
            }
        });
        boolean success = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        // When this descriptor is absent the write is skipped, and success keeps the result of the
        // local enable.
        BluetoothGattDescriptor config = characteristic.getDescriptor(UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR));
        if (success && config != null) {
            config.setValue(value);
            success = bluetoothGatt.writeDescriptor(config);
        }
        if (!success) {
            callback.onFailure(new OtherException("enable characteristic notification fail"));
        }
        return success;
    }

    /**
     * properties is a bit mask and any one matching bit passes. For example,
     * WRITE|WRITE_NO_RESPONSE accepts a characteristic that has only WRITE_NO_RESPONSE.
     */
    private boolean checkCharacteristic(BleCallback callback, int properties) {
        if (bluetoothGatt == null || characteristic == null) {
            callback.onFailure(new OtherException("characteristic not found"));
            return false;
        }
        if ((characteristic.getProperties() & properties) == 0) {
            callback.onFailure(new OtherException("characteristic not support this operation"));
            return false;
        }
        return true;
    }

    /**
     * Only existence is checked, since descriptors carry no property bits here.
     */
    private boolean checkDescriptor(BleCallback callback) {
        if (bluetoothGatt == null || descriptor == null) {
            callback.onFailure(new OtherException("descriptor not found"));
            return false;
        }
        return true;
    }

    /**
     * 操作已发出（回调已先登记）：等待结果，超时回调 TimeoutException；没有发出则立即回调失败
     */
    private boolean start(final BluetoothGattCallback gattCallback, final BleCallback callback, boolean sent, String failure) {
        // Logs, for example, "read characteristic sent true" by dropping " fail" from the failure
        // text.
        BleLog.d(TAG, failure.replace(" fail", "") + " sent " + sent);
        // A request the stack did not accept gets no reply, so its callback is unregistered and
        // the failure is reported at once.
        if (!sent) {
            bluetooth.removeOperationCallback(gattCallback);
            callback.onFailure(new OtherException(failure));
            return false;
        }
        // The timeout is never cancelled. It relies on finish having removed the callback, so it
        // reports TimeoutException only when no reply has arrived within C.BLE_TIMEOUTMILLIS.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bluetooth.hasOperationCallback(gattCallback)) {
                    bluetooth.removeOperationCallback(gattCallback);
                    callback.onFailure(new TimeoutException());
                }
            }
        }, C.BLE_TIMEOUTMILLIS);
        return true;
    }

    private void finish(BluetoothGattCallback gattCallback) {
        bluetooth.removeOperationCallback(gattCallback);
    }

    /**
     * Any status other than GATT_SUCCESS becomes a GattException carrying that status code.
     */
    private void charactResult(BleCharactCallback callback, BluetoothGattCharacteristic c, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(c);
        } else {
            callback.onFailure(new GattException(status));
        }
    }

    private void descriptorResult(BleDescriptorCallback callback, BluetoothGattDescriptor d, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(d);
        } else {
            callback.onFailure(new GattException(status));
        }
    }

    /**
     * BleCharactCallback 与 BleDescriptorCallback 共同的失败回调
     */
    interface BleCallback {
        void onFailure(BleException exception);
    }
}
