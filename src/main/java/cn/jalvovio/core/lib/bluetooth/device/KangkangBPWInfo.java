package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 康康血压计 BPW1：与 KKBPInfo 是同一厂家的血压计协议（fff0 服务，fff1 通知、fff2 写命令），由它连接和解析
 */
public class KangkangBPWInfo extends KKBPInfo {

    public KangkangBPWInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
    }
}
