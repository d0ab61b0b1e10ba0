/*
 * The operations on one band: connecting by BluetoothDevice or by address, watching the link
 * status, sending commands with or without a reply callback, reconnecting automatically, reading
 * device info, and checking, downloading and applying OTA updates. DeviceStatus lists the link
 * stages, from connecting through service discovery to disconnect. Connection changes go to the
 * registered IConnectListener, and reported data goes to the BleDataListener.
 */
package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.bean.DeviceBean;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IAutoConnectListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.OnCheckOtaListener;
import com.android.mltcode.blecorelib.listener.OnProgerssListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.mode.UpdateType;

public interface IBleDevice {
    enum DeviceStatus {
        NONE, CONNECTING, CONNECTED, DISCOVERSERVICESING, DISCOVERSERVICES_COMPLETED, DISCONNECT
    }

    void checkOtaVersion(int productId, UpdateType updateType, OnCheckOtaListener onCheckOtaListener);

    void connect(BluetoothDevice device);

    void connect(String address);

    void disconnect();

    void downloadOtaFile(OnProgerssListener listener);

    DeviceBean getDeviceInfo();

    DeviceStatus getStatus();

    void otaUpdate(OnProgerssListener listener);

    void otaUpdateByFile(byte[] files, OnProgerssListener listener);

    void registerConnectListener(IConnectListener iConnectListener);

    void registerDataListenr(BleDataListener listener);

    void setAutoConnect(boolean isAotoConnect, int duration, IAutoConnectListener listener);

    void writeData(Command command);

    /**
     * With this form, the reply, error or timeout of the command goes to the given
     * OnReplyCallback.
     */
    void writeData(OnReplyCallback callback, Command command);
}
