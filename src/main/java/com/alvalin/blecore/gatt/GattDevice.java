/*
 * Wraps one device and its GattConnection, which the constructor creates with this object as its
 * listener. Connection events come back through the GattListener methods and are passed to every
 * registered DeviceListener. The MTU from successful MTU changes sizes writes and is reset to 23
 * on disconnect. Writes go to the service and write characteristic that UUIDStorage currently
 * holds, with the command name passed along, and their result is turned into a Future. Unbonding
 * runs through a reflective removeBond and a wait driven by bond-state broadcasts.
 */
package com.alvalin.blecore.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.alvalin.blecore.common.UUIDStorage;
import com.alvalin.blecore.device.readwrite.Command;
import com.alvalin.blecore.util.Callback;
import com.alvalin.future.Future;
import com.alvalin.future.Promise;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One watch: owns its GattConnection and passes what it reports to the registered listeners.
 */
public class GattDevice implements GattListener {

    /**
     * Told when the connect timeouts of GattConnection have run out (it closes with reason 3).
     */
    public interface IConnecitonTooLongTimeCallback {
        void onConnecitonTooLongTime();
    }

    private static final int ATT_HEADER_BYTES = 3;
    /**
     * A disconnect with this reason also triggers the too-long callback, after the listeners have
     * been told.
     */
    private static final int REASON_CONNECTING_TOO_LONG = 3;

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final IConnecitonTooLongTimeCallback mTooLongTimeCallback;
    private final GattConnection mConnection;
    /**
     * Copy-on-write, so listeners can register or unregister while events are being passed on, and
     * each loop runs over a snapshot.
     */
    private final Set<DeviceListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * The default ATT MTU, used until a successful MTU change.
     */
    private int mMtu = 23;

    public GattDevice(Context context, BluetoothDevice device, IConnecitonTooLongTimeCallback callback) {
        mContext = context;
        mDevice = device;
        mTooLongTimeCallback = callback;
        mConnection = new GattConnection(context, device, this);
    }

    public void registerListener(DeviceListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DeviceListener listener) {
        mListeners.remove(listener);
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public void connect() {
        mConnection.connect();
    }

    public void disconnect(int reason) {
        mConnection.disconnect(reason);
    }

    public void setDebugMode(boolean debug) {
        mConnection.setDebugMode(debug);
    }

    /**
     * Payload bytes one write can carry: the MTU less the ATT header.
     */
    public int getMaxSendSize() {
        // With the default MTU of 23 this gives 20; after a successful change to 185 it gives 182.
        return mMtu - ATT_HEADER_BYTES;
    }

    public void read(UUID serviceUuid, UUID characteristicUuid, ReadCallback callback, String sn) {
        mConnection.read(serviceUuid, characteristicUuid, callback, sn);
    }

    /**
     * Writes the command's bytes to the write characteristic of the current UUID set.
     */
    public Future<Void> write(Command command) {
        final Promise<Void> promise = new Promise<>();
        // The callback maps the connection's result onto the promise: success resolves it with
        // null, and an error rejects it with the same throwable.
        mConnection.write(UUIDStorage.getSerice(), UUIDStorage.getWriteCharUUID(), command.getData(),
                new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        promise.resolve(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        promise.reject(error);
                    }
                }, command.getCmd());
        return promise.getFuture();
    }

    public void setNotification(UUID serviceUuid, UUID characteristicUuid) {
        mConnection.setNotification(serviceUuid, characteristicUuid, null);
    }

    public void removeBond() throws Exception {
        // Calls the hidden removeBond through reflection; any reflection failure propagates to the
        // caller, and the method's return value is not used.
        mDevice.getClass().getMethod("removeBond").invoke(mDevice);
    }

    /**
     * Resolves once the device is no longer bonded, or rejects after the timeout.
     */
    public Future<Void> waitForUnbonded(long timeoutMs) {
        final Promise<Void> promise = new Promise<>();
        // A device that is already unbonded resolves at once, with no receiver or timer.
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            promise.resolve(null);
            return promise.getFuture();
        }
        // Bound to the calling thread's looper, so this must be called on a thread that has one;
        // the timeout runs there.
        final Handler handler = new Handler();
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a bond-state broadcast for this device's address that reports BOND_NONE
                // ends the wait; other devices and other states are ignored.
                if (device != null && device.getAddress().equals(mDevice.getAddress())
                        && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) == BluetoothDevice.BOND_NONE) {
                    // Cancels the pending timeout first, so the promise can't be rejected after it
                    // has resolved.
                    handler.removeCallbacksAndMessages(null);
                    mContext.unregisterReceiver(this);
                    promise.resolve(null);
                }
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On timeout the receiver is unregistered and the promise rejected.
                mContext.unregisterReceiver(receiver);
                promise.reject(new RuntimeException("unbond timed out"));
            }
        }, timeoutMs);
        return promise.getFuture();
    }

    @Override
    public void onConnected() {
        for (DeviceListener l : mListeners) {
            l.onConnected();
        }
    }

    @Override
    public void onDisconnecting() {
        for (DeviceListener l : mListeners) {
            l.onDisconnecting();
        }
    }

    @Override
    public void onDisconnected(int reason) {
        // Reset before listeners run, so getMaxSendSize called from onDisconnected already reports
        // 20.
        mMtu = 23;
        for (DeviceListener l : mListeners) {
            l.onDisconnected(reason);
        }
        if (reason == REASON_CONNECTING_TOO_LONG && mTooLongTimeCallback != null) {
            mTooLongTimeCallback.onConnecitonTooLongTime();
        }
    }

    @Override
    public void onConnectionStateChange(int newState, int status) {
        for (DeviceListener l : mListeners) {
            // The arguments are swapped: GattListener passes the new state first, DeviceListener
            // expects the status first.
            l.onConnectionStateChange(status, newState);
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        for (DeviceListener l : mListeners) {
            l.onCharacteristicChanged(serviceUuid, characteristicUuid, value);
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // Only a successful change updates the MTU, but listeners hear of failed ones too.
        if (status == android.bluetooth.BluetoothGatt.GATT_SUCCESS) {
            mMtu = mtu;
        }
        for (DeviceListener l : mListeners) {
            l.onMtuChanged(mtu, status);
        }
    }
}
