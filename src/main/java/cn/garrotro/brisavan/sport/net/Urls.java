package cn.garrotro.brisavan.sport.net;

import cn.jalvovio.core.lib.MiaoCoreApplication;

/**
 * URL配置
 */
public class Urls {
    private static final String HTTPS = "https://";
    /**
     * MiaoCoreApplication.isReal is read once at class load, so switching environments afterwards
     * does not change the URLs.
     */
    private static final String HOST = MiaoCoreApplication.isReal
            ? "openapi.service.example"
            : "openapitest.service.example";

    private static final String URL_SPLITTER = "/";
    /**
     * Every API path below is appended to this host root ending with a slash: the server the setting
     * miao.openapi.server names (as the SDK's Urls reads it), else the host above.
     */
    private static final String URL_API_HOST = System.getProperty("miao.openapi.server", HTTPS + HOST) + URL_SPLITTER;

    public static final String URL_H5_MY_DEVICE = MiaoCoreApplication.isReal
            ? "https://deviceweb.health.example/h5-data-view/#/updateDevice"
            : "https://devicewebtest.health.example/h5-data-view/#/updateDevice";

    /*文件上传路径*/
    public static final String UPLOAD_IMG = URL_API_HOST + "v1/standard/image";
    /*获取运动方式*/
    public static final String GET_SPORT_WAY = URL_API_HOST + "v1/standard/sport/types";
    /*运动数据保存*/
    public static final String SAVE_SPORT_DATA = URL_API_HOST + "v1/standard/sport";
    /*获取来源*/
    public static final String GET_DATA_SOURCE = URL_API_HOST + "v1/device/data_source";
    /*首页拼接地址*/
    public static final String GET_URL_LINKS = URL_API_HOST + "v1/standard/page/links";
    /*获取当前多多运动*/
    public static final String GET_CURRENT_SPORY = URL_API_HOST + "v1/standard/current/sport";

}
