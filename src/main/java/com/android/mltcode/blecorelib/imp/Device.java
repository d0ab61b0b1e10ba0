/*
 * Drives the single GATT connection to the band as a process-wide singleton. GATT callbacks and
 * writeCmd calls are reposted to a main-looper Handler, so the queue, the in-flight write, the
 * pending replies and the status change only on that thread. Connecting runs through connect,
 * service discovery and the notification descriptor write, ending at DISCOVERSERVICES_COMPLETED.
 * Commands are sent only in that state and only one at a time. Each write completion either
 * finishes the command, parks it to wait for an ACK frame keyed by its command byte, or fails it.
 * The next write follows after the command's delay. Closing the link fails every queued, in-flight
 * and waiting entry.
 */
package com.android.mltcode.blecorelib.imp;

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

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.encode.BandD3Pack;
import com.android.mltcode.blecorelib.encode.CmdManager;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.OnCheckOtaListener;
import com.android.mltcode.blecorelib.listener.OnProgerssListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.manager.BleDevice;
import com.android.mltcode.blecorelib.manager.Callback;
import com.android.mltcode.blecorelib.manager.IBleDevice.DeviceStatus;
import com.android.mltcode.blecorelib.mode.OtaState;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.UpdateType;
import com.android.mltcode.blecorelib.settings.Settings;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * 与手环的 GATT 连接：指令逐条写出，手环的通知按帧解析。要求应答的指令等同一指令的应答帧，
 * 10 秒未到则问 OnReplyCallback.timeout 是否重发；同步指令的应答帧让 SyncCmdQueue 发下一条。
 * 所有状态只在主线程上改动。
 */
public class Device implements CmdHandler {
    private static final String TAG = "Device";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds an entry waits in waitingReplies before its callback's timeout decides whether
     * to resend.
     */
    private static final int REPLY_TIMEOUT = 10000;
    /**
     * Milliseconds between an unexpected drop and the reconnect attempt.
     */
    private static final int AUTO_CONNECT_DELAY = 2000;
    private static Device instance;

    /**
     * Its next command is released when onFrame sees an ACK for CMD_SYNC.
     */
    public final SyncCmdQueue syncCmdQueue = new SyncCmdQueue(this);
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BandD3Pack pack = new BandD3Pack();
    /**
     * Each entry is {OnReplyCallback or null, Command}, the same pair shape held by writing and
     * waitingReplies.
     */
    private final Queue<Object[]> writeQueue = new ArrayDeque<>();
    /**
     * Keyed by the command byte at data[3], so at most one command per byte waits for its ACK.
     */
    private final Map<Integer, Object[]> waitingReplies = new HashMap<>();
    /**
     * Entry whose characteristic write has been issued but not yet confirmed. While it is
     * non-null, writeNext sends nothing.
     */
    private Object[] writing;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private DeviceStatus status = DeviceStatus.NONE;
    private IConnectListener connectListener;
    /**
     * disconnect() sets this and connect() clears it, which stops autoConnect after a
     * user-requested disconnect.
     */
    private boolean userDisconnect;
    /**
     * Reconnect attempts since the last unexpected drop. It is reset once notifications are
     * enabled again.
     */
    private int autoConnectTimes;

    private Device(Context context) {
        this.context = context;
    }

