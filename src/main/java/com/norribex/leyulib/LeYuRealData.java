package com.norribex.leyulib;

/**
 * 温度数据包装类
 */
public class LeYuRealData {
    /**
     * 数据值
     */
    public float Temp;
}
