/*
 * Declares callbacks for one device link: connect and bond results with DeviceInfo, a disconnect
 * notice, byte payloads, a Message hook, and a test reply keyed by a short code.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

public interface CoreConnectInterface {
    void handleLogData(byte[] data);

    void handleMessage(Message msg);

    void onBondSucceed(DeviceInfo deviceInfo);

    void onConnectSucceed(DeviceInfo deviceInfo);

    void reBodyData(byte[] bytes);//人体参数

    void reCoreModle(byte[] bytes);

    void reDisconnect();//断开

    void reGarmentState(byte[] bytes);

    void reS02Test(final short code, final byte[] hz);

    void reSetTimeStamp(byte[] bytes);
}
