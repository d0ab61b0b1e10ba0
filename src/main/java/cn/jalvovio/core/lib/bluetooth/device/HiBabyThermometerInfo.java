package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * WellaRix 体温计：与 WellaRixPregnancySdkInfo 是同一设备 SDK（com.wellarix 的 BluetoothLeService 与实时体温命令），由它连接和解析
 */
public class HiBabyThermometerInfo extends WellaRixPregnancySdkInfo {

    public HiBabyThermometerInfo(Context context, MMBluetooth mmBluetooth) {
        // No overrides, so connection, commands and parsing are those of WellaRixPregnancySdkInfo.
        super(context, mmBluetooth);
    }
}
