/*
 * Callback contract for connection outcomes: onConnect delivers a WristbandConfig, onConnectFailed
 * reports one of the FAILED_ codes below, and onDisconnect carries two boolean flags.
 */
package com.garmetor.wristband.connector;

import com.garmetor.wristband.bean.WristbandConfig;

public interface ConnectorListener {

    /**
     * Reason codes passed to onConnectFailed, numbered 0 to 6.
     */
    int FAILED_UNSTABLE_ERROR = 0;
    int FAILED_CONNECT_ERROR = 1;
    int FAILED_SERVICES_ERROR = 2;
    int FAILED_ILLEGAL_DEVICE = 3;
    int FAILED_BIND = 4;
    int FAILED_LOGIN = 5;
    int FAILED_GET_CONFIG = 6;

    void onConnect(WristbandConfig config);

    void onConnectFailed(int reason);

    /**
     * @param manual 是否是主动断开
     */
    void onDisconnect(boolean unpair, boolean manual);
}
