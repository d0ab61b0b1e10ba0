package com.zendatro.bleutil.intf;

/**
 * 扫描试温计设备回调
 */
public interface OnScanTemperatureCallback {

    /**
     * 返回扫描到的体温计数据
     * @param mac   设备地址
     * @param temperature  温度
     * @param status 体温监测状态
     */
    void onScanTemperatureResult(String mac, double temperature, int status);

    /**
     * 未搜索到体温计
     */
    void OnNoTemperature();
}
