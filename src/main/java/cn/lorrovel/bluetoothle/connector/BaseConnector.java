/*
 * Runs GATT reads, writes and descriptor or notification changes for one device, either
 * synchronously on the caller's thread or queued through a per-device HandlerThread, with each
 * queued command's timeout posted on the main looper. A synchronous call holds operationLock,
 * marks its target with begin, starts the GATT call and blocks in await until the matching GATT
 * callback calls finish or the command's timeout passes. Each result callback calls finish first
 * and then, if a listener is set and its callbackEnabled slot is on, hands the event to the
 * single-thread executor. Disconnects, failed connects, terminateCommandSend and close release any
 * waiting caller early.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import cn.lorrovel.bluetoothle.BluetoothLeUtil;
import cn.lorrovel.bluetoothle.connector.listener.OnOperationListener;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GATT的读写：命令一次只执行一个，同步命令等待GATT回调或超时；
 * 异步命令经发送线程排队，结果与超时由回调线程通知{@link OnOperationListener}。
 * callbackEnabled的下标：0特征值变化，1读特征，2写特征，3读描述符，4写描述符，5命令结果
 */
abstract class BaseConnector extends GattConnector {

    private static final int MSG_COMMAND = 1;
    /**
     * Static, so the ids handed out by sendCommand differ across all connectors, not just within
     * one.
     */
    private static final AtomicInteger commandId = new AtomicInteger();

    /**
     * volatile so a listener set on one thread is seen by needNotify on the GATT callback thread.
     */
    volatile OnOperationListener callback;
    final boolean[] callbackEnabled = {true, true, true, true, true, true};
    /**
     * A single worker thread keeps listener notifications in the order the GATT callbacks arrived.
     */
    final Executor executor = Executors.newSingleThreadExecutor();
    final CommandSendHandler sendHandler;
    final CommandTimeoutHandler timeoutHandler;

    /**
     * 同一时刻只执行一个GATT操作
     */
    private final Object operationLock = new Object();
    /**
     * Guards pendingTarget and pendingResult; await waits on it and finish notifies it.
     */
    private final Object resultLock = new Object();
    /**
     * The characteristic or descriptor the running synchronous operation waits on; null when
     * nothing waits, which makes finish do nothing.
     */
    private Object pendingTarget;
    /**
     * Status from the matching callback; null until it arrives, which await reads as still
     * waiting.
     */
    private Integer pendingResult;

    BaseConnector(Context context, BluetoothDevice device) {
        super(context, device);
        // Each connector gets its own thread, named after the device address, which
        // CommandSendHandler runs on; the thread is started before its looper is taken.
        HandlerThread thread = new HandlerThread("BLE Command " + device.getAddress());
        thread.start();
        sendHandler = new CommandSendHandler(this, thread.getLooper());
        // Timeouts fire on the main looper, so they still arrive while the send thread is blocked
        // in a synchronous command.
        timeoutHandler = new CommandTimeoutHandler(this, Looper.getMainLooper());
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.callback = listener;
    }

    public void needCallback(int index, boolean need) {
        // Indexes outside 0 to 5 are ignored rather than thrown.
        if (index >= 0 && index < callbackEnabled.length) {
            callbackEnabled[index] = need;
        }
    }

    public final BluetoothGattService getGattService(UUID service) {
        BluetoothGatt gatt = getBluetoothGatt();
        // Null before a connection exists, or when this gatt has no such service.
        return gatt == null ? null : gatt.getService(service);
    }

    public final BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = getGattService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * 排队发送，结果由{@link OnOperationListener#onCommandResult(int, Command)}通知
     *
     * @return 是否已加入队列
     */
    public boolean sendCommand(Command command) {
        // A null command or a connector that isn't ready is refused without queuing anything.
        if (command == null || !isReady()) {
            return false;
        }
        // A positive caller-given id is kept; otherwise the next counter value is used, and
        // masking off the sign bit plus the floor of 1 keep it positive after overflow: the
        // increment that yields Integer.MIN_VALUE masks to 0 and becomes 1.
        if (command.getId() <= 0) {
            command.setId(Math.max(1, commandId.incrementAndGet() & Integer.MAX_VALUE));
        }
        // The timeout message, carrying the same command, is posted first, so it is already
        // pending when the send thread picks the command up; terminateCommandSend removes both
        // kinds through the shared MSG_COMMAND code.
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(MSG_COMMAND, command), command.getTimeout());
        return sendHandler.sendMessage(sendHandler.obtainMessage(MSG_COMMAND, command));
    }

