/*
 * Wraps a BleGattConnection in a framing layer. send prefixes each packet with a 0xAB byte and a
 * 16-bit length, high byte first, and writes the frame on the WristbandSend handler thread.
 * Notifications arriving in gattCallback collect in receiveBuffer until a whole frame is present,
 * and its payload then goes to the listener. Connection events are passed on to the
 * BleEventListener, some under different method names, and the remaining methods delegate to the
 * connection.
 */
package com.garmetor.wristband.core.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;

import com.garmetor.wristband.gatt.BleGattConnection;
import com.garmetor.wristband.gatt.GattCallback;

import java.io.ByteArrayOutputStream;

/**
 * 链路层：每个应用层数据包加帧头 [0xAB][长度高字节][长度低字节] 后写入，
 * 收到的通知按帧头长度重组为完整数据包。发送在发送线程执行，写入结果以onFlaggedPacket通知。
 */
public class BleConnector {

    private static final byte FRAME_MAGIC = (byte) 0xAB;
    private static final int FRAME_HEADER_LENGTH = 3;

    private final BleGattConnection connection;
    private final BleEventListener listener;
    private final Handler sendHandler;
    /**
     * Touched from GATT callbacks, including onReady, so every access synchronizes on it.
     */
    private final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * When false, a disconnect the app didn't request also calls connection.disconnect().
     */
    private volatile boolean autoReconnect = true;

    public BleConnector(Context context, BleEventListener listener) {
        this.listener = listener;
        // gattCallback is a field initializer, so it is already set when the constructor body
        // runs.
        this.connection = new BleGattConnection(context, gattCallback);
        HandlerThread thread = new HandlerThread("WristbandSend");
        thread.start();
        // Sends run one after another on this thread, and the onFlaggedPacket callback runs here
        // as well.
        this.sendHandler = new Handler(thread.getLooper());
    }

    private final GattCallback gattCallback = new GattCallback() {
        @Override
        public void onReady() {
            // A new link discards any partial frame left from before, then tells the listener
            // through onTimeout.
            synchronized (receiveBuffer) {
                receiveBuffer.reset();
            }
            listener.onTimeout();
        }

        @Override
        public void onError(int errorCode) {
            listener.onErrorCode(errorCode);
        }

        @Override
        public void onAddressRead(String address) {
            listener.onDeviceName(address);
        }

        @Override
        public void onDisconnected(boolean requested, boolean linkLoss) {
            if (!autoReconnect && !requested) {
                connection.disconnect();
            }
            listener.onSwitchReceived(requested, linkLoss);
        }

        @Override
        public void onPacketReceived(byte[] packet) {
            byte[] complete = null;
            synchronized (receiveBuffer) {
                // With nothing buffered, a notification is accepted only if it can start a frame,
                // meaning at least three bytes beginning with 0xAB; anything else is discarded.
                if (receiveBuffer.size() == 0 && (packet.length < FRAME_HEADER_LENGTH || packet[0] != FRAME_MAGIC)) {
                    return;
                }
                receiveBuffer.write(packet, 0, packet.length);
                byte[] data = receiveBuffer.toByteArray();
                if (data.length < FRAME_HEADER_LENGTH) {
                    return;
                }
                // Header AB 01 02 gives a length of 258, so the frame is complete once 261 bytes
                // are buffered.
                int length = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                if (data.length >= FRAME_HEADER_LENGTH + length) {
                    complete = new byte[length];
                    System.arraycopy(data, FRAME_HEADER_LENGTH, complete, 0, length);
                    receiveBuffer.reset();
                    // Bytes past the frame stay buffered as the start of the next one; at most one
                    // payload is delivered per notification.
                    receiveBuffer.write(data, FRAME_HEADER_LENGTH + length, data.length - FRAME_HEADER_LENGTH - length);
                }
            }
            // Delivered after the lock is released.
            if (complete != null) {
                listener.onPacketReceived(complete);
            }
        }

        @Override
        public void onRawDataReceived(byte[] raw) {
            listener.onRawData(raw);
        }
    };

    /**
     * @return 是否已交给发送线程；未连接时为false
     */
    public boolean send(final byte[] packet) {
        // Checked only at call time; the posted task still runs and reports whatever sendData
        // returns.
        if (!connection.isConnected()) {
            return false;
        }
        final byte[] frame = new byte[packet.length + FRAME_HEADER_LENGTH];
        frame[0] = FRAME_MAGIC;
        // A 300-byte packet gives the length bytes 01 2C.
        frame[1] = (byte) (packet.length >> 8);
        frame[2] = (byte) packet.length;
        System.arraycopy(packet, 0, frame, FRAME_HEADER_LENGTH, packet.length);
        return sendHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets the write result together with the unframed packet.
                listener.onFlaggedPacket(connection.sendData(frame), packet);
            }
        });
    }

    /**
     * 不加帧头直接写入
     */
    public boolean write(byte[] bytes) {
        return connection.sendData(bytes);
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public boolean isConnected(String address) {
        // A null address never counts as connected.
        return address != null && address.equals(connection.getConnectedAddress());
    }

    /**
     * Same test as isConnected().
     */
    public boolean isReady() {
        return connection.isConnected();
    }

    public void connect(BluetoothDevice device) {
        connection.connect(device);
    }

    public void connect(String address) {
        connection.connect(address);
    }

    public void disconnect() {
        connection.disconnect();
    }

    public BluetoothDevice getDevice() {
        return connection.getConnectedDevice();
    }

    public String getAddress() {
        return connection.getConnectedAddress();
    }

    public void setAutoReconnect(boolean reconnect) {
        autoReconnect = reconnect;
    }

    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        connection.setTryTimeStrategy(strategy);
    }
}
