/*
 * Static entry points for reboot log collection: the shorter overloads pass false and, if missing,
 * a null listener to the three-argument form, which returns the manager's start result.
 */
package com.velraria.log;

public class DeviceLogTool {

    public static boolean startCollectDeviceRebootLog() {
        return startCollectDeviceRebootLog(false, null);
    }

    public static boolean startCollectDeviceRebootLog(ICollectDeviceRebootLogListener listener) {
        return startCollectDeviceRebootLog(false, listener);
    }

    public static boolean startCollectDeviceRebootLog(boolean flag, ICollectDeviceRebootLogListener listener) {
        return DeviceRebootLogManager.getManager().start(flag, listener);
    }

}
