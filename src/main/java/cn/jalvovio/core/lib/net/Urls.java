package cn.jalvovio.core.lib.net;

import cn.jalvovio.core.lib.MiaoCoreApplication;

/**
 * URL配置
 */
public class Urls {
    /**
     * 设置：开放平台服务器地址（如 http://127.0.0.1:8090），未设置时按 MiaoCoreApplication.isReal 选正式或测试服务器
     */
    public static final String SERVER_PROPERTY = "miao.openapi.server";

    /**
     * Used only when the server property is not set.
     */
    private static final String HTTPS = "https://";
    /**
     * Read once, when Urls is first initialized.
     */
    private static final String HOST = MiaoCoreApplication.isReal
            ? "openapi.service.example"
            : "openapitest.service.example";

    /**
     * The slash is added after the base, so the relative paths below start without one.
     */
    private static final String URL_SPLITTER = "/";
    private static final String URL_API_HOST = System.getProperty(SERVER_PROPERTY, HTTPS + HOST) + URL_SPLITTER;

    /*初始化：获取配置*/
    public static final String GET_CONFIG = URL_API_HOST + "v1/open/config";
    /*注册用户身份*/
    public static final String CREATE_USER = URL_API_HOST + "v1/open/user";
    /*设备类型列表*/
    public static final String GET_DEVICE_TYPE_LIST = URL_API_HOST + "v1/device/types";
    /*按类型的设备列表*/
    public static final String GET_DEVICE_LIST = URL_API_HOST + "v1/device/list";
    /*按功能的设备列表*/
    public static final String GET_DEVICE_LIST_BY_FUNCTION = URL_API_HOST + "v1/device/function/list";
    /*搜索设备*/
    public static final String SEARCH_DEVICE = URL_API_HOST + "v1/device/search";
    /*设备详情*/
    public static final String GET_DEVICE_DETAIL = URL_API_HOST + "v1/device/detail";
    /*用户按功能绑定的设备*/
    public static final String GET_BIND_LIST_BY_FUNCTION = URL_API_HOST + "v1/device/bind/list";
    /*设置设备数据源*/
    public static final String SET_DATA_SOURCE = URL_API_HOST + "v1/device/data_source";
    /*检查绑定*/
    public static final String CHECK_DEVICE_BIND = URL_API_HOST + "v1/device/bind/check";
    /*绑定*/
    public static final String BIND_DEVICE = URL_API_HOST + "v1/device/bind";
    /*解绑*/
    public static final String UNBIND_DEVICE = URL_API_HOST + "v1/device/unbind";
    /*解绑全部*/
    public static final String UNBIND_ALL_DEVICE = URL_API_HOST + "v1/device/unbind/all";
    /*设备绑定页*/
    public static final String ACTION_WEBVIEW_BIND_URL = URL_API_HOST + "v1/h5/device/bind";

    /*血糖：GET 查询，POST 上传*/
    public static final String GET_BG_DATE = URL_API_HOST + "v1/data/blood_glucose";
    /**
     * Same address as the query constant. NetRequestManager uploads through post and queries
     * through get, so the HTTP method is what separates the two.
     */
    public static final String ACTION_GETBGLUCOSE_UPLOAD = GET_BG_DATE;
    /*血压*/
    public static final String GET_BP_DATE = URL_API_HOST + "v1/data/blood_pressure";
    public static final String ACTION_UPLOAD_BP = GET_BP_DATE;
    /*体温*/
    public static final String GET_TP_DATE = URL_API_HOST + "v1/data/temperature";
    public static final String ACTION_UPLOAD_TP = GET_TP_DATE;
    /*体重体脂*/
    public static final String GET_SM_DATE = URL_API_HOST + "v1/data/slimming";
    public static final String ACTION_UPLOAD_SM = GET_SM_DATE;
    /*运动*/
    public static final String GET_SP_DATE = URL_API_HOST + "v1/data/sport";
    public static final String ACTION_UPLOAD_SP = GET_SP_DATE;
    /*睡眠*/
    public static final String GET_SL_DATE = URL_API_HOST + "v1/data/sleep";
    public static final String ACTION_UPLOAD_SL = GET_SL_DATE;
    /*心率*/
    public static final String GET_H_DATE = URL_API_HOST + "v1/data/heart";
    public static final String ACTION_UPLOAD_H = GET_H_DATE;
    /*血氧*/
    public static final String GET_SP02_DATA = URL_API_HOST + "v1/data/spo2";
    public static final String ACTION_UPLOAD_SP02 = GET_SP02_DATA;
    /*尿常规*/
    public static final String ACTION_GET_URINALYSIS = URL_API_HOST + "v1/data/urinalysis";
    public static final String ACTION_UPLOAD_URINALYSIS = ACTION_GET_URINALYSIS;
    /*睡眠专业版*/
    public static final String ACTION_GET_SLEEP_PRO = URL_API_HOST + "v1/data/sleep_pro";
    public static final String ACTION_UPLOAD_SLEEP_PRO = ACTION_GET_SLEEP_PRO;
    /*胎心*/
    public static final String ACTION_GET_FETAL_HR = URL_API_HOST + "v1/data/fetal_heart";
    public static final String ACTION_UPLOAD_FETAL_HR = ACTION_GET_FETAL_HR;
    /*心电*/
    public static final String ACTION_GET_ECGDATA = URL_API_HOST + "v1/data/ecg";
    public static final String ACTION_UPLOAD_ECGDATA = ACTION_GET_ECGDATA;
    /*血脂*/
    public static final String ACTION_GET_BT = URL_API_HOST + "v1/data/blood_lipids";
    public static final String ACTION_UPLOAD_BT = ACTION_GET_BT;
    /*全部数据*/
    public static final String GET_DATE_ALL = URL_API_HOST + "v1/data/all";

    /*老人设备：位置、位置列表、报警，添加紧急联系人*/
    public static final String GET_ELDER_POSITION = URL_API_HOST + "v1/elder/position";
    public static final String GET_ELDER_POSITION_LIST = URL_API_HOST + "v1/elder/positions";
    public static final String GET_ELDER_ALERT = URL_API_HOST + "v1/elder/alerts";
    public static final String ADD_ELDER_CONTACT = URL_API_HOST + "v1/elder/contact";
}
