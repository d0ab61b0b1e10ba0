/*
 * Only the constructor differs: it passes COMPER through the protected parent constructor, so
 * discovery, notification setup and parse all come from BaolaiteFetusSdkInfo.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 胎心仪，与 BaolaiteFetusSdkInfo 同样以标准心率服务（0x180D）送出胎心率，只是设备名称不同
 */
public class ComperFetusInfo extends BaolaiteFetusSdkInfo {

    public ComperFetusInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth, "COMPER");
    }
}
