/*
 * Callback contract that receives connection state changes, with success and reset flags, and
 * connection failures as error values.
 */
package cn.lorrovel.bluetoothle.connector.listener;

import cn.lorrovel.bluetoothle.connector.ConnectError;
import cn.lorrovel.bluetoothle.connector.ConnectState;

public interface OnConnectListener {

    public void onConnectStateChanged(ConnectState state, boolean connectStateSuccess, boolean reset);

    public void onConnectFailed(ConnectError error);

}
