/*
 * Declares the callbacks a caller implements to follow one scale connection, from connecting and
 * service discovery to disconnect or a connect error, plus numbered scale state changes.
 */
package com.yolanda.health.qnblesdk.listener;

import com.yolanda.health.qnblesdk.out.QNBleDevice;

public interface QNBleConnectionChangeListener {

    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);

    /**
     * 5 开始测量，6 实时体重，7 测阻抗，8 测心率，9 测量完成，10 设置WiFi中，11 WiFi设置成功，12 WiFi设置失败
     */
    void onScaleStateChange(QNBleDevice device, int state);
}
