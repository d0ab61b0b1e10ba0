/*
 * Static decoders for thermometer-patch packets, plus a hex formatter; both decoders skip the type
 * byte and read unsigned little-endian fields.
 */
package com.torvolio.temp.connector.bluetooth.utils;

import com.torvolio.temp.connector.bean.TempDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 体温贴数据包的解析。数据包首字节为类型（低7位）与最后一包标志（最高位），其后为负载；
 * 温度为2字节小端，单位0.01摄氏度。
 */
public class BleUtils
{
    /**
     * 当前温度包：[类型][温度 2字节]
     */
    public static float parseTemp(byte[] value)
    {
        // Bytes 0x7A and 0x0E give 0x0E7A = 3706, which is 37.06.
        return ((value[1] & 0xFF) | (value[2] & 0xFF) << 8) / 100f;
    }

    /**
     * 1.5 版协议的温度记录包：[类型][记录...]，每条记录为 [时间 4字节小端，秒][温度 2字节]
     */
    public static List<TempDataBean> parseTempV1_5(byte[] value)
    {
        List<TempDataBean> list = new ArrayList<>();
        // Only complete 6-byte records are read, so a trailing partial record is ignored; seconds
        // are converted to milliseconds.
        for (int i = 1; i + 6 <= value.length; i += 6)
        {
            long seconds = (value[i] & 0xFFL) | (value[i + 1] & 0xFFL) << 8 | (value[i + 2] & 0xFFL) << 16
                    | (value[i + 3] & 0xFFL) << 24;
            float temp = ((value[i + 4] & 0xFF) | (value[i + 5] & 0xFF) << 8) / 100f;
            list.add(new TempDataBean(seconds * 1000, temp));
        }
        return list;
    }

    public static String bytesToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // Two lowercase digits per byte: 0x0A and 0xFF give 0aff.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
