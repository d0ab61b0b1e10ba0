/*
 * Reuses RuiKangECGSdkInfo unchanged, passing only "KAPAQI" as the device name through its
 * name-taking constructor.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 卡帕奇心电仪，与 RuiKangECGSdkInfo 同样走心电卡的服务（fff6/fff7）采集心电，只是设备名称不同
 */
public class ZhiZiKeJiEDGSdkInfo extends RuiKangECGSdkInfo {

    public ZhiZiKeJiEDGSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth, "KAPAQI");
    }
}
