/*
 * Reuses the standard pulse-oximeter handling of YwkSPO2HSdkInfo unchanged, passing only
 * "ZHAOGUAN" as the device name to its protected constructor.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 兆冠血氧仪，与 YwkSPO2HSdkInfo 同为标准蓝牙脉搏血氧服务（0x1822），只是设备名称不同
 */
public class ZhaoGuanSPO2HSdkInfo extends YwkSPO2HSdkInfo {

    public ZhaoGuanSPO2HSdkInfo(Context context, MMBluetooth mm) {
        super(context, mm, "ZHAOGUAN");
    }
}
