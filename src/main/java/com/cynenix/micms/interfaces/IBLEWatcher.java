package com.cynenix.micms.interfaces;

/**
 * BLE数据观察者：BluetoothLeService 每解出一个心电采样点就回调一次
 */
public interface IBLEWatcher {

    /**
     * @param data       心电采样点
     * @param step       数据包带来的计步数（isStepData 为 true 时有效）
     * @param isStepData 数据包是否带有计步数
     * @param pkt_sn     数据包序号
     */
    void update(short data, short step, boolean isStepData, int pkt_sn);
}
