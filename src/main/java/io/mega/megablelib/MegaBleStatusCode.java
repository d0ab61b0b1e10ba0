/*
 * Defines public status values: those compared with the status byte of device replies, and the
 * error code the library passes to onError.
 */
package io.mega.megablelib;

public class MegaBleStatusCode {

    /**
     * 操作成功
     */
    public static final int STATUS_OK = 0x00;
    /**
     * 没有检测到数据
     */
    public static final int STATUS_NO_DATA = 0x02;
    /**
     * 传感器占用
     */
    public static final int STATUS_BUSY = 0x23;
    /**
     * 设备电力不足
     */
    public static final int STATUS_LOWPOWER = 0xa1;

    public static final int STATUS_REFUSED = 0xa4;

    /**
     * 开启通知管道错误
     */
    public static final int ENABLE_UPDATE_PIPES_ERROR = 0x0000;
}
