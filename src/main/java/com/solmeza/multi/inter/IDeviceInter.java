package com.solmeza.multi.inter;

/**
 * 设备操作接口
 */
public interface IDeviceInter {


    /**
     * 获取手环信息
     */
    void getDeviceInfo();

    /**
     * 设备重启
     */
    void rebootDevice();
}
