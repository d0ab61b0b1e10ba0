/*
 * Internal callbacks for each connection lifecycle event, tagged with the device name and address.
 * It also reports read and write channel readiness, and each incoming notification or write
 * outcome with its bytes.
 */
package com.cyrevo.sdk.bt;

public interface InnerBTListener {

    // 开始连接
    void connectStart(String name, String address);

    // 连接中
    void connecting(String name, String address);

    // 连接成功
    void connectSuccess(String name, String address);

    // 连接失败
    void connectFailed(String name, String address);

    // 蓝牙断开
    void disconnected(String name, String address);

    // 读写通道的状态
    void readWriteStatus(boolean canRead, boolean canWrite);

    // 数据通知
    void notificationData(String from, byte[] data);

    // 数据写入成功
    void writeDataSuccess(String to, byte[] data);

    // 数据写入失败
    void writeDateFailed(String to, byte[] data);
}
