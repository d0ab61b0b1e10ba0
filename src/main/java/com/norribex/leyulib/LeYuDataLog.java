package com.norribex.leyulib;

/**
 * 温度数据导出,继承与LeYuRealData
 */
public class LeYuDataLog extends LeYuRealData {
    /**
     * 小时
     */
    public int Hour;
    /**
     * 分钟
     */
    public int Minute;
    /**
     * 秒
     */
    public int Second;
}
