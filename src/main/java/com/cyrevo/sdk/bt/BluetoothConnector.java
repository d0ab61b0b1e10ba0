/*
 * Link abstraction; CmdQueue checks isConnected before writing each command's bytes.
 */
package com.cyrevo.sdk.bt;

public interface BluetoothConnector {

    boolean isConnected();

    void connect(String deviceName, boolean retry);

    void disconnect();

    boolean write(byte[] bytes);

    String getConnectedDeviceAddress();
}
