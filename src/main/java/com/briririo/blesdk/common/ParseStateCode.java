/*
 * Holds int event codes and string flags. The ints are the codes handed to IParseBack.parseResp:
 * 10xxx for check and HTTP errors, 20xxx for scale parse states, 21xxx for thermometer events, and
 * 30xxx for data results. The string constants are the values the scale and thermometer calls use
 * for weight unit, fat display and the alert setting. They must be compared with equals.
 */
package com.briririo.blesdk.common;

/**
 * 解析状态码
 */
public class ParseStateCode {
    public static final int BS_ERROR_CHECK = 10001;
    public static final int BS_ERROR_HTTP = 10002;
    //连接成功
    public static final int BS_PARSE_CONNECT = 20001;
    //测量中....
    public static final int BS_PARSE_MEASURE = 20002;
    //转换当前体脂秤单位
    public static final int BS_PARSE_FATUNIT = 20003;
    public static final int BS_DATA_WEIGH = 30001;
    public static final int BS_DATA_MEASURE = 30002;

    //实时温度
    public static final int BS_TH_PARSE_RTEMP = 21002;
    //历史温度数据
    public static final int BS_TH_PARSE_HTEMP = 21003;
    //通用设置
    public static final int BS_TH_PARSE_COMMON_SET = 21004;


    // 单位
    public static final String UNIT_HALF_KG = "1";
    public static final String UNIT_LB = "2";
    /**
     * The kilogram code "0" is the default unit named in the weight-unit parsing documentation.
     */
    public static final String UNIT_KG = "0";
    //脂肪率单位：
    public static final String FAT_ON = "1";
    public static final String FAT_OFF = "0";
    //修改体温计设置
    public static final String ALERT_ON = "0";
    public static final String ALERT_OFF = "1";
}