    /**
     * 执行命令并等待结果
     *
     * @return 0成功，GATT状态码，或AutoDeviceConnector.GATT_*
     */
    public int sendCommandSync(Command command) {
        // Held for the whole command, including every chunk of a split write, so a second
        // synchronous caller blocks until this one returns.
        synchronized (operationLock) {
            BluetoothGatt gatt = getBluetoothGatt();
            // Checked inside the lock, as the connection may have dropped while this caller waited
            // for it.
            if (gatt == null || !isReady()) {
                return AutoDeviceConnector.GATT_DISCONNECT;
            }
            BluetoothGattCharacteristic characteristic = getGattCharacteristic(command.getServiceUUID(), command.getCharacteristicUUID());
            // An unknown service or characteristic on the current gatt is reported as a plain GATT
            // failure.
            if (characteristic == null) {
                return BluetoothGatt.GATT_FAILURE;
            }
            byte[] values = command.getValues();
            switch (command.getCommandType()) {
                case Command.READ_CHARACTERISTIC:
                    // begin must come before the GATT call: the callback can arrive before the
                    // call returns, and finish records a status only for the pending target.
                    begin(characteristic);
                    return await(gatt.readCharacteristic(characteristic), command);
                case Command.WRITE_CHARACTERISTIC:
                    // The chunk size is 20 bytes when the command gives none.
                    int mtu = command.getMtuSize() > 0 ? command.getMtuSize() : 20;
                    int offset = 0;
                    // Writes values in chunks and waits for each write callback before the next:
                    // 45 bytes at mtu 20 go as bytes 0-19, 20-39 and 40-44, and the first status
                    // other than success ends the loop. Null or empty values still make one write
                    // of zero bytes.
                    do {
                        begin(characteristic);
                        characteristic.setValue(values == null ? new byte[0]
                                : Arrays.copyOfRange(values, offset, Math.min(values.length, offset + mtu)));
                        int result = await(gatt.writeCharacteristic(characteristic), command);
                        if (result != BluetoothGatt.GATT_SUCCESS) {
                            return result;
                        }
                        offset += mtu;
                    } while (values != null && offset < values.length);
                    return BluetoothGatt.GATT_SUCCESS;
                case Command.READ_DESCRIPTOR:
                case Command.WRITE_DESCRIPTOR:
                case Command.ENABLE_NOTIFY:
                case Command.DISABLE_NOTIFY:
                    // Relies on the order of the command type constants: both notify types must be
                    // at least ENABLE_NOTIFY and the two descriptor types below it.
                    boolean notify = command.getCommandType() >= Command.ENABLE_NOTIFY;
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                            notify ? BluetoothLeUtil.CHARACTERISTIC_NOTIFICATION_UUID : command.getDescriptor());
                    if (notify) {
                        boolean enable = command.getCommandType() == Command.ENABLE_NOTIFY;
                        // The local notification state is changed before the descriptor is
                        // checked, so a missing configuration descriptor fails the command after
                        // the local change has been made.
                        if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
                            return BluetoothGatt.GATT_FAILURE;
                        }
                        // Disabling writes the disable value; enabling writes the notification
                        // value when the characteristic supports notify, and the indication value
                        // otherwise.
                        values = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                                : (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                    } else if (descriptor == null) {
                        return BluetoothGatt.GATT_FAILURE;
                    }
                    // The descriptor, not the characteristic, becomes the pending target, so only
                    // onDescriptorRead or onDescriptorWrite can end the wait.
                    begin(descriptor);
                    if (command.getCommandType() == Command.READ_DESCRIPTOR) {
                        return await(gatt.readDescriptor(descriptor), command);
                    }
                    // WRITE_DESCRIPTOR writes the command's own bytes; the notify types write the
                    // value chosen above.
                    descriptor.setValue(values);
                    return await(gatt.writeDescriptor(descriptor), command);
                default:
                    return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
        }
    }

