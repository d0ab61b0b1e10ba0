package com.norribex.leyulib;

/**
 * 电池数据返回包装类对象
 */
public class LeYuBattery{
    /**
     * 电池电量
     */
    public int Battery;
}
