package com.solmeza.multi.entity;

/**
 * 功能说明: App 向手表提供 GPS 热启动相关参数的实体类
 */
public class GpsHotStartParam {
    /**
     * tcxo offset 是从 AGPS 服务器获得的, 用于修正 GPS 模块的暖启动
     */
    private int tcxo_offset = 200;
    /**
     * 经度
     */
    private int longitude = 0;
    /**
     * 纬度
     */
    private int latitude = 0;
    /**
     * 高度
     */
    private int altitude = 0;

    public int getTcxo_offset() {
        return tcxo_offset;
    }

    /**
     * @param tcxo_offset tcxo 值须从 AGPS 服务器获得, 表示补偿值; 负值被忽略
     */
    public void setTcxo_offset(int tcxo_offset) {
    	// A negative value keeps the previous offset, which starts at 200, so a failed AGPS lookup
    	// cannot send a negative offset.
    	if (tcxo_offset >= 0) {
            this.tcxo_offset = tcxo_offset;
		}
    }

    public int getLongitude() {
        return longitude;
    }

    /**
     * 经度, 以 10^-6 度为单位保存
     *
     * @param longitude > 0 ? 为东经 : 为西经, 无效值为 0
     */
    public void setLongitude(double longitude) {
        // Stored in millionths of a degree and truncated toward zero, for example 113.123456789
        // becomes 113123456. Any value within ±180 fits in an int.
        this.longitude = (int) (longitude * Math.pow(10d, 6d));
    }

    public int getLatitude() {
        return latitude;
    }

    /**
     * 纬度, 以 10^-6 度为单位保存
     *
     * @param latitude > 0 ? 为北纬 : 为南纬, 无效值为 0
     */
    public void setLatitude(double latitude) {
        // Same scaling as longitude, for example -22.5 becomes -22500000. A value of 0 is read as
        // invalid, so the equator cannot be sent.
        this.latitude = (int) (latitude * Math.pow(10d, 6d));
    }

    public int getAltitude() {
        return altitude;
    }

    /**
     * 海拔高度
     *
     * @param altitude 单位 米, 以 0.1 米为单位保存, 无效值为 0
     */
    public void setAltitude(double altitude) {
        // Stored in tenths of a metre and truncated, for example 12.37 m becomes 123.
        this.altitude = (int) (altitude * 10d);
    }

    @Override
    public String toString() {
        return "GpsHotStartParam{" +
                "tcxo_offset=" + tcxo_offset +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                '}';
    }
}
