/*
 * Wraps one BluetoothGatt link to one device. It connects after a short delay and runs reads,
 * writes, notification setup and service discovery one at a time as commands, passing results and
 * connection events to a GattListener. Bluetooth callbacks arrive on a binder thread and are
 * re-posted to mHandler, so command state is read and changed on the handler's thread. A command
 * executes only when none is in flight; others wait in a FIFO queue, each success starts the next,
 * and a 30 s timer fails a stalled command and closes the link. The listener hears onConnected
 * only after service discovery, UUIDStorage setup and the optional MTU request, and close fails
 * every pending command before reporting onDisconnected.
 */
package com.alvalin.blecore.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.alvalin.SmartBle;
import com.alvalin.blecore.common.UUIDStorage;
import com.alvalin.blecore.util.ByteUtils;
import com.alvalin.blecore.util.Callback;
import com.alvalin.protocal.utils.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 与蓝牙设备通信，接口与BluetoothGatt类似。
 */
@SuppressLint("NewApi")
public class GattConnection {

    private static final String TAG = "GattConnection";
    /**
     * Public and shared by all instances; when true, a 512-byte MTU request follows each
     * successful service discovery.
     */
    public static Boolean sDoRequestMTU = true;
    /**
     * Countdown of connect timeouts before close uses reason 3 instead of 2; onConnectingTimeout
     * shows the sequence.
     */
    private int ConnectingTimeoutTimes = 10;

    /**
     * Budget for one command from execute until its success callback; when it expires, onTimeout
     * fails the command and closes with reason 2.
     */
    private static final long COMMAND_TIMEOUT = 30 * 1000;
    /**
     * Armed by startActiveConnect; limits how long connectGatt may wait for its first connection
     * state callback.
     */
    private static final long SHORT_GATT_CONNECT_TIMEOUT = 30 * 1000;
    private static final long LONG_GATT_CONNECT_TIMEOUT = 30 * 60 * 1000;
    private static final long PASSIVE_CONNECT_MIN_VALID_ATTEMPT_TIME = 1 * 1000;
    private static final long DELAY_BEFORE_CONNECTING_MS = 200;

    /**
     * Bound to the looper of the thread that constructs this object; posted callbacks, both timers
     * and the delayed connect all run there.
     */
    private final Handler mHandler = new Handler();

    private final Context mContext;
    private final GattListener mListener;
    private final BluetoothDevice mDevice;
    /**
     * Set by startActiveConnect and cleared only by close; lookups treat null as not connected and
     * return false, null or an empty list.
     */
    private BluetoothGatt mGatt;

    /**
     * Commands waiting behind mExecutingCommand; onSuccessfulCommand takes one per success, close
     * fails them all.
     */
    private final Queue<GattCommand> mCommandList = new ArrayDeque<>();

    /**
     * While true, runCommand refuses new commands; set by disconnect and cleared by close or by
     * the deferred disconnect.
     */
    private boolean isForceDisconnect = false;
    /**
     * Reason kept for the close that runs once the command in flight at disconnect time succeeds;
     * reset to 0 after use.
     */
    private int mPendingDisconnectReason = 0;

    private boolean mIsDebugEnabled = true;
    /**
     * The single command in flight; null means the next runCommand executes at once, and result
     * callbacks arriving while it is null are dropped.
     */
    private GattCommand mExecutingCommand = null;

    private GattConnectionAttemptListener mGattConnectionAttemptListener;
    /**
     * Current step of the connect state machine; every change goes through changeConnectionPhase
     * so the attempt listener is told.
     */
    private GattConnectionAttempt mCurrentConnectionPhase;

    public void setConnectionAttemptListener(GattConnectionAttemptListener listener) {
        mGattConnectionAttemptListener = listener;
    }

    /**
     * True only while the phase is exactly CONNECTING_PASSIVE.
     */
    public boolean isPassivelyTryingToConnect() {
        return mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_PASSIVE;
    }

    /**
     * Remains true after an active connect succeeds until the next phase change.
     */
    public boolean didConnectUsingActiveConnect() {
        return mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_ACTIVE_SUCCESS;

    }

    /**
     * construct GattConnection
     * @param context
     * @param device
     * @param listener
     */
    GattConnection(Context context, BluetoothDevice device, GattListener listener) {
        mContext = context;
        mDevice = device;
        mListener = listener;

        // The attempt listener cannot be set yet, so this first IDLE change is recorded but
        // reported to nobody.
        changeConnectionPhase(GattConnectionAttempt.IDLE);
    }

