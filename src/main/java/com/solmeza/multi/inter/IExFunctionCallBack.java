/*
 * Receives the error code returned for a screen brightness setting.
 */
package com.solmeza.multi.inter;

/**
 * 扩展功能设置结果的回调
 */
public interface IExFunctionCallBack {

    void setScreenBrightnessReply(int error);
}
