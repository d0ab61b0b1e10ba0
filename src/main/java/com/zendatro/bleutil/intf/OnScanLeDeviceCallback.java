package com.zendatro.bleutil.intf;

/**
 * 扫描BLE设备回调
 */
public interface OnScanLeDeviceCallback {

    /**
     * 返回扫描到的设备
     * @param name  设备名称
     * @param mac   设备地址
     */
    void onScanResult(String name, String mac);

    /**
     * 扫描结束
     */
    void onScanEnd();
}
