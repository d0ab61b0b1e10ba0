package com.zendatro.bleutil.intf;

/**
 * 读取蓝牙单项数据接口
 */
public interface ReadCharacteristicCallback {

    /**
     * 返回结果
     */
    void result(byte[] buffer);
}
