package com.solmeza.multi.entity;

/**
 * GPS module status as reported by the device; UTC fields are separate ints, not a timestamp.
 */
public class GPSInfo {
    /**
     * GPS模块的错误码
     * 0:正常
     * 1:故障  0x01 代表 Gps 模式不可用. 0x02 代表 AGPS 模式不可用 . 0x04 代表二者都不可用
     */
    public int errCode;

    /**
     * GPS模块的软件版本。
     */
    public int fwVersion;

    /**
     * GPS模块的AGPS服务的信息。
     */
    public int agpsInfo;

    /**
     * GPS模块的AGPS服务的错误码：
     * 0：正常
     * 1: 故障
     */
    public int agpsErrCode;

    /**
     * 表示 UTC 年。
     */
    public int utcYear;

    /**
     * UTC 月。
     */
    public int utcMonth;

    /**
     * UTC 天。
     */
    public int utcDay;

    /**
     * 表示 UTC 小时。
     */
    public int utcHour;

    /**
     * UTC 分。
     */
    public int utcMinute;

    /**
     * 0 代表 自动,auto-switch
     * 1 代表 冷启动,cold-start
     * 2 代表 热启动,hot-start
     */
    public int startMode;

    /**
     * 表示 当前获得的GPS的卫星数量。
     */
    public int gns;

    /**
     * 定位的开始bit标志位：
     * 0：未启动定位
     * 1：启动定位
     */
    public int fixStartBit;

    /**
     * errCode is a bit mask, where 0x01 is GPS, 0x02 is AGPS and 0x04 is both; it prints as
     * decimal, so 4 means both are unavailable.
     */
    @Override
    public String toString() {
        return "GPSInfo{" +
                "errCode=" + errCode +
                ", fwVersion=" + fwVersion +
                ", agpsInfo=" + agpsInfo +
                ", agpsErrCode=" + agpsErrCode +
                ", utcYear=" + utcYear +
                ", utcMonth=" + utcMonth +
                ", utcDay=" + utcDay +
                ", utcHour=" + utcHour +
                ", utcMinute=" + utcMinute +
                ", startMode=" + startMode +
                ", gns=" + gns +
                ", fixStartBit=" + fixStartBit +
                '}';
    }
}
