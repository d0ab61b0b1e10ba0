/*
 * Keeps one classic Bluetooth RFCOMM link to a converter and reports everything through the
 * Handler given to the constructor. connect drops any earlier link and opens the socket on a
 * connect thread. On success, connected keeps the output stream and starts a read thread that cuts
 * incoming bytes into packets. Each attempt captures mConnectId, which disconnectSocket
 * increments, so an attempt that finishes after being cancelled or replaced either closes its
 * socket or ends without reporting. write and disconnectSocket run on the caller's thread under
 * the object lock.
 */
package com.gallalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 与蓝牙转换器的SPP连接：连接、发送命令，并把转换器回复的字节流切成数据包交给 Handler。
 * 回复包：[0xA5][长度][类型][数据...][校验]，长度为其后的字节数。
 * 消息：1 状态变化(arg1：2 连接中，3 已连接，4 连接失败，5 连接丢失)，2 数据包(byteResult)，
 * 3 已发送的数据，4 设备名(device_name)，5 提示(toast)。
 */
public class BluetoothThread {
    private static final String TAG = "BluetoothThread";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte HEAD = (byte) 0xA5;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_CONNECTION_LOST = 5;

    private final Handler mHandler;
    /**
     * Callers read this without the lock, and disconnectSocket sets it without posting message 1.
     */
    private volatile int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private BluetoothSocket mConnectSocket;
    /**
     * Generation of connect attempts; an attempt whose captured id no longer matches is stale.
     */
    private int mConnectId;

    public BluetoothThread(Handler handler) {
        mHandler = handler;
    }

    public int getState() {
        return mState;
    }

    private void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * 连接转换器，先断开已有的连接
     */
    public synchronized void connect(final BluetoothDevice device) {
        disconnectSocket();
        // disconnectSocket has just incremented mConnectId, so this value is the attempt's own
        // generation.
        final int id = mConnectId;
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothThread.this) {
                        if (id != mConnectId) {
                            socket.close();
                            return;
                        }
                        mConnectSocket = socket;
                    }
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // Blocks outside the lock, so disconnectSocket can close mConnectSocket
                    // meanwhile, which makes this call throw.
                    socket.connect();
                } catch (IOException e) {
                    synchronized (BluetoothThread.this) {
                        // A changed id means the failure came from a cancel or a newer connect, so
                        // nothing is reported.
                        if (id != mConnectId) {
                            return;
                        }
                    }
                    Log.e(TAG, "connect failed", e);
                    setState(STATE_CONNECT_FAILED);
                    toast("无法连接设备");
                    return;
                }
                connected(socket, device);
            }
        }, "BluetoothThread-connect").start();
    }

    private void connected(final BluetoothSocket socket, BluetoothDevice device) {
        final InputStream in;
        synchronized (this) {
            // A cancel or a newer connect while connect() was returning leaves mConnectSocket
            // pointing elsewhere, and the new link is then closed.
            if (mConnectSocket != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
                return;
            }
            mConnectSocket = null;
            try {
                in = socket.getInputStream();
                mOut = socket.getOutputStream();
            } catch (IOException e) {
                setState(STATE_CONNECT_FAILED);
                return;
            }
            mSocket = socket;
            // The device name is posted before the connected state, so the Handler already has it
            // when arg1 3 arrives.
            Message msg = mHandler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            setState(STATE_CONNECTED);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket, in);
            }
        }, "BluetoothThread-read").start();
    }

    private void read(BluetoothSocket socket, InputStream in) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (true) {
            int n;
            try {
                n = in.read(buffer);
                if (n < 0) {
                    throw new IOException("end of stream");
                }
            } catch (IOException e) {
                synchronized (this) {
                    // Only the current link reports a loss; after disconnectSocket or a newer
                    // connection the thread just ends.
                    if (mSocket == socket) {
                        mSocket = null;
                        setState(STATE_CONNECTION_LOST);
                        toast("设备连接丢失");
                    }
                }
                return;
            }
            pending.write(buffer, 0, n);
            byte[] data = pending.toByteArray();
            int start = 0;
            // Bytes before a 0xA5 head are skipped and complete packets are posted. An incomplete
            // packet stops the scan until more bytes arrive.
            while (start < data.length) {
                if (data[start] != HEAD) {
                    start++;
                    continue;
                }
                // A packet is the head, the length byte and that many more bytes. For example, A5
                // 03 10 01 7C is complete at 5 bytes (end = start + 2 + 3), while its first four
                // bytes alone would wait.
                if (data.length - start < 2 || data.length - start < 2 + (data[start + 1] & 0xFF)) {
                    break;
                }
                int end = start + 2 + (data[start + 1] & 0xFF);
                Message msg = mHandler.obtainMessage(2);
                Bundle bundle = new Bundle();
                // Posted with its head, length and checksum; the checksum isn't checked here.
                bundle.putByteArray("byteResult", Arrays.copyOfRange(data, start, end));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                start = end;
            }
            // Only the tail from start is kept, so the buffer holds at most one partial packet.
            pending.reset();
            pending.write(data, start, data.length - start);
        }
    }

    public synchronized void write(byte[] data) {
        // Writes made while not connected are dropped silently, and a failed write is only logged
        // with the state unchanged.
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mOut.write(data);
            mOut.flush();
            mHandler.obtainMessage(3, -1, -1, data).sendToTarget();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * 断开与转换器的连接
     */
    public synchronized void disconnectSocket() {
        // The field is cleared before closing so that the read thread's mSocket == socket test
        // fails and a requested disconnect isn't reported as a loss.
        if (mSocket != null) {
            BluetoothSocket socket = mSocket;
            mSocket = null;
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        if (mConnectSocket != null) {
            BluetoothSocket socket = mConnectSocket;
            mConnectSocket = null;
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        // Makes every running connect attempt stale.
        mConnectId++;
        mState = STATE_NONE;
    }

    /**
     * 停止：断开连接
     */
    public void stop() {
        disconnectSocket();
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
