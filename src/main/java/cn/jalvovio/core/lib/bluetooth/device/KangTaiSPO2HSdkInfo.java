/*
 * Passes the CMS50EW model to the YwkSPO2HSdkInfo constructor, then calls setDeviceName with three
 * more model constants from kangtaiSPO2H.Constants. Connection and parsing are inherited.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H.Constants;

/**
 * 康泰血氧仪，与 YwkSPO2HSdkInfo 同为标准蓝牙脉搏血氧服务（Pulse Oximeter 0x1822），设备名称取 kangtaiSPO2H 的型号
 */
public class KangTaiSPO2HSdkInfo extends YwkSPO2HSdkInfo {

    public KangTaiSPO2HSdkInfo(Context context, MMBluetooth mm) {
        super(context, mm, Constants.CMS50EW);
        setDeviceName(Constants.CMS50EW1);
        setDeviceName(Constants.CMS50D);
        setDeviceName(Constants.SP10W);
    }
}
