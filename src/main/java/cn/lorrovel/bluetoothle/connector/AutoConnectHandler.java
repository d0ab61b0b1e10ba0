/*
 * Drives a retry loop for an AutoDeviceConnector on the looper of the thread that creates it,
 * since no looper is passed to Handler. Each MSG_TRY_CONNECT either reconnects a known
 * BluetoothDevice through a cached DeviceConnector or, when only an address is known, starts the
 * connector's scanner. MSG_CHECK_CONNECT restarts the loop from zero unless the link is up. Retry
 * spacing comes from the connector's tryTimeStrategy.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

class AutoConnectHandler extends Handler {
    private static final int MSG_TRY_CONNECT = 1;
    private static final int MSG_CHECK_CONNECT = 2;

    final AutoDeviceConnector connector;

    boolean running = false;
    /**
     * Counts attempts since the last reset, so the first attempt sees 1; it sets the retry delay
     * and decides when to switch from device to address.
     */
    int tryCount;

    AutoConnectHandler(AutoDeviceConnector connector) {
        this.connector = connector;
    }

    public void start() {
        reset();
        sendEmptyMessage(MSG_TRY_CONNECT);
    }

    public void scheduleCheck(long delayMills) {
        sendEmptyMessageDelayed(MSG_CHECK_CONNECT, delayMills);
    }

    public void scheduleNextTry() {
        running = false;
        // Drops every pending try and check so only the newly delayed try stays queued; the delay
        // is taken for the current tryCount.
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(MSG_TRY_CONNECT, connector.tryTimeStrategy.nextTryTimes(tryCount));
    }

    public void reset() {
        removeCallbacksAndMessages(null);
        tryCount = 0;
        running = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TRY_CONNECT) {
            removeMessages(MSG_CHECK_CONNECT);
            // With Bluetooth off the attempt is neither counted nor rescheduled, and running keeps
            // its old value.
            if (!BluetoothLeApp.isBluetoothOn()) {
                return;
            }
            tryCount++;
            running = true;
            // From the fourth attempt (tryCount 4) the device object is dropped and only its
            // address is kept, so this try goes through the scan branch.
            if (connector.device != null && tryCount > 3) {
                connector.address = connector.device.getAddress();
                connector.device = null;
            }
            if (connector.device != null) {
                boolean recreateConnector = true;
                if (connector.deviceConnector != null) {
                    BluetoothDevice bluetoothDevice = connector.deviceConnector.getBluetoothDevice();
                    if (bluetoothDevice != null && bluetoothDevice.getAddress().equals(connector.device.getAddress())) {
                        recreateConnector = false;
                    }
                }
                if (recreateConnector) {
                    if (connector.deviceConnector != null) {
                        connector.deviceConnector.setOnOperationListener(null);
                        connector.deviceConnector.setOnConnectListener(null);
                        connector.deviceConnector.close();
                    }
                    connector.deviceConnector = DeviceConnectorCache.getConnector(connector.context, connector.device);
                    for (int i = 0; i < connector.callbackEnabled.length; i++) {
                        connector.deviceConnector.needCallback(i, connector.callbackEnabled[i]);
                    }
                    connector.deviceConnector.setOnConnectListener(connector.internalConnectListener);
                    connector.deviceConnector.setOnOperationListener(connector.operationListener);
                } else {
                    // A connector for the same address is reused, not replaced, and is closed
                    // first so the attempt after the 500 ms delay starts over.
                    connector.deviceConnector.close();
                }
                connector.deviceConnector.connectDelayed(500);
            } else if (!TextUtils.isEmpty(connector.address)) {
                boolean scanStarted = true;
                // Not starting counts as failure: no scanner, a scan already running, or start()
                // returning false each schedule a check after 15 * 10 * 1000 = 150,000 ms.
                if (connector.deviceScanner == null || connector.deviceScanner.isScanning()) {
                    scanStarted = false;
                } else if (!connector.deviceScanner.start()) {
                    scanStarted = false;
                }
                if (!scanStarted) {
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.e("AutoDeviceConnector", "Start scan failed,delayStart(15s)");
                    }
                    scheduleCheck(15 * 10 * 1000);
                }
            } else {
                running = false;
            }
        } else if (msg.what == MSG_CHECK_CONNECT) {
            removeMessages(MSG_CHECK_CONNECT);
            if (connector.deviceConnector != null) {
                ConnectState connectState = connector.deviceConnector.getConnectState();
                if (connectState.equals(ConnectState.CONNECTED)
                        || connectState.equals(ConnectState.SERVICES_DISCOVERED)) {
                    return;
                }
            }
            start();
        }
    }

}
