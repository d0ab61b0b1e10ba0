/*
 * Listens for BLE broadcasts about one bound scale and turns them into
 * QNBleConnectionChangeListener callbacks. It also keeps a numeric connectionState that callers
 * read through getConnectionState. A device must be set first, because every intent is ignored
 * while it is null. The listener is optional and each callback is guarded. On a connected event,
 * if both a WiFi config and a double-decoder adapter are present, it posts a delayed send of the
 * WiFi credentials on the main thread.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.util.AppLogger;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNWiFiConfig;

/**
 * BLE EVENT触发
 */
public class BleEventReceiver extends BroadcastReceiver {
    /**
     * Bound to the main looper, so the delayed WiFi send runs on the main thread whatever thread
     * delivered the broadcast.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wait in milliseconds between the connected event and the WiFi credential send.
     */
    private final long delayMillis = 2000;
    /**
     * 连接状态
     */
    private int connectionState;
    /**
     * 连接的设备
     */
    private QNBleDevice device;

    private QNBleConnectionChangeListener listener;

    /**
     * 联网配置
     */
    private QNWiFiConfig wifiConfig;

    /**
     * Returns only values that onReceive writes: 0, 1, 2, 3, 10, 11 or 12, as set by the last
     * intent handled.
     */
    public int getConnectionState() {
        return connectionState;
    }

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    /**
     * Must be set before the connected event for the WiFi send to be scheduled.
     */
    public void setWifiConfig(QNWiFiConfig config) {
        this.wifiConfig = config;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        if (null == device) {
            AppLogger.logAndWrite("BleEventReceiver", "当前绑定的设备为null");
            return;
        }
        // Reset for every accepted intent, so actions that set nothing leave it at 0. Those are
        // the adapter state change, the connect timeout and unknown actions or states.
        connectionState = 0;
        String action = intent.getAction();
        switch (action) {
            // Only logged; no callback is made and the state stays 0.
            case "android.bluetooth.adapter.action.STATE_CHANGED":
                // 蓝牙开关状态发生变化
                AppLogger.debug("BleEventReceiver", "蓝牙开关状态发生变化");
                break;
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra defaults to 0 and is handled as a disconnect.
                int state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                switch (state) {
                    // Reported as disconnecting but recorded as state 0, unlike state 3 below.
                    case -1:
                        connectionState = 0;
                        if (null != listener) {
                            listener.onDisconnecting(device);
                        }
                        break;
                    case 0:
                        if (null != listener) {
                            connectionState = 0;
                            listener.onDisconnected(device);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤已断开连接");
                        break;
                    case 1:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onConnected(device);
                        }
                        // Fetched at connect time and captured as final for the runnable.
                        final DoubleDecoderAdapter decoderAdapter = DecoderAdapterManager.getInstance().getDoubleDecoderAdapter();
                        if (decoderAdapter != null && wifiConfig != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // wifiConfig is read from the field when the runnable runs, so
                                    // a config replaced during the 2000 ms delay is the one sent.
                                    decoderAdapter.sendWIFIInfo(wifiConfig.getSsid(), wifiConfig.getPwd(), 3, 4);
                                }
                            }, delayMillis);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤已连接");
                        break;
                    case 2:
                        connectionState = 2;
                        if (null != listener) {
                            listener.onConnecting(device);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在连接");
                        break;
                    case 3:
                        // State 3 is recorded only when a listener is set; without one the state
                        // stays at the reset value 0.
                        if (null != listener) {
                            connectionState = 3;
                            listener.onDisconnecting(device);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在断开连接");
                        break;
                    // Measurement phases 5 to 9 keep the state at connected (1) and pass the phase
                    // number through unchanged.
                    case 5:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 5);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤开始测量数据");
                        break;
                    case 6:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 6);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在测试实时体重");
                        break;
                    case 7:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 7);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在测试生物阻抗");
                        break;
                    case 8:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 8);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在测试心率");
                        break;
                    case 9:
                        connectionState = 1;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 9);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤测量完成");
                        break;
                    // WiFi setup codes are renumbered for both state and callback: 20 becomes 10,
                    // 22 becomes 11 and 21 becomes 12.
                    case 20:
                        connectionState = 10;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 10);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 22:
                        connectionState = 11;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 11);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    case 21:
                        connectionState = 12;
                        if (null != listener) {
                            listener.onScaleStateChange(device, 12);
                        }
                        AppLogger.debug("BleEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    default:
                        break;
                }
                break;
            case "com.dravanex.ble.BROADCAST_ERROR"://出现错误
                // Error code defaults to 0 when the extra is missing; the message may be null and
                // is only logged.
                connectionState = 3;
                int errorCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                String errorMsg = intent.getStringExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE");
                AppLogger.debug("BleEventReceiver", "出现蓝牙错误: " + errorCode + ";msg:" + errorMsg);
                if (null != listener) {
                    listener.onConnectError(device, errorCode);
                }
                break;
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                AppLogger.debug("BleEventReceiver", "出现连接超时错误");
                if (null != listener) {
                    // Reports the CheckStatus overtime code instead of an intent extra; the state
                    // stays 0.
                    listener.onConnectError(device, CheckStatus.ERROR_BLE_CONNECT_OVERTIME.getCode());
                }
                break;
            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":
                // Discovery completion is recorded as state 2, the same value used while
                // connecting.
                connectionState = 2;
                if (null != listener) {
                    listener.onServiceSearchComplete(device);
                }
                AppLogger.debug("BleEventReceiver", "启动扫描服务搜索完成");
                break;
            case "com.dravanex.ble.DEVICE_READY":
                // Marks the device connected without any callback.
                connectionState = 1;
                break;
            default:
                break;
        }
    }
}
