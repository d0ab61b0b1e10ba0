/*
 * Declares the callbacks a listener implements to learn of connection, bonding and disconnection,
 * raw log and body bytes, core setting replies, and firmware update results.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

@SuppressWarnings("all")
public interface GattCallBack {
    void handleMessage(Message msg);

    void handleLogData(byte[] data);

    void reConnectSucceed(DeviceInfo deviceInfo);

    void reDisconnect();

    void reBondSucceed(DeviceInfo deviceInfo);

    //Setting Core Callback
    void reSetTimeStamp(byte[] data);

    void reCoreModle(byte[] data);

    /**
     * Carries the command code with its payload, so one callback serves every test command.
     */
    void reS02Test(short cmd, byte[] data);

    void reGarmentState(byte[] data);

    //DFU
    void reDfuSucceed(DeviceInfo deviceInfo);

    void reDfuError(byte data);

    void reDfuProgress(int percent);
    // measure
    void reBodyData(byte[] data);
}
