package cn.garrotro.brisavan.sport.net;

/**
 * 获取数据源
 */

public interface MiaoDataSourceListener {

    /**
     * statusCode is either the server "status" or a local code such as 2 for a parse failure.
     */
    void onError(int statusCode, String message);

    /**
     * 数据源返回
     *
     * @param deviceSn
     * @param deviceNo
     * @param deviceName 设备名字
     */
    void onDataResponse(String deviceSn, String deviceNo, String deviceName);
}
