/*
 * Callback that receives a manager and its new connection state.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * 连接状态回调
 */
public interface IConnectionStateCallback {
    void onStateChanged(IDeviceManager manager, CONNECTION_STATE state);
}
