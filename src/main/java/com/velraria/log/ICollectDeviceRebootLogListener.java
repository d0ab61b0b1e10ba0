/*
 * Callbacks passed to DeviceLogTool for reboot log collection.
 */
package com.velraria.log;

public interface ICollectDeviceRebootLogListener {

    void onStart();

    void onSuccess();

    void onFailed();
}
