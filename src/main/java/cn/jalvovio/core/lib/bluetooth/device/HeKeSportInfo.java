/*
 * Adds nothing to Filo2SportInfo. The constructor only forwards the context and MMBluetooth, so
 * all behaviour is inherited.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 合科运动手环：与 Filo2SportInfo 是同一手环协议（运动服务 0x1814 上的同步、时间与运动数据特征），由它连接和解析
 */
public class HeKeSportInfo extends Filo2SportInfo {

    public HeKeSportInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
    }
}
