/*
 * Callback for a connect attempt, giving a result code, the discovered GATT profile and an
 * upgrade-mode flag.
 */
package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * 连接结果，code 0 成功（服务已发现），-1 失败；isOadModel 设备是否在升级模式
 */
public interface IConnectResponse {
    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
