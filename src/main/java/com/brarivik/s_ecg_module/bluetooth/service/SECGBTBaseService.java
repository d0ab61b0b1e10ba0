/*
 * Keeps one RFCOMM serial link to a classic Bluetooth device, controlled by in-app broadcasts and
 * startService. connect closes any current link and opens the new socket on a worker thread. A
 * successful link starts a daemon read thread that rebroadcasts every chunk, and write sends text
 * commands through the output stream. connectId is a generation number that every disconnect
 * increases. A connect or read thread that finds its id outdated closes or exits quietly and
 * leaves the newer link alone. Socket, stream, thread and address fields change only under the
 * service's monitor.
 */
package com.brarivik.s_ecg_module.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.brarivik.s_ecg_module.bluetooth.SECGBTManager;
import com.brarivik.base_module.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙串口（RFCOMM）连接：
 * 连接 ACTION_SECG_BT_CONNECT_TO（或启动服务时的地址），结果广播 ACTION_SECG_BLUETOOTH_CONNECT；
 * 写入 ACTION_SECG_BT_WRITE 的文本指令；收到的数据广播 ACTION_SECG_BT_RUNNING；断开 ACTION_SECG_BT_DISCONNECT_TO
 */
public class SECGBTBaseService extends Service {

    private static final String TAG = "SECGBTBaseService";
    /**
     * The standard Serial Port Profile UUID, used to open an RFCOMM socket to the device's serial
     * service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 已连接设备的地址，未连接时为 null
     */
    public static String ConnectedBTAddress;

    private BluetoothSocket socket;
    private OutputStream outputStream;
    private Thread readThread;
    /**
     * Generation of the current link. Threads capture it and compare it under the lock before
     * touching shared state.
     */
    private static int connectId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.action.ACTION_SECG_BT_CONNECT_TO":
                    connect(intent.getStringExtra(SECGBTManager.BTADDRESS));
                    break;
                case "com.action.ACTION_SECG_BT_WRITE":
                    write(intent.getStringExtra("com.action.ACTION_SECG_BT_WRITE_EXTRA_DATA"));
                    break;
                case "com.action.ACTION_SECG_BT_DISCONNECT_TO":
                    disconnect();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.ACTION_SECG_BT_CONNECT_TO");
        filter.addAction("com.action.ACTION_SECG_BT_WRITE");
        filter.addAction("com.action.ACTION_SECG_BT_DISCONNECT_TO");
        // From API 33 a runtime receiver must declare whether it is exported. NOT_EXPORTED means
        // broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service with an address connects. Without one, the service only keeps the
        // receiver registered.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(SECGBTManager.BTADDRESS))) {
            connect(intent.getStringExtra(SECGBTManager.BTADDRESS));
        }
        // After the process is killed the service is not recreated, so the link is not restored.
        return START_NOT_STICKY;
    }

    private synchronized void connect(final String address) {
        // Tearing down first increases connectId, so the id read next belongs to this attempt and
        // any earlier attempt becomes stale.
        disconnect();
        final int id = connectId;
        new Thread(() -> {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is stopped before the blocking connect, since a running scan slows an
                // RFCOMM connection.
                adapter.cancelDiscovery();
                BluetoothSocket s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                // connect() blocks, which is why it runs on its own thread and outside the lock.
                s.connect();
                synchronized (SECGBTBaseService.this) {
                    // A disconnect or newer connect happened while this one was blocked, so the
                    // socket is closed and nothing is published.
                    if (id != connectId) {
                        s.close();
                        return;
                    }
                    socket = s;
                    outputStream = s.getOutputStream();
                    ConnectedBTAddress = address;
                    LogUtil.i(TAG, "蓝牙已连接" + address);
                    sendConnected(true);
                    // The read thread starts while the lock is still held, so its later id check
                    // sees socket and stream already set.
                    read(s.getInputStream(), id);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "蓝牙连接失败" + e);
                sendConnected(false);
            }
        }, TAG).start();
    }

    private void read(final InputStream in, final int id) {
        readThread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                // Each chunk is copied to exactly n bytes because the next read reuses buffer. The
                // loop ends when read returns -1 or throws, which also happens when disconnect
                // closes the socket.
                while ((n = in.read(buffer)) > 0) {
                    Intent intent = new Intent("com.action.ACTION_SECG_BT_RUNNING");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.action.ACTION_SECG_BT_RUNNING_DATA", Arrays.copyOf(buffer, n));
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                LogUtil.i(TAG, "蓝牙读取结束" + e);
            }
            synchronized (SECGBTBaseService.this) {
                // If a disconnect has already moved past this link, the newer state is left alone
                // and no disconnected broadcast is sent.
                if (id != connectId) {
                    return;
                }
                // A remote close or read error tears down the link here, so the next connect
                // starts from empty fields.
                disconnect();
            }
            sendConnected(false);
        }, TAG + "-read");
        readThread.setDaemon(true);
        readThread.start();
    }

    private synchronized void write(String command) {
        if (outputStream == null || command == null) {
            return;
        }
        try {
            // Commands are encoded as US-ASCII, so characters outside it become '?'. Without a
            // connection the command is dropped without notice.
            outputStream.write(command.getBytes(StandardCharsets.US_ASCII));
            outputStream.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "指令发送失败" + e);
        }
    }

    private void sendConnected(boolean isConnected) {
        Intent intent = new Intent("com.action.ACTION_SECG_BLUETOOTH_CONNECT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.action.ACTION_SECG_BLUETOOTH_CONNECT_EXTRA_BOOLEAN", isConnected);
        sendBroadcast(intent);
    }

    private synchronized void disconnect() {
        if (socket != null) {
            try {
                // Closing the socket makes the read thread's blocking read fail, which ends its
                // loop.
                socket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "蓝牙断开失败" + e);
            }
        }
        if (readThread != null) {
            readThread.interrupt();
        }
        socket = null;
        outputStream = null;
        readThread = null;
        ConnectedBTAddress = null;
        // The increment makes any connect thread still blocked in connect(), and the current read
        // thread, stale.
        connectId++;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the link closes, so no further broadcast commands reach
        // this instance.
        unregisterReceiver(receiver);
        disconnect();
        ConnectedBTAddress = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
