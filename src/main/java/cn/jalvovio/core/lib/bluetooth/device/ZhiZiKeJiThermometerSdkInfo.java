/*
 * Reuses the thermometer handling of KidooSdkInfo unchanged, passing "KAPAQI" to its protected
 * constructor so that only the device name differs.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 卡帕奇体温枪，与 KidooSdkInfo 同为标准蓝牙体温服务（0x1809），只是设备名称不同
 */
public class ZhiZiKeJiThermometerSdkInfo extends KidooSdkInfo {

    public ZhiZiKeJiThermometerSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth, "KAPAQI");
    }
}
