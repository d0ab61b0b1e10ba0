/*
 * Sits between a DeviceConnector and the user's listener of an AutoDeviceConnector. State changes
 * pass through unchanged, while a connect failure is passed on and then followed by scheduling the
 * next try.
 */
package cn.lorrovel.bluetoothle.connector;

import cn.lorrovel.bluetoothle.connector.listener.OnConnectListener;

/**
 * 内部的连接监听器，处理连接失败后的下一步操作：1.通知外部连接错误，2.安排下次连接
 */
class ConnectListenerAdapter implements OnConnectListener {

    final AutoDeviceConnector connector;

    ConnectListenerAdapter(AutoDeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onConnectFailed(ConnectError error) {
        if (connector.connectListener != null) {
            connector.connectListener.onConnectFailed(error);
        }
        // Scheduled even when no user listener is set, so retries go on whether or not anyone is
        // listening.
        connector.tryController.scheduleNextTry();
    }

    @Override
    public void onConnectStateChanged(ConnectState state, boolean closed, boolean canAutoConnect) {
        if (connector.connectListener != null) {
            connector.connectListener.onConnectStateChanged(state, closed, canAutoConnect);
        }
    }
}
