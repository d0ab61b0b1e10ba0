/*
 * prepare starts the switch to upgrade mode; Listener gets the device's name, address and version,
 * or an error code.
 */
package com.garmetor.wristband.dfu;

/**
 * 让上次连接的手环进入升级模式
 */
interface IDfuModeChecker {

    void prepare();

    void release();

    void setListener(Listener listener);

    interface Listener {
        void onPrepared(String deviceName, String deviceAddress, String deviceVersion);

        void onError(int errorCode);
    }
}
