/*
 * Connection contract for a Bluetooth device: each connect call takes either a BluetoothDevice or
 * an address string together with a user, in a bind or a login variant. Listeners are added and
 * removed here, a TryTimeStrategy can be set, and isConnect reports the current connection state.
 */
package com.garmetor.wristband.connector;

import android.bluetooth.BluetoothDevice;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;

import com.garmetor.wristband.bean.IWristbandUser;

public interface IDeviceConnector {

    void connectWithBind(BluetoothDevice device, IWristbandUser user);

    void connectWithBind(String address, IWristbandUser user);

    void connectWithLogin(BluetoothDevice device, IWristbandUser user);

    void connectWithLogin(String address, IWristbandUser user);

    void close();

    void setTryTimeStrategy(TryTimeStrategy strategy);

    void addConnectorListener(ConnectorListener listener);

    void removeConnectorListener(ConnectorListener listener);

    boolean isConnect();
}
