/*
 * Source of a message pushed to the band, such as a call or an SMS.
 */
package com.android.mltcode.blecorelib.mode;

/**
 * 推送消息的类型
 */
public enum MessageMode {
    CALL, SMS, WECHAT, QQ, OTHER
}
