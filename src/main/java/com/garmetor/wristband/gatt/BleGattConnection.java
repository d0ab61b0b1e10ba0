/*
 * Wraps an AutoDeviceConnector to link with one band over GATT and passes its events to a
 * GattCallback. A connect call does one of three things: it reports an existing link, resets the
 * retry count of an attempt already under way, or clears state and starts a new attempt. When
 * services are discovered, a HandshakeThread enables notifications on the notify characteristic.
 * Only when that succeeds is the link marked connected and onReady fired, and the send and read
 * methods refuse to act until then. Incoming notifications go to onPacketReceived or
 * onRawDataReceived depending on rawMode. A broadcast receiver answers pairing requests for the
 * band currently held by the connector.
 */
package com.garmetor.wristband.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.lorrovel.bluetoothle.connector.AutoDeviceConnector;
import cn.lorrovel.bluetoothle.connector.Command;
import cn.lorrovel.bluetoothle.connector.ConnectError;
import cn.lorrovel.bluetoothle.connector.ConnectState;
import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;
import cn.lorrovel.bluetoothle.connector.listener.OnConnectListener;
import cn.lorrovel.bluetoothle.connector.listener.OnOperationListener;

import com.garmetor.wristband.WristbandApplication;
import com.garmetor.wristband.util.ByteParser;
import com.garmetor.wristband.util.ConnectionStateRecorder;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * GATT层，只负责实现和手环的数据交互
 */
public class BleGattConnection implements OnConnectListener, OnOperationListener {

    private static final String LOG_TAG = "GattLayer";

    private static final UUID SERVICE_UUID = UUID.fromString("000001ff-3c17-d293-8e48-14fe2e4da212");// 服务
    private static final UUID WRITE_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");// 写数据
    private static final UUID NOTIFY_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");// 通知
    private static final UUID READ_UUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");// 读特征

    /**
     * Receives every event; it is called from connector callbacks, from the handshake thread and
     * from connect itself.
     */
    private GattCallback callback;

    private AutoDeviceConnector connector;
    private Context context;
    /**
     * Tracks registration so the receiver is registered at most once and unregistered only while
     * it is registered.
     */
    private boolean pairingRegistered;
    /**
     * Set only by a successful handshake; sendData, sendText and requestRead all check it through
     * isConnected.
     */
    private boolean connected;
    /**
     * Set on service discovery and cleared by resetState; the handshake reads it to discard work
     * for a link that has already gone away.
     */
    private boolean servicesReady;

    /**
     * When true, notifications skip onPacketReceived and go to onRawDataReceived.
     */
    private boolean rawMode;

    public BleGattConnection(Context context, GattCallback callback) {
        connected = false;
        servicesReady = false;
        this.callback = callback;
        this.context = context;
        this.connector = new AutoDeviceConnector(context);

        this.connector.setOnConnectListener(this);
        this.connector.setOnOperationListener(this);

        this.connector.needCallback(1, false);
        this.connector.needCallback(2, false);
        this.connector.needCallback(3, false);
        this.connector.needCallback(5, false);

        // Registered up front so a pairing request raised during the first connection attempt is
        // answered.
        registerPairingReceiver();
    }

    private synchronized void registerPairingReceiver() {
        if (!pairingRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
            // Uses the maximum filter priority, so this receiver is ordered ahead of
            // lower-priority receivers of the same broadcast.
            filter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(pairingReceiver, filter);
            pairingRegistered = true;
        }
    }

    private synchronized void unregisterPairingReceiver() {
        if (pairingRegistered) {
            // Guarded by the flag because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered.
            context.unregisterReceiver(pairingReceiver);
            pairingRegistered = false;
        }
    }

    private void resetState() {
        synchronized (this) {
            // Clearing servicesReady also makes a handshake still in progress drop its result
            // rather than report ready.
            connected = false;
            servicesReady = false;
            rawMode = false;
        }
    }

    public void disconnect() {
        // Flags are cleared before the connector closes, so isConnected turns false first and new
        // sends are refused.
        resetState();
        connector.close();
        unregisterPairingReceiver();
    }