    /**
     * 连接蓝牙
     */
    public void connect() {
        // The phase changes at once; the real connectGatt runs 200 ms later on the handler thread
        // via doConnect.
        changeConnectionPhase(GattConnectionAttempt.WAITING_TO_START_CONNECTING);
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                Logger.i(TAG, "delay 200ms to do gattConnect");
                doConnect();
            }
        }, DELAY_BEFORE_CONNECTING_MS);
    }

    private void doConnect() {
        // With Bluetooth off only a log is written: the phase stays WAITING_TO_START_CONNECTING
        // and no timer is armed, so nothing here retries.
        boolean isBleEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (isBleEnabled) {
            startActiveConnect();
        } else {
            Logger.e(TAG, "Bluetooth is not enabled, just wait for it to be enabled!");
        }

    }

    private void startActiveConnect() {
        Logger.i(TAG, "start real gattconnect:" + "Connecting to "
                + (mDevice != null ? mDevice.getAddress() : "null"));
        // The phase is set before connectGatt so the later STATE_CONNECTED is classed as an active
        // success, and the timer catches a connect that never reports back.
        changeConnectionPhase(GattConnectionAttempt.CONNECTING_ACTIVE);
        startConnectGattTimeout(SHORT_GATT_CONNECT_TIMEOUT);
        // autoConnect is false, so this is a direct connect; from Android M the LE transport is
        // requested explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = mDevice.connectGatt(mContext, false, mCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = mDevice.connectGatt(mContext, false, mCallback);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect(int reason) {
        Logger.i(TAG, "beging disconnect" + ":mExecutingCommand = " + mExecutingCommand + ", reason = " + reason);
        // Reason 0 marks the disconnect as forced even when idle; any other reason sets the flag
        // only when a command must first finish.
        isForceDisconnect = (reason == 0 ? true : false);
        // Idle: tear down now. Busy: the running command may finish, new commands are refused, and
        // onSuccessfulCommand later closes with the saved reason; if that command times out
        // instead, onTimeout closes with reason 2.
        if (mExecutingCommand == null) {
            doDisconnect(reason);
        } else {
            Logger.i(TAG, "Waiting for current command to finish");
            isForceDisconnect = true;
            mPendingDisconnectReason = reason;
            mListener.onDisconnecting();
        }
    }

    private void doDisconnect(int reason) {
        close(reason);
    }


    /**
     * Logs a stack trace showing who requested teardown, then closes with reason 0.
     */
    private void close() {
        Logger.e(TAG + ":close", new Throwable());
        close(0);
    }

    private void close(int reason) {
        Logger.i(TAG, "gatt Closing..." + ", reason = " + reason);
        // Reasons 0 and 4 announce onDisconnecting before teardown; other reasons go straight to
        // onDisconnected.
        if (reason == 0
                || reason == 4) {
            mListener.onDisconnecting();
        }

        // Cancelled first so a pending connect timeout cannot run close again after this teardown.
        stopConnectGattTimeout();
        isForceDisconnect = false;
        // Without a BluetoothGatt only the listener is told; the queue and executing command are
        // left as they are.
        if (mGatt != null) {
            stopTimeout();

            /** Clear command queue arraylist. */
            int len = mCommandList.size();
            // The loop is bounded by the starting size, and clear() then discards anything
            // enqueued by an error callback during the loop.
            for (int i = 0; i < len; i++) {
                final GattCommand command = mCommandList.poll();
                if (command == null) {
                    break;
                }
                command.onError(new RuntimeException("Got disconnected"));
            }
            mCommandList.clear();

            // The in-flight command is failed after the queued ones.
            if (mExecutingCommand != null) {
                mExecutingCommand.onError(new RuntimeException("Got disconnected"));
                mExecutingCommand = null;
            }

            // disconnect comes before close; if either throws, both are called once more outside
            // the try, so a second failure propagates out of close.
            try {
                mGatt.disconnect();
                mGatt.close();
            } catch (Throwable t) {
                Logger.i(TAG, "BluetoothGatt.close() threw: " + t);

                // Retry the disconnect and close once more.
                mGatt.disconnect();
                mGatt.close();
            }

            mGatt = null;
            Logger.i(TAG, "clear gatt now...");
        }
        // Reached on every close, with or without a BluetoothGatt, carrying the reason code
        // unchanged.
        mListener.onDisconnected(reason);
    }

    private final Runnable mConnectGattRunnable = new Runnable() {
        public void run() {
            onConnectingTimeout();
        }
    };

    /**
     * Only closes the link; no new connect is started from here.
     */
    private void onConnectingTimeout() {
        Logger.i(TAG, "Connection too long, terminate and retry the whole connection if need, ConnectingTimeoutTimes = " + ConnectingTimeoutTimes);

        // Any phase other than CONNECTING_ACTIVE is reported as a passive timeout.
        if (mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_ACTIVE) {
            changeConnectionPhase(GattConnectionAttempt.CONNECTING_ACTIVE_TIMED_OUT_FORCED);
        } else {
            changeConnectionPhase(GattConnectionAttempt.CONNECTING_PASSIVE_TIMED_OUT);
        }

        // Starting at 10: timeouts 1 to 10 see 10 down to 1 and close with reason 2; the 11th sees
        // 0, closes with 3 and resets to 5, the decrement leaves 4, so reason 3 then recurs on
        // every 5th timeout.
        if (ConnectingTimeoutTimes > 0) {
            close(2);
        } else {
            close(3);

            /** Reset the retry counter after a forced close. */
            ConnectingTimeoutTimes = 5;
        }

        ConnectingTimeoutTimes--;
    }

    /**
     * Closes with reason 1 whether or not a BluetoothGatt exists, so the listener always receives
     * onDisconnected(1).
     */
    protected void onBluetoothTurnedOn() {
        close(1);
    }

    /**
     * Each callback runs on a binder thread, logs, and hands its values to mHandler, where the
     * matching private method does the work.
     */
    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic, final int status) {
            if (characteristic != null) {
                Logger.i(TAG, "onCharacteristicRead:"
                        + "mProperties " + characteristic.getProperties() + ","
                        + "value = " + characteristic.getValue()
                        + ", status " + status);
            }


            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The value is copied when the runnable runs on the handler thread, not when
                    // the callback arrives.
                    GattConnection.this.onCharacteristicRead(cloneCharacteristicValue(characteristic),
                            status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic, final int status) {
            if (characteristic != null) {
                Logger.i(TAG, "onCharacteristicWrite:"
                        + "mProperties " + characteristic.getProperties() + ","
                        + "value = " + characteristic.getValue()
                        + ", status " + status);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GattConnection.this.onCharacteristicWrite(status);
                }
            });

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic) {
            if (characteristic != null) {
                Logger.i(TAG, "onCharacteristicChanged:"
                        + "mProperties " + characteristic.getProperties() + ","
                        + "value = " + ByteUtils.bytesToHex(characteristic.getValue())
                        );
            }

            // Copied on the binder thread before posting, so a later notification that rewrites
            // the characteristic's value cannot change this one.
            final byte[] changedValue = cloneCharacteristicValue(characteristic);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Service and characteristic UUIDs are read inside the runnable.
                    GattConnection.this.onCharacteristicChanged(characteristic.getService().getUuid(),
                            characteristic.getUuid(),
                            changedValue);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {

            Logger.i(TAG, "onMtuChanged" + " new mtu: " + mtu + ", status " + status);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GattConnection.this.onMtuChanged(mtu, status);
                }
            });
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                final BluetoothGattDescriptor descriptor, final int status) {

            if (descriptor != null) {
                Logger.i(TAG, "onDescriptorWrite:" + "value " + descriptor.getValue()
                        + ", status = " + status);
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    GattConnection.this.onDescriptorWrite(status);
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                final int newState) {
            Logger.i(TAG, "onConnectionStateChange:" + "status " + status
                    + ", newState = " + newState);

            // Cancelled on the binder thread before the posted handling runs; any state change,
            // including a disconnect, stops the connect timer.
            stopConnectGattTimeout();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GattConnection.this.onConnectionStateChange(newState, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Logger.i(TAG, "onServicesDiscovered:" + "status = " + status);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Every discovered service UUID is logged before the command result is
                    // dispatched.
                    for (BluetoothGattService service : gatt.getServices()) {
                        Logger.i(TAG, service.getUuid().toString());

                    }
                    GattConnection.this.onServicesDiscovered(status);
                }
            });
        }


    };

    /**
     * False when not connected or when the service is absent.
     */
    public boolean hasGattService(UUID serviceUuid) {
        return mGatt != null && mGatt.getService(serviceUuid) != null;
    }

    /**
     * common method for BluetoothGatt.getServices.
     */
    public List<UUID> getGattServices() {
        // Always a new list; empty when not connected or before discovery.
        List<UUID> serviceUuids = new ArrayList<UUID>();
        if (mGatt != null) {
            for (BluetoothGattService service : mGatt.getServices()) {
                serviceUuids.add(service.getUuid());
            }
        }
        return serviceUuids;
    }



    /**
     * False when not connected, or when the service or characteristic is absent; getService is
     * looked up twice.
     */
    public boolean hasGattCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        return mGatt
                != null && mGatt.getService(serviceUuid) != null
                && mGatt.getService(serviceUuid).getCharacteristic(characteristicUuid) != null;
    }

    /**
     * Tries to refresh the GATT cache.
     */
    public boolean refreshServices() {
        return GattRefresh.refreshServices(mGatt);
    }

    /**
     * reading of single characteristic.
     */
    public void read(UUID serviceUuid, UUID characteristicUuid, ReadCallback callback,
            String sn) {
        if (mIsDebugEnabled) {
            Logger.i(TAG, "read: " + serviceUuid + " / " + characteristicUuid);
        }

        // A missing characteristic fails at once through the callback and queues nothing; with a
        // null callback the failure is only logged.
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid,
                characteristicUuid);

        if (characteristic != null) {
            runCommand(new GattReadCommand(characteristic, callback, sn));
        } else {
            Logger.i(TAG, "Read failed!");
            if (callback != null) {
                callback.onError(new RuntimeException("Couldn't find characteristic!"));
            }
        }
    }

    /**
     * write the group of characteristic.
     */
    public void write(UUID serviceUuid, UUID characteristicsUuid, byte[] value,
            Callback<Void> callback, String sn) {
        if (mIsDebugEnabled) {
            Logger.i(TAG, "write: " + serviceUuid + " / " + characteristicsUuid);
        }

        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid,
                characteristicsUuid);

        if (characteristic != null) {
            // The debug flag is captured when the command is created; later setDebugMode calls
            // don't change it.
            runCommand(new GattWriteCommand(characteristic, value,
                    callback, mIsDebugEnabled, sn));
        } else {
            Logger.i(TAG, "Write failed!");
            if (callback != null) {
                callback.onError(new RuntimeException("Write failed. Didn't find characteristic!"));
            }
        }
    }

    public void setDebugMode(boolean debugMode) {
        mIsDebugEnabled = debugMode;
    }

    void setNotification(UUID serviceUuid, UUID characteristicUuid, Callback<Void> callback) {
        Logger.i(TAG, "Set notification: " + serviceUuid + " / " + characteristicUuid);
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid,
                characteristicUuid);

        if (characteristic != null) {
            // Always enables notification; the disable case of this command is not used here.
            runCommand(new GattSetNotificationCommand(characteristic, true, callback));
        } else {
            Logger.e(TAG, "Setting notification failed!");
            if (callback != null) {
                callback.onError(new RuntimeException("Didn't find characteristic!"));
            }
        }
    }

    /**
     * Checks in order: the SmartBle data flag, then a pending disconnect, then whether a command
     * is already in flight.
     */
    private void runCommand(GattCommand command) {
        Logger.i(TAG, "runCommand:" + "isForceDisconnect = " + isForceDisconnect
                + ", getDataEnable() = "
                + SmartBle.getInstance().getDataEnable());
        if (!SmartBle.getInstance().getDataEnable()) {
            Logger.i(TAG, "runCommand:" + "data is not enable.");
            command.onError(new RuntimeException("data is not enable"));
        } else if (isForceDisconnect) {
            /** Don't execute any commands if we're soon disconnecting */
            Logger.i(TAG, "Rejecting new command since we're disconnecting");
            command.onError(new RuntimeException("Disconnecting"));
        } else if (mExecutingCommand == null) {
            if (mIsDebugEnabled) {
                Logger.i(TAG, "Starting command directly: " + command.getClass().getSimpleName());
            }
            mExecutingCommand = command;
            // The timer starts before execute so a command that never calls back is failed after
            // 30 s.
            startTimeout(COMMAND_TIMEOUT);
            command.execute(mGatt);
        } else {
            if (mIsDebugEnabled) {
                Logger.i(TAG, "Queuing command");
            }
            mCommandList.add(command);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid,
            UUID characteristicUuid) {
        // Null when not connected or when the service is absent.
        BluetoothGattService service = mGatt != null ? mGatt.getService(serviceUuid) : null;

        if (service != null) {
            BluetoothGattCharacteristic characteristic = service
                            .getCharacteristic(characteristicUuid);
            if (characteristic != null) {
                return characteristic;
            } else {
                Logger.i(TAG, "Characteristic not found: " + characteristicUuid);
            }
        } else {
            Logger.i(TAG, "Service not found: " + serviceUuid);
        }

        return null;
    }

    private void onMtuChanged(int mtu, int status) {
        if (mListener != null) {
            mListener.onMtuChanged(mtu, status);
        }
    }

    /**
     * A non-success status does nothing: the command stays in flight with its timer running until
     * onTimeout fails it and closes with reason 2; write, descriptor and discovery results behave
     * the same.
     */
    private void onCharacteristicRead(final byte[] characteristicValue, int status) {

        // Results arriving after a timeout or close has cleared the command are ignored.
        if (mExecutingCommand == null) {
            return;
        }

        if (mIsDebugEnabled) {
            Logger.i(TAG, "Characteristic read (status = " + status + "), "
                    + characteristicValue.length + ", " + ByteUtils.bytesToHex(characteristicValue));
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutingCommand.onRead(characteristicValue);
            onSuccessfulCommand();
        }
    }

    private void onCharacteristicWrite(int status) {
        if (mExecutingCommand == null) {
            return;
        }

        if (mIsDebugEnabled) {
            Logger.i(TAG, "Characteristic written (status = " + status + ")");
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutingCommand.onWrite();
            onSuccessfulCommand();
        }
    }

    private void onDescriptorWrite(int status) {

        if (mExecutingCommand == null) {
            return;
        }

        if (mIsDebugEnabled) {
            Logger.i(TAG, "Descriptor written (status = " + status + ")");
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutingCommand.onDescriptorWrite();
            onSuccessfulCommand();
        }
    }

    /**
     * Stops the command timer, then either performs the deferred disconnect or starts the next
     * queued command with a fresh 30 s timer.
     */
    private void onSuccessfulCommand() {
        Logger.i(TAG, "Command succeeded, isForceDisconnect = " + isForceDisconnect);
        stopTimeout();
        // The command is cleared before doDisconnect so close does not report a succeeded command
        // as failed; queued commands are failed by close.
        if (isForceDisconnect) {
            isForceDisconnect = false;
            mExecutingCommand = null;

            doDisconnect(mPendingDisconnectReason);
            mPendingDisconnectReason = 0;
        } else {
            // poll returns null on an empty queue, which also marks the connection idle for
            // runCommand.
            mExecutingCommand = mCommandList.poll();
            if (mExecutingCommand != null) {
                if (mIsDebugEnabled) {
                    Logger.i(TAG, "Executing queued command: "
                            + mExecutingCommand.getClass().getSimpleName());
                }
                startTimeout(COMMAND_TIMEOUT);
                mExecutingCommand.execute(mGatt);
            } else {
                Logger.i(TAG, "No command in queue");
            }
        }
    }

    /**
     * Notifications bypass the command queue; after close they are dropped.
     */
    private void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid,
            byte[] characteristicValue) {
        if (mGatt == null) {
            return;
        }

        if (mIsDebugEnabled) {
            Logger.i(TAG, "Characteristic changed: " + characteristicUuid);
        }

        mListener.onCharacteristicChanged(serviceUuid, characteristicUuid, characteristicValue);
    }


    private void onConnectionStateChange(int newState, int gattStatus) {

        // Connected: advance the phase, then queue service discovery; onConnected is reported only
        // when discovery succeeds.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_ACTIVE) {
                changeConnectionPhase(GattConnectionAttempt.CONNECTING_ACTIVE_SUCCESS);
            } else if (mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_PASSIVE) {
                changeConnectionPhase(GattConnectionAttempt.CONNECTING_PASSIVE_SUCCESS);
            } else {
                // Connected from any other phase, the phase resets to IDLE.
                changeConnectionPhase(GattConnectionAttempt.IDLE);
                Logger.i(TAG, "Weird connectionPhaseState, should not happen: "
                        + mCurrentConnectionPhase);
            }
            Logger.i(TAG, "STATE_CONNECTED, and gattstatus = " + gattStatus);

            // Goes through runCommand, so with the SmartBle data flag off discovery is rejected
            // and onConnected never fires.
            discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Logger.i(TAG, "STATE_DISCONNECTED, and gattstatus = " + gattStatus);
            if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                Logger.i(TAG, "Disconnected with an error code. (Don't) Remove bond here.");
            }
            // If mGatt is still set during an active connect, the disconnect is recorded as a
            // timed-out active attempt.
            stopTimeout();

            /** A disconnect during an active connect attempt counts as a timed out attempt. */
            if (mGatt != null && mCurrentConnectionPhase == GattConnectionAttempt.CONNECTING_ACTIVE) {
                changeConnectionPhase(GattConnectionAttempt.CONNECTING_ACTIVE_TIMED_OUT);
            }

            // Every disconnect closes with reason 2; listener.onDisconnected therefore runs before
            // the onConnectionStateChange below.
            close(2);
        } else {
            Logger.e(TAG, "Unknown connection state!");
        }

        // Called for connected, disconnected and unknown states alike.
        mListener.onConnectionStateChange(newState, gattStatus);
    }

    private void startConnectGattTimeout(long connectGattTimeout) {
        Logger.i(TAG, "startConnectGattTimeout, timeoutTime: " + SHORT_GATT_CONNECT_TIMEOUT + ", mHandler = " + mHandler);
        // Removing first keeps at most one connect timer pending.
        mHandler.removeCallbacks(mConnectGattRunnable);
        mHandler.postDelayed(mConnectGattRunnable, connectGattTimeout);
    }

    public void stopConnectGattTimeout() {
        Logger.i(TAG, "stopConnectGattTimeout, timeoutTime = " + SHORT_GATT_CONNECT_TIMEOUT + ", mHandler = " + mHandler);
        mHandler.removeCallbacks(mConnectGattRunnable);
    }

    /**
     * Not queued and not timed; a false return is only logged, and the outcome reaches the
     * listener through onMtuChanged.
     */
    private void reqMtu()   {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean ret = mGatt.requestMtu(512);
            if(!ret) {
                Logger.e(TAG, "Failed to requestMtu");
            } else {
                Logger.e(TAG, "Succeed to requestMtu");
            }
        }
    }

    /**
     * Discovery runs as a queued command; its success callback completes the connect.
     */
    private void discoverServices() {
        runCommand(new GattDiscoverServicesCommand(new Callback<Void>() {

            @Override
            public void onSuccess(Void value) {
                // UUIDStorage is configured with this connection before the MTU request and
                // onConnected, so the listener sees a connection only after that setup.
                UUIDStorage.config(GattConnection.this);
                if (sDoRequestMTU) {
                    reqMtu();
                }
                // 配置好后才通知连接成功
                mListener.onConnected();

            }

            // A failed discovery makes no listener call from here.
            @Override
            public void onError(Throwable error) {

            }
        }));
    }

    /**
     * Dispatches the discovery result to the in-flight command and advances the queue only on
     * success.
     */
    private void onServicesDiscovered(int status) {
        Logger.i(TAG, "mExecutingCommand = " + mExecutingCommand);
        if (mExecutingCommand == null) {
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mExecutingCommand.onServicesDiscovered();
            onSuccessfulCommand();
        }
    }

    /**
     * copy value from currentValue of BluetoothGattCharacteristic.
     */
    private byte[] cloneCharacteristicValue(BluetoothGattCharacteristic characteristic) {
        // A null characteristic or value becomes an empty array, so callers never get null.
        if (characteristic == null || characteristic.getValue() == null) {
            return new byte[] {};

        } else {
            return characteristic.getValue().clone();
        }
    }




    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    /**
     * Closes with reason 2 even when no command was in flight.
     */
    private void onTimeout() {
        Logger.i(TAG, "Timed out!");
        if (mExecutingCommand != null) {
            mExecutingCommand.onError(new RuntimeException("Timeout"));
            mExecutingCommand = null;
            if (mIsDebugEnabled) {
                Logger.i(TAG, "excute commond error, disconnect");
            }

        }
        close(2);
    }

    /**
     * Posts the shared runnable; stopTimeout removes every pending posting of it.
     */
    private void startTimeout(long timeoutMs) {
        if (mIsDebugEnabled) {
            Logger.i(TAG, "Starting timeout");
        }
        mHandler.postDelayed(mTimeoutRunnable, timeoutMs);
    }

    private void stopTimeout() {
        if (mIsDebugEnabled) {
            Logger.i(TAG, "Canceling timeout");
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * The listener is told synchronously on every call, even when the phase does not change.
     */
    private void changeConnectionPhase(GattConnectionAttempt state) {
        mCurrentConnectionPhase = state;
        if (mGattConnectionAttemptListener != null) {
            mGattConnectionAttemptListener.onConnectionPhaseChanged(state);
        }
    }
}
