package com.garmetor.wristband.core.ble;

/**
 * {@link BleConnector}的事件
 */
public interface BleEventListener {

    /**
     * Passed on from GattCallback#onRawDataReceived with no frame handling.
     */
    void onRawData(byte[] value);

    /**
     * 收到手环的一个完整应用层数据包
     */
    void onPacketReceived(byte[] value);

    /**
     * 一个发出的数据包的结果
     *
     * @param flag  是否已写入手环
     * @param value 发出的应用层数据包
     */
    void onFlaggedPacket(boolean flag, byte[] value);

    /**
     * 连接断开
     */
    void onSwitchReceived(boolean value, boolean off);

    /**
     * 连接就绪，可开始登录或绑定
     */
    void onTimeout();

    /**
     * Codes are passed straight through from the GATT layer.
     */
    void onErrorCode(int code);

    void onDeviceName(String name);
}
