/*
 * A lazily created single instance that stores the device's reboot flag. collectLog asks the
 * manager to collect only when that flag is set and a device is connected, and passes no listener
 * to report back.
 */
package com.velraria.log;

import com.solmeza.multi.share.BleSharedPreferences;

/**
 * 设备重启后自动采集重启日志：设备信息里报告过重启时，在同步完成后采集一次
 */
public class CollectDeviceRebootLogPresenter {

    private static CollectDeviceRebootLogPresenter presenter;

    public static CollectDeviceRebootLogPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CollectDeviceRebootLogPresenter();
        }
        return presenter;
    }

    /**
     * The device reported a reboot; the flag stays stored until a collection succeeds.
     */
    public void setReboot(boolean reboot) {
        BleSharedPreferences.getInstance().setIsNeedCollectRebootLog(reboot);
    }

    public void collectLog() {
        DeviceRebootLogManager.getManager().start(true, null);
    }
}
