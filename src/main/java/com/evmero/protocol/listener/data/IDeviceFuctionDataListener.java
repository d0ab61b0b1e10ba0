/*
 * Callback that receives the feature-support data the device returns, as one
 * FunctionDeviceSupportData.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;

/**
 * 设备支持的功能（确认密码后设备返回）
 */
public interface IDeviceFuctionDataListener {
    void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData);
}
