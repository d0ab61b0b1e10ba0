/*
 * Defines the numeric application error codes the server can return, as int constants grouped by
 * area. The areas are authentication, request parameters, users, verification, retrieval and
 * sharing, goals, third-party, Weixin and QQ login, devices, messages, database, data points,
 * cities, estimates and antenatal checks. ErrorCodeParser switches on these values to pick a
 * message string resource.
 */
package com.zalsarel.android.api.net.error;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers here
 * change nothing.
 */
public interface ErrorCode {

    /**
     * Authentication Errors
     */
    public static final int CLIENT_AUTHENTICATION_ERROR = 1001;
    /**
     * Authentication codes run from 1001 to 1006; their heading gives no range.
     */
    public static final int USER_AUTHENTICATION_ERROR = 1002;
    public static final int REFRESH_TOKEN_ERROR = 1003;
    public static final int INVALID_USER_REGISTRATION_INPUT = 1004;
    public static final int UNAUTHORIZED_ERROR = 1005;
    public static final int WRONG_TOKEN = 1006;

    /**
     * Request Parameter Errors (4000 ~ 4010)
     */
    public static final int INVALID_PARAMETER = 4001;
    public static final int PARAMETER_VALIDATION_ERROR = 4002;
    public static final int INVALID_DEVICE_TOKEN = 4003;

    /**
     * User Errors (1100 ~ 1200)
     */
    public static final int USER_NOT_EXIST = 1101;
    public static final int USER_ALREADY_EXIST = 1102;
    public static final int USER_PROFILE_NOT_EXIST = 1103;
    public static final int USER_PROFILE_UPDATE_ERROR = 1104;
    public static final int USER_EMAIL_ACTIVATED = 1105;
    public static final int USER_EMAIL_NOT_ACTIVATED = 1106;
    public static final int USER_EMAIL_ALREADY_EXIST = 1107;
    /**
     * Shares the value 1106 with USER_EMAIL_NOT_ACTIVATED, so a comparison against either name
     * matches both cases, and a switch can carry only one of them as a label.
     */
    public static final int EMAIL_ACTIVE_FAILED = 1106;

    /**
     * Varification Errors (1200~1210)
     */
    public static final int VERIFICATION_CODE_SEND_ERROR = 1201;
    public static final int INVALID_MOBILE_NUMBER = 1202;
    public static final int INVALID_VERIFICATION_CODE = 1203;
    public static final int VERIFICATION_TIME_OUT = 1204;
    public static final int VERIFICATION_OUT_MAX_TIMES = 1205;
    public static final int VERIFICATION_LIMIT_TIMES = 1206;

    /**
     * Retrieve Errors (1301)
     */
    public static final int RETRIEVE_INFORMATION_ERROR = 1301;

    /**
     * Share Errors (1302)
     */
    public static final int CONTENT_SHARE_ERROR = 1302;

    /**
     * GOAL Errors
     */
    public static final int INVALID_GOAL_DATA_POINT = 1401;
    public static final int CREATE_FETAL_FAILED = 1402;
    /**
     * Third Party Account Authentication Errors (1500)
     */

    public static final int THIRD_PARTY_ACCOUNT_AUTHENTICATE_FAILED = 1500;

    /**
     * WEIXIN Authentication Errors (1501 ~ 1504)
     */
    public static final int WEIXIN_INTVALID_AUTHORIZATION_CODE = 1501;
    public static final int WEIXIN_AUTHENTICATE_FAILED = 1502;
    public static final int WEIXIN_GET_USER_INFO_FAILED = 1503;
    public static final int WEIXIN_OPEN_ID_ALREADY_BINDED = 1504;

    /**
     * 1999 lies outside the Weixin (1501–1504) and QQ (1505–1510) ranges it sits between; the
     * generic third-party failure above is 1500.
     */
    public static final int INVALID_3RDPARTY_ACCOUNT_TYPE = 1999;

    /**
     * QQ Authentication Errors (1505 ~ 1510)
     */
    public static final int QQ_INVALID_ACCESSTOKEN = 1505;
    public static final int QQ_INVALID_OPENID = 1506;
    public static final int QQ_GET_USER_INFO_FAILED = 1507;
    public static final int QQ_OPEN_ID_ALREADY_BINDED = 1508;
    public static final int QQ_AUTHENTICATE_FAILED = 1509;
    public static final int QQ_INVALID_HEALTH_DATA = 1510;

    /**
     * Device Errors (3000 ~ 4000)
     */
    public static final int DEVICE_NOT_EXIST = 3001;
    public static final int INVALID_DEVICE_ID = 3002;
    public static final int INVALID_MAC_ADDRESS = 3003;
    public static final int INVALID_CONFIGURATION_VALUE = 3004;
    public static final int PRODUCT_NOT_EXIST = 3005;
    public static final int INVALID_PRODUCT_MODEL = 3006;
    /**
     * Binding errors start a separate 3100 block within the 3000 to 4000 device range.
     */
    public static final int DEVICE_HAVE_NOT_BINDED = 3101;
    public static final int DEVICE_ALREADY_BINDED = 3102;

    /**
     * Message Errors (3200 ~ 3300)
     */
    public static final int MESSAGE_NOT_EXIST = 3201;

    /**
     * DB Errors (5000 ~ 6000)
     */
    public static final int DB_INSERT_ERROR = 5001;
    public static final int DB_RETRIEVE_ERROR = 5002;
    public static final int DB_SAVE_ERROR = 5003;
    public static final int DB_DELETE_ERROR = 5004;
    public static final int DB_RECORD_NOT_EXIST = 5005;

    /**
     * These data point codes (2001–2003) and FM_ALREADY_BINDED (1601) have no group heading, and
     * their values fall outside the blocks declared above.
     */
    public static final int DATA_POINT_INSERTION_ERROR = 2001;
    public static final int NO_VALID_DATA_POINT_TO_INSERT = 2002;
    public static final int DATA_NOT_EXIST = 2003;
    public static final int FM_ALREADY_BINDED = 1601;

    // City
    public static final int INVALID_IP = 3301;
    public static final int CITY_NOT_EXIST = 3302;

    /**
     * Estimation and health codes use 2101 to 2105; the antenatal codes below use 2201 and 2202.
     */
    public static final int ESTIMATE_BODY_FAT_ERROR = 2101;
    public static final int ESTIMATE_FETAL_WEIGHT_ERROR = 2102;
    public static final int HEALTH_STATUS_ERROR = 2103;
    public static final int WEIGHT_CHANGE_ERROR = 2104;
    public static final int FETAL_NOT_EXIST = 2105;

    public static final int FETAL_ACTENATAL_ALREADY_EXISTS = 2201;

    public static final int INVALID_ANTENATAL_CHECK_DATA = 2202;
}