    public void connect(BluetoothDevice device) {

        if (device == null) {
            throw new NullPointerException("device is null");
        }

        String address = device.getAddress();
        int state;

        // state 2 means the connector is ready on this same address; 1 means an attempt on this
        // address is in progress; 0 covers both idle and a link to a different band.
        if (connector != null && connector.isReady()) {
            BluetoothDevice connectedDevice = connector.getBluetoothDevice();
            if (connectedDevice != null && connectedDevice.getAddress().equals(address)) {
                // 已经连上指定的手环
                state = 2;
            } else {
                // 连接到了别的手环
                state = 0;
            }
        } else if (connector != null && address.equals(connector.getTryingDeviceAddress())) {
            // 正在连接指定手环
            state = 1;
        } else {
            // 空闲中
            state = 0;
        }

        switch (state) {
            case 2:
                // 已经连上指定的手环
                callback.onReady();
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(device:" + address + ")-->do nothing");
                }
                break;
            case 1:
                // 正在连接指定手环
                connector.resetTryTimes();
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(device:" + address + ")-->reset try times");
                }
                break;
            case 0:
                // 空闲中
                resetState();
                // The receiver is registered again here because disconnect removes it.
                registerPairingReceiver();
                connector.connect(device);
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(device:" + address + ")-->do connect");
                }
                break;
        }
    }

    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        connector.setTryTimeStrategy(strategy);
    }

    public void connect(String address) {

        // Both a null and an empty address raise NullPointerException.
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("device address is empty");
        }

        int state;

        // Makes the same three-way choice as connect(BluetoothDevice), compared by address string.
        if (connector != null && connector.isReady()) {
            BluetoothDevice connectedDevice = connector.getBluetoothDevice();
            if (connectedDevice != null && connectedDevice.getAddress().equals(address)) {
                // 已经连上指定的手环
                state = 2;
            } else {
                // 连接到了别的手环
                state = 0;
            }
        } else if (connector != null && address.equals(connector.getTryingDeviceAddress())) {
            // 正在连接指定手环
            state = 1;
        } else {
            // 空闲中
            state = 0;
        }

        switch (state) {
            case 2:
                // 已经连上指定的手环
                callback.onReady();
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(address:" + address + ")-->do nothing");
                }
                break;
            case 1:
                // 正在连接指定手环
                connector.resetTryTimes();
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(address:" + address + ")-->reset try times");
                }
                break;
            case 0:
                // 空闲中
                resetState();
                registerPairingReceiver();
                connector.connect(address);
                if (WristbandApplication.isDebugEnable()) {
                    Log.d(LOG_TAG, "connect(address:" + address + ")-->do connect");
                }
                break;
        }
    }

    public void setRawMode(boolean raw) {
        synchronized (this) {
            // Takes effect from the next notification, since onCharacteristicChanged reads the
            // flag once per notification.
            rawMode = raw;
        }
    }


    public boolean sendData(byte[] data) {
        // Returns false without queuing anything until the handshake has set connected.
        if (!isConnected()) {
            return false;
        }

        if (WristbandApplication.isDebugEnable()) {
            Log.e(LOG_TAG, "Send Data:" + ByteParser.toHexString(data));
        }

        Command command = new Command(Command.WRITE_CHARACTERISTIC, SERVICE_UUID, WRITE_UUID, data);
        // Returns true only when the connector reports GATT_SUCCESS for the write to the write
        // characteristic.
        return connector.sendCommandSync(command) == BluetoothGatt.GATT_SUCCESS;
    }

    public boolean isConnected() {
        boolean isConnected;
        synchronized (this) {
            isConnected = connected;
        }
        // Both the handshake flag and the connector's own readiness must hold; the flag is read
        // under the lock and the connector is queried outside it.
        return isConnected && connector.isReady();
    }

    public boolean sendText(String text) {
        if (!isConnected()) {
            return false;
        }

        // This write goes to the READ_UUID characteristic rather than WRITE_UUID, with the text
        // encoded in the platform default charset.
        Command command = new Command(Command.WRITE_CHARACTERISTIC, SERVICE_UUID, READ_UUID, text.getBytes());
        return connector.sendCommandSync(command) == BluetoothGatt.GATT_SUCCESS;
    }

    public String getConnectedAddress() {
        // Returns null unless the link is fully connected, even if the connector still holds a
        // device.
        if (isConnected()) {
            BluetoothDevice device = connector.getBluetoothDevice();
            if (device != null) {
                return device.getAddress();
            }
        }
        return null;
    }

    public BluetoothDevice getConnectedDevice() {
        if (isConnected()) {
            return connector.getBluetoothDevice();
        }
        return null;
    }

    public boolean requestRead() {
        if (!isConnected()) {
            return false;
        }

        // The read value is not returned here; it arrives later through onCharacteristicRead,
        // which passes it to onAddressRead.
        Command command = new Command(Command.READ_CHARACTERISTIC, SERVICE_UUID, READ_UUID, null);
        return connector.sendCommandSync(command) == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * 取消队列中的命令
     */
    public void cancelCommands() {
        connector.terminateCommandSend();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Notifications from any other characteristic are dropped.
        if (characteristic.getUuid().equals(NOTIFY_UUID)) {
            if (WristbandApplication.isDebugEnable()) {
                Log.e(LOG_TAG, "Receive Data:" + ByteParser.toHexString(value));
            }

            boolean raw;
            // rawMode is copied under the lock so the callback itself runs outside it.
            synchronized (this) {
                raw = rawMode;
            }

            if (raw) {
                callback.onRawDataReceived(value);
            } else {
                callback.onPacketReceived(value);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(READ_UUID)) {
            // getStringValue(0) decodes the whole characteristic value from offset 0 as a string.
            String address = characteristic.getStringValue(0);
            callback.onAddressRead(address);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {

    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor) {

    }

    @Override
    public void onCommandResult(int result, Command command) {

    }

    @Override
    public void onConnectFailed(ConnectError error) {
        // The connector's error code is forwarded unchanged before the attempt is recorded.
        callback.onError(error.getCode());
        ConnectionStateRecorder.record(4);
    }

    @Override
    public void onConnectStateChanged(ConnectState state, boolean deviceSupport, boolean lowVoltage) {
        if (state == ConnectState.DISCONNECTED) {
            // Flags are reset before onDisconnected, so the callback already sees isConnected() as
            // false.
            resetState();
            callback.onDisconnected(deviceSupport, lowVoltage);
        } else if (state == ConnectState.SERVICES_DISCOVERED) {
            synchronized (this) {
                servicesReady = true;
            }
            // The handshake runs on its own thread, so its synchronous notify-enable command does
            // not run inside this connector callback.
            new HandshakeThread().start();
        }
        // Every state change, including ones not handled above, is recorded by its code.
        ConnectionStateRecorder.record(state.getCode());
    }

    private class HandshakeThread extends Thread {

        @Override
        public void run() {

            // Stops early if the link dropped between discovery and the start of this thread.
            synchronized (this) {
                if (!servicesReady) {
                    return;
                }
            }

            BluetoothGattCharacteristic write, read;

            BluetoothGattService service = connector.getGattService(SERVICE_UUID);
            if (service != null) {
                write = service.getCharacteristic(WRITE_UUID);
                read = service.getCharacteristic(READ_UUID);
            } else {
                write = null;
                read = null;
            }

            // Starts true, so only the two teardown branches reach onError.
            boolean failed = true;
            // The service and both the write and read characteristics must exist; the notify
            // characteristic itself is addressed only by UUID in the command.
            if (service != null && write != null && read != null) {
                // Notify -- ff03
                Command command = new Command(Command.ENABLE_NOTIFY, SERVICE_UUID, NOTIFY_UUID, null);
                int commandResult = connector.sendCommandSync(command);

                // ###############Notify 开启完成###############
                synchronized (this) {
                    // servicesReady being false here means the link went away while notifications
                    // were being enabled, so the result is ignored without reporting an error.
                    if (!servicesReady) {
                        failed = false;
                    } else if (commandResult == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onReady();
                        failed = false;
                    } else if (commandResult == 2147483644) {
                        // 此结果码不作为错误处理
                        failed = false;
                    } else {
                        // Any other result tears the link down and ends in onError(3). The special
                        // code above leaves connected false and fires neither onReady nor onError.
                        disconnect();

                        ConnectionStateRecorder.record(6);
                    }
                }
            } else {
                // A missing service or characteristic also disconnects and reports onError(3).
                disconnect();

                ConnectionStateRecorder.record(5);
            }

            if (failed) {
                callback.onError(3);
            }
        }
    }

    private BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {

                // Pairing requests are ignored unless the connector holds a device, and then they
                // are answered only for that device's address.
                if (connector == null || connector.getBluetoothDevice() == null) {
                    return;
                }

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    String address = device.getAddress();
                    if (address.equals(connector.getBluetoothDevice().getAddress())) {
                        // The pin is sent as its decimal text in UTF-8, so 123456 becomes the six
                        // bytes 31 32 33 34 35 36. A missing extra yields 0, which is sent as the
                        // single byte 30.
                        int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);//获取配对码
                        byte[] pinBytes = null;
                        try {
                            pinBytes = String.valueOf(pin).getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (pinBytes != null
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Supplies the pin and confirms the request for the band being
                            // connected.
                            device.setPin(pinBytes);//配对
                            device.setPairingConfirmation(true);
                        }
                    }
                }
            }
        }
    };
}
