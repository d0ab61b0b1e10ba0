/*
 * Only the constructor differs: COMPER is passed to the three-argument KidooSdkInfo constructor,
 * and all connection and parsing behaviour is inherited.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 孕期体温计，与 KidooSdkInfo 同为标准蓝牙体温服务（0x1809），只是设备名称不同
 */
public class ComperPregnancyInfo extends KidooSdkInfo {

    public ComperPregnancyInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth, "COMPER");
    }
}
