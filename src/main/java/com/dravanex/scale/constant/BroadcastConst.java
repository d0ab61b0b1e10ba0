/*
 * Constants for reading scale advertisements and broadcast data: manufacturer-data prefixes,
 * device-type and unit codes, a 5000 ms no-reply timeout after connecting, two weight ratios, and
 * a scan-data UUID prefix and suffix.
 */
package com.dravanex.scale.constant;

public interface BroadcastConst {
    /**
     * 广播数据中的制造商数据的最开始的部分
     */
    String MANUFACTURER_DATA_PREFIX = "0201060609";

    // Okok广播数据的最开始的部分
    String OKOK_MANUFACTURER_DATA_PREFIX = "AA75";

    // FOODFIET广播数据的最开始的部分
    String FOODFIET_MANUFACTURER_DATA_PREFIX = "7A5F";

    /**
     * 广播数据中的设备类型,这里分别定义两种模式
     */
    int BROADCAST_DEVICE_TYPE_WEIGHT = 0;
    int BROADCAST_DEVICE_TYPE_FAT = 1;

    /**
     * 分别定义了两种体重归属类型的值
     */
    int BROADCAST_DEVICE_TYPE_HUMAN = BROADCAST_DEVICE_TYPE_FAT;
    int BROADCAST_DEVICE_TYPE_FOODIEDT = BROADCAST_DEVICE_TYPE_WEIGHT;


    /**
     * 以下为广播数据中单位
     */
    int UNIT_KG_BROADCAST = 1;
    int UNIT_LB_BROADCAST = 2;
    int UNIT_JIN_BROADCAST = 3;

    /**
     * The newer unit byte codes are ordered differently from the older ones: jin is 1 and lb is 2
     * here, the reverse of the values above.
     */
    byte UNIT_KG_BROADCAST_NEW = 0x00;
    byte UNIT_LB_BROADCAST_NEW = 0x02;
    byte UNIT_JIN_BROADCAST_NEW = 0x01;
    byte UNIT_ST_BROADCAST_NEW = 0x03;


    /**
     * 连接后秤没有回应的超时时间
     */
    long TIME_CONNECTED_OUT_MILLS = 5000;


    double BROADCAST_WEIGHT_RATIO = 100;
    double BROADCAST_WEIGHT_RATIO_DEFAUT = 10;


    String ADVERTISE_SCAN_DATA_UUID_PREFIX = "fefe";
    String ADVERTISE_SCAN_DATA_UUID_SUFFIX = "0000000000";
}
