package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

/**
 * Callbacks the connection manager delivers to registered listeners; status and power values
 * arrive as the first byte of the device's reply.
 */
public interface BleConnectionInterface {

    /**设备当前工作模式
     * @param status
     */
    void bleCoreModule(byte status);

    /**
     * 蓝牙连接结果回调
     * @param dataType
     * @param status
     */
    void bleDataCallBack(int dataType, int status);

    /**
     * 蓝牙设备断开
     */
    void bleDeviceDisconnect();

    /**
     * 通信数据回调
     * @param msg
     */
    void bleDispatchMessage(Message msg);

    /**
     * 心率数据错误
     */
    void bleHeartDataError();

    /**
     * 电量回调
     */
    void blePowerLevel(byte status);

    /**
     * 连接远程设备
     * @param deviceInfo
     */
    void bleReConnectDevice(DeviceInfo deviceInfo);
}
