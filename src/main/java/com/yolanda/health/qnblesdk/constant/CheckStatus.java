/*
 * Pairs each SDK result with a numeric code and a Chinese message. Codes are grouped by their
 * hundreds: 10xx covers setup and arguments, and 11xx covers Bluetooth, permission and service
 * start. 12xx covers listeners, connection and device operations, and 13xx covers user data.
 */
package com.yolanda.health.qnblesdk.constant;

/**
 * SDK 调用的结果码，OK 为0。
 */
public enum CheckStatus {
    OK(0, "成功"),
    ERROR_NOT_INIT_SDK(1001, "SDK未初始化"),
    ERROR_INVALIDATE_APP_ID(1002, "appId无效"),
    ERROR_PACKAGE_NAME(1003, "包名不在授权范围内"),
    ERROR_FIRST_DATA_FILE_URI(1004, "初始化文件地址错误"),
    ERROR_INIT_FILE(1005, "初始化文件内容错误"),
    ERROR_ILLEGAL_ARGUMENT(1006, "参数错误"),
    ERROR_BLUETOOTH_UNSUPPORTED(1101, "手机不支持蓝牙BLE"),
    ERROR_BLUETOOTH_CLOSED(1102, "蓝牙未开启"),
    ERROR_LOCATION_PERMISSION(1103, "没有定位权限"),
    ERROR_START_SERVICE_BACKGROUND(1104, "后台服务启动失败"),
    ERROR_MISS_DISCOVERY_LISTENER(1201, "没有设置扫描监听"),
    ERROR_MISS_DATA_LISTENER(1202, "没有设置数据监听"),
    ERROR_CONNECT_WHEN_CONNECTING(1203, "正在连接中"),
    ERROR_CONNECT_WHEN_HAS_CONNECTED(1204, "已经连接了设备"),
    ERROR_BLE_CONNECT_OVERTIME(1205, "连接超时"),
    ERROR_DEVICE_TYPE(1206, "设备类型不支持此操作"),
    ERROR_WIFI_PARAMS(1207, "WiFi参数错误"),
    ERROR_REGISTER_DEVICE(1208, "设备注册失败"),
    ERROR_NOCOMPLETE_MEASURE(1209, "测量未完成"),
    ERROR_NOSUPPORT_MODIFY(1210, "不支持修改"),
    ERROR_USER_ID_EMPTY(1301, "用户id为空"),
    /**
     * The height range appears only in the message; the enum itself checks nothing.
     */
    ERROR_USER_HEIGHT(1302, "身高应在40-240厘米之间"),
    ERROR_USER_GENDER(1303, "性别应为male或female"),
    ERROR_USER_BIRTHDAY(1304, "生日错误"),
    ERROR_USER_ATHLETE_TYPE(1305, "运动员类型应为0或1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1306, "体型和目标不匹配");

    private final int code;
    /**
     * Fixed for each constant and returned by getMsg for display.
     */
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