    public final int readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Builds the command from the characteristic's service and its own UUID, so
        // sendCommandSync looks it up again on the current gatt; it blocks the same way and
        // returns the same status.
        return sendCommandSync(new Command(Command.READ_CHARACTERISTIC,
                characteristic.getService().getUuid(), characteristic.getUuid(), null));
    }

    public final int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return sendCommandSync(new Command(Command.WRITE_CHARACTERISTIC,
                characteristic.getService().getUuid(), characteristic.getUuid(), value));
    }

    /**
     * 取消队列中的命令，正在等待的命令以GATT_CANCELED结束
     */
    public void terminateCommandSend() {
        // Only messages not yet handled are removed; a command already running on the send thread
        // is ended through the finish call below.
        sendHandler.removeMessages(MSG_COMMAND);
        timeoutHandler.removeMessages(MSG_COMMAND);
        finish(null, AutoDeviceConnector.GATT_CANCELED);
    }

    @Override
    public void close() {
        // Run before the superclass closes, so a waiting caller returns GATT_CANCELED instead of
        // waiting out its timeout.
        terminateCommandSend();
        super.close();
    }

    private void begin(Object target) {
        synchronized (resultLock) {
            pendingTarget = target;
            pendingResult = null;
        }
    }

    /**
     * 等待回调；回调可能在发起操作的调用中同步到达
     */
    private int await(boolean started, Command command) {
        // Runs with resultLock held, and wait releases it, which lets finish on the callback
        // thread store the result.
        synchronized (resultLock) {
            // The GATT call refused to start, so no callback will come; clearing the target keeps
            // a stray callback from setting a result.
            if (!started) {
                pendingTarget = null;
                return BluetoothGatt.GATT_FAILURE;
            }
            // Waits against a fixed deadline and recomputes what is left after each wake-up, so
            // unrelated notifies don't lengthen the total wait.
            long end = System.currentTimeMillis() + command.getTimeout();
            long left;
            while (pendingResult == null && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    resultLock.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt stops the wait; with no result yet, the caller gets
                    // GATT_TIMEOUT.
                    break;
                }
            }
            // Cleared before returning, so later callbacks for this target are ignored.
            pendingTarget = null;
            return pendingResult == null ? AutoDeviceConnector.GATT_TIMEOUT : pendingResult;
        }
    }

    /**
     * @param target null结束任何正在等待的操作
     */
    private void finish(Object target, int status) {
        synchronized (resultLock) {
            // The match is by identity, so a callback for a different characteristic or descriptor
            // object than the one passed to begin leaves the waiter alone.
            if (pendingTarget != null && (target == null || target == pendingTarget)) {
                pendingResult = status;
                resultLock.notifyAll();
            }
        }
    }

    private boolean needNotify(int index) {
        // The index follows the callbackEnabled layout; the callbacks below pass fixed values from
        // 0 to 4.
        return callback != null && callbackEnabled[index];
    }

    @Override
    protected void onConnectStateChanged(ConnectState state, boolean closeActive) {
        if (state == ConnectState.DISCONNECTED) {
            // Ends a pending synchronous operation at once instead of letting it wait for its
            // timeout.
            finish(null, AutoDeviceConnector.GATT_DISCONNECT);
        }
    }

    @Override
    protected void onConnectFailed() {
        finish(null, AutoDeviceConnector.GATT_DISCONNECT);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (needNotify(0) && value != null) {
            // The value is copied now, so the listener gets the bytes of this notification and not
            // whatever the characteristic holds by the time the executor runs.
            executor.execute(new CharacteristicChangedRunnable(this, characteristic, value.clone()));
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // finish comes before the listener dispatch, so the synchronous caller wakes even when the
        // read failed or its notification slot is off.
        finish(characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS && needNotify(1)) {
            executor.execute(new CharacteristicReadRunnable(this, characteristic));
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed write still ends the waiting caller with its status; only successful writes
        // reach the listener.
        finish(characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS && needNotify(2)) {
            executor.execute(new CharacteristicWriteRunnable(this, characteristic));
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finish(descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS && needNotify(3)) {
            executor.execute(new DescriptorReadRunnable(this, descriptor));
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finish(descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS && needNotify(4)) {
            executor.execute(new DescriptorWriteRunnable(this, descriptor));
        }
    }
}
