/*
 * Registers the Sannuo glucose meter under its own class, inheriting all connection, scanning and
 * parsing behavior unchanged from SannuoBGSdkInfo.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 三诺血糖仪：与 SannuoBGSdkInfo 是同一血糖仪（三诺 SDK 的 SN_MainHandler 搜索、连接与血糖数据），由它连接和解析
 */
public class SanNuoGlucoseInfo extends SannuoBGSdkInfo {

    public SanNuoGlucoseInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
    }
}
