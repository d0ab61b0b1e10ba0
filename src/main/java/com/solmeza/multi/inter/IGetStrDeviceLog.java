/*
 * Signals that the device's whole text log has been received.
 */
package com.solmeza.multi.inter;

/**
 * 手环文本日志接收完成的回调
 */
public interface IGetStrDeviceLog {

    void getStrDeviceLogSuccess();
}
