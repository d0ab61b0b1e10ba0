/*
 * Failure kinds that the glucose-meter reading service reports, from Bluetooth and initialization
 * problems to scan, connection and data errors.
 */
package com.telnovan.diebetes;

/**
 * 异常类型
 */
public enum DiebetesServiceExceptionCode {
    /** 手机没有蓝牙或蓝牙未打开 */
    BLUETOOTH_NOT_AVAILABLE,
    /** 未init */
    NOT_INITIALIZED,
    /** 扫描超时，没有找到血糖仪 */
    SCAN_TIMEOUT,
    /** 读取中连接断开 */
    CONNECTION_LOST,
    /** 血糖仪发来的数据无法识别 */
    DATA_ERROR,
    READ_ERROR,
    IS_ALREADY_READING,
    READ_DATA_TOO_LONG,
    READING_INTERUPTTED,
    UNEXPECTED_EXCEPTION
}
