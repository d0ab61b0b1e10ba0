package com.zendatro.bleutil.intf;

/**
 * 读取远程设备信号强度回调
 */
public interface ReadRemoteRssiCallback {

    /**
     * 返回信号强度
     * @param rssi  信号
     */
    void rssi(int rssi);
}
