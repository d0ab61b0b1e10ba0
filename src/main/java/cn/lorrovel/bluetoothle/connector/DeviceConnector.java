/*
 * Adds retry rules on top of BaseConnector. A failed connect is retried up to maxTryConnect times
 * via connectDelayed(2500), and a failed service discovery up to maxTryDiscover times via
 * discoverServicesDelayed(500); after that the listener receives onConnectFailed with a
 * ConnectError. While BluetoothLeApp reports a restart, failures are reported at once as
 * UNSTABLE_ERROR. A successful connect starts discovery, and a disconnect without close reconnects
 * when Bluetooth is on.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.lorrovel.bluetoothle.BluetoothLeApp;
import cn.lorrovel.bluetoothle.connector.listener.OnConnectListener;

public class DeviceConnector extends BaseConnector {

    private static final int DEFAULT_MAX_TRY_CONNECT = 3;
    private static final int DEFAULT_MAX_TRY_DISCOVER = 3;
    private int maxTryConnect = DEFAULT_MAX_TRY_CONNECT;
    private int maxTryDiscover = DEFAULT_MAX_TRY_DISCOVER;
    /**
     * Counts connect retries; cleared on CONNECTED, on a disconnect with close, and in
     * notifyConnectFailed.
     */
    private int connectTryCount;
    /**
     * Counts discovery retries; cleared on SERVICES_DISCOVERED and on a disconnect with close.
     */
    private int discoverTryCount;

    private OnConnectListener connectListener;

    public DeviceConnector(Context context, BluetoothDevice device) {
        super(context, device);
    }

    private void notifyConnectFailed(ConnectError error) {
        // Clearing the count here gives the next connect after a reported failure its full retry
        // budget again.
        connectTryCount = 0;
        if (connectListener != null) {
            connectListener.onConnectFailed(error);
        }
    }

    private void notifyConnectStateChanged(ConnectState state, boolean close, boolean canAutoConnect) {
        if (connectListener != null) {
            connectListener.onConnectStateChanged(state, close, canAutoConnect);
        }
    }

    @Override
    protected final void onConnectFailed() {
        super.onConnectFailed();
        if (BluetoothLeApp.isRestarting()) {
            notifyConnectFailed(ConnectError.UNSTABLE_ERROR);
            return;
        } else {
            // With the default of 3, failures one to three each retry and the fourth reports
            // CONNECT_ERROR, so a device gets four attempts in total.
            if (connectTryCount < maxTryConnect) {
                connectTryCount++;
                connectDelayed(2500L);
                return;
            } else {
                notifyConnectFailed(ConnectError.CONNECT_ERROR);
                return;
            }
        }
    }

    @Override
    protected final void onConnectStateChanged(ConnectState state, boolean close) {
        super.onConnectStateChanged(state, close);
        boolean canAutoConnect = false;
        if (state == ConnectState.CONNECTED) {
            connectTryCount = 0;
            // Every successful connect is followed by service discovery, delayed by 200.
            discoverServicesDelayed(200);
        } else if (state == ConnectState.SERVICES_DISCOVERED) {
            discoverTryCount = 0;
        } else if (state == ConnectState.DISCONNECTED) {
            // Without close, a reconnect may follow; with close, both counters are cleared and
            // canAutoConnect stays false.
            if (!close) {
                if (!BluetoothLeApp.isRestarting() && BluetoothLeApp.isBluetoothOn()) {
                    // A maxTryConnect of 0 turns this reconnect off, and the listener then sees
                    // canAutoConnect as false.
                    if (maxTryConnect > 0) {
                        connectDelayed(1000L);
                        canAutoConnect = true;
                    }
                } else {
                    canAutoConnect = false;
                }
            } else {
                connectTryCount = 0;
                discoverTryCount = 0;
            }
        }
        // canAutoConnect tells the listener whether this connector will reconnect on its own.
        notifyConnectStateChanged(state, close, canAutoConnect);
    }

    @Override
    protected final void onDiscoverServicesFailed() {
        if (BluetoothLeApp.isRestarting()) {
            notifyConnectFailed(ConnectError.UNSTABLE_ERROR);
            return;
        } else {
            // Same counting as for connects: with 3, the fourth discovery failure reports
            // SERVICES_ERROR.
            if (discoverTryCount < maxTryDiscover) {
                discoverTryCount++;
                discoverServicesDelayed(500);
                return;
            } else {
                notifyConnectFailed(ConnectError.SERVICES_ERROR);
                return;
            }
        }
    }

    /**
     * A value of 0 or less makes the first connect failure final and turns off reconnecting after
     * a drop.
     */
    public void setMaxTryConnect(int retryMaxTryConnect) {
        this.maxTryConnect = retryMaxTryConnect;
    }

    /**
     * A value of 0 or less reports SERVICES_ERROR on the first discovery failure.
     */
    public void setMaxTryDiscover(int maxTryDiscover) {
        this.maxTryDiscover = maxTryDiscover;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.connectListener = listener;
    }

}