    public static synchronized Device getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new Device(context.getApplicationContext());
        }
        return instance;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int gattStatus, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(g, gattStatus, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int gattStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enableNotification(g);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int gattStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                        disconnectGatt();
                        return;
                    }
                    // A finished reconnect is reported with its attempt count before the count is
                    // reset.
                    if (autoConnectTimes > 0) {
                        BleDevice.getBleDevice().onAutoConnectStateChange(false, autoConnectTimes);
                        autoConnectTimes = 0;
                    }
                    // Status must change before writeNext runs, since writeNext fails every
                    // command while status is anything else.
                    setStatus(DeviceStatus.DISCOVERSERVICES_COMPLETED);
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int gattStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(gattStatus);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The value is copied now because the characteristic object is reused for later
            // notifications, and the frame is parsed later on the main thread.
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFrame(value);
                }
            });
        }
    };

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public DeviceStatus getDeviceStatus() {
        return status;
    }

    public String getDeviceName() {
        return device != null ? device.getName() : null;
    }

    public String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    public void connect(String address, BluetoothGattCallback callback) {
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), callback);
    }

    public void connect(BluetoothDevice bluetoothDevice, BluetoothGattCallback callback) {
        // The previous gatt is closed first, which fails its pending entries so nothing from the
        // old link keeps waiting.
        closeGatt();
        userDisconnect = false;
        device = bluetoothDevice;
        setStatus(DeviceStatus.CONNECTING);
        // autoConnect is false, so this is a direct attempt; retries come from autoConnect()
        // instead.
        gatt = bluetoothDevice.connectGatt(context, false, callback);
        if (gatt == null) {
            setStatus(DeviceStatus.NONE);
            if (connectListener != null) {
                connectListener.onConnectFailure(bluetoothDevice.getAddress());
            }
        }
    }

    public void disconnect() {
        userDisconnect = true;
        disconnectGatt();
    }

    private void disconnectGatt() {
        closeGatt();
        setStatus(DeviceStatus.DISCONNECT);
    }

    private void closeGatt() {
        if (gatt != null) {
            // Once gatt is set to null, late callbacks from the old client fail the g != gatt test
            // and are ignored.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        List<Object[]> dropped = new ArrayList<>();
        if (writing != null) {
            dropped.add(writing);
        }
        dropped.addAll(writeQueue);
        dropped.addAll(waitingReplies.values());
        writing = null;
        writeQueue.clear();
        waitingReplies.clear();
        // This drops reply timeouts, delayed writeNext calls and any scheduled reconnect.
        // autoConnect must therefore run after closeGatt, as onConnectionState does.
        handler.removeCallbacksAndMessages(null);
        // Error callbacks run after the handler was cleared, so a resend they post through
        // writeCmd survives.
        for (Object[] entry : dropped) {
            if (entry[0] != null) {
                ((OnReplyCallback) entry[0]).error(this, (Command) entry[1], "disconnected");
            }
        }
    }

    private void onConnectionState(BluetoothGatt g, int gattStatus, int newState) {
        // Callbacks from a gatt that was closed or replaced are ignored.
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            setStatus(DeviceStatus.CONNECTED);
            setStatus(DeviceStatus.DISCOVERSERVICESING);
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Only a drop while still CONNECTING counts as a connect failure. Later drops just
            // move status to DISCONNECT.
            if (status == DeviceStatus.CONNECTING && connectListener != null) {
                connectListener.onConnectFailure(device.getAddress());
            }
            disconnectGatt();
            autoConnect();
        }
    }

    /**
     * 意外断开后按设置自动重连，最多 key_auto_connect_cout 次
     */
    private void autoConnect() {
        Settings settings = Settings.getInstance();
        if (userDisconnect || device == null || !settings.getBoolean("key_auto_connect")
                || autoConnectTimes >= settings.getInt("key_auto_connect_cout")) {
            return;
        }
        // The count rises before scheduling, so key_auto_connect_cout limits the attempts. With a
        // limit of 3, three reconnects are tried until a completed link resets the count.
        autoConnectTimes++;
        BleDevice.getBleDevice().onAutoConnectStateChange(true, autoConnectTimes);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry always uses this class's gattCallback, whatever callback the first
                // connect was given.
                connect(device, gattCallback);
            }
        }, AUTO_CONNECT_DELAY);
    }

    private void enableNotification(BluetoothGatt g) {
        BluetoothGattService service = g.getService(CmdManager.SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null
                : service.getCharacteristic(CmdManager.NOTIFY_CHARACTERISTIC_UUID);
        BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A missing service, characteristic or CCC descriptor, or a refused local subscription,
        // ends the connection, because replies could never arrive.
        if (descriptor == null || !g.setCharacteristicNotification(notify, true)) {
            DebugLogger.e(TAG, "notify characteristic not found");
            disconnectGatt();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Completion arrives in onDescriptorWrite, which moves status to
        // DISCOVERSERVICES_COMPLETED.
        g.writeDescriptor(descriptor);
    }

    private void setStatus(DeviceStatus newStatus) {
        status = newStatus;
        if (connectListener != null) {
            connectListener.onConectListener(newStatus);
        }
    }

    public void writeCmd(Command command) {
        writeCmd(null, command);
    }

    public void writeCmd(final OnReplyCallback callback, final Command command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeQueue.add(new Object[]{callback, command});
                writeNext();
            }
        });
    }

    @Override
    public void sendCommand(OnReplyCallback callback, Command command) {
        writeCmd(callback, command);
    }

    private void writeNext() {
        // Entries that cannot be sent fail at once, and the loop moves on. It stops once one write
        // is in flight or the queue is empty.
        while (writing == null && !writeQueue.isEmpty()) {
            Object[] next = writeQueue.poll();
            OnReplyCallback callback = (OnReplyCallback) next[0];
            Command command = (Command) next[1];
            // Before DISCOVERSERVICES_COMPLETED, commands fail here with "device not connected"
            // instead of waiting.
            BluetoothGattService service = gatt == null || status != DeviceStatus.DISCOVERSERVICES_COMPLETED ? null
                    : gatt.getService(command.serviceUUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(command.characteristicUUID);
            if (characteristic == null || command.data == null) {
                if (callback != null) {
                    callback.error(this, command, characteristic == null ? "device not connected" : "no data");
                }
                continue;
            }
            // Only WRITE_NO_RESPONSE commands skip the remote write acknowledgement.
            characteristic.setWriteType(command.type == Command.CommandType.WRITE_NO_RESPONSE
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(command.data);
            // writing is set before the call so the completion can find it. A refused write clears
            // it, and the loop continues with the next entry.
            writing = next;
            if (!gatt.writeCharacteristic(characteristic)) {
                writing = null;
                if (callback != null) {
                    callback.error(this, command, "write failed");
                }
            }
        }
    }

    private void onWritten(int gattStatus) {
        // A completion with nothing in flight, for example after closeGatt cleared it, is ignored.
        if (writing == null) {
            return;
        }
        final OnReplyCallback callback = (OnReplyCallback) writing[0];
        final Command command = (Command) writing[1];
        final Object[] written = writing;
        writing = null;
        if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
            if (callback != null) {
                callback.error(this, command, "write status " + gattStatus);
            }
        } else if (callback != null && BandD3Pack.isFrame(command.data)
                && (command.data[1] & BandD3Pack.FLAG_REPLY) != 0) {
            // Only framed commands with FLAG_REPLY set and a callback wait for an ACK. A second
            // command with the same byte replaces the first, which fails as superseded.
            final int cmd = command.data[3] & 0xff;
            Object[] previous = waitingReplies.put(cmd, written);
            if (previous != null) {
                ((OnReplyCallback) previous[0]).error(this, (Command) previous[1], "superseded");
            }
            // The identity check makes this runnable do nothing once a reply, a newer command with
            // the same byte, or closeGatt has removed the entry. If timeout returns true, the same
            // command is queued again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitingReplies.get(cmd) == written) {
                        waitingReplies.remove(cmd);
                        if (callback.timeout(Device.this, command)) {
                            writeCmd(callback, command);
                        }
                    }
                }
            }, REPLY_TIMEOUT);
        } else if (callback != null) {
            // A write that needs no reply succeeds as soon as it completes, with a null result.
            callback.success(this, command, null);
        }
        // The next write waits command.delay milliseconds after the completion, whether or not the
        // write succeeded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeNext();
            }
        }, command.delay);
    }

    private void onFrame(byte[] frame) {
        if (!BandD3Pack.isFrame(frame)) {
            DebugLogger.e(TAG, "bad frame");
            return;
        }
        int cmd = frame[3] & 0xff;
        // An ACK frame finishes the waiting command for its byte. frame[4] is read as a ResultMode
        // ordinal: SUCCESS calls success, and any other value calls error with the enum name.
        if ((frame[1] & BandD3Pack.FLAG_ACK) != 0) {
            // A CMD_SYNC ACK advances syncCmdQueue even when no callback is waiting.
            if (cmd == BandD3Pack.CMD_SYNC) {
                syncCmdQueue.onCommandCompleted();
            }
            Object[] waiting = waitingReplies.remove(cmd);
            if (waiting != null) {
                OnReplyCallback callback = (OnReplyCallback) waiting[0];
                ResultMode result = ResultMode.values()[frame[4]];
                if (result == ResultMode.SUCCESS) {
                    callback.success(this, (Command) waiting[1], result);
                } else {
                    callback.error(this, (Command) waiting[1], result.name());
                }
            }
            return;
        }
        // Other frames are data pushed by the band. BandD3Pack decodes them and BleDevice receives
        // the result.
        Callback callback = pack.unpack(frame);
        if (callback != null) {
            BleDevice.getBleDevice().onDataCallback(callback);
        }
    }

    /**
     * 没有可用的固件服务器：检查、下载与升级都报失败
     */
    public void checkOtaVersion(String channelId, String productId, UpdateType updateType,
            OnCheckOtaListener listener) {
        if (listener != null) {
            listener.onResult(OtaState.FAIL, "no OTA server");
        }
    }

    public void downloadFirmware(UpdateType updateType, OnProgerssListener listener) {
        if (listener != null) {
            listener.fail("no OTA server");
        }
    }

    public void startOtaFromFile(OnProgerssListener listener) {
        if (listener != null) {
            listener.fail("no firmware file");
        }
    }
}
