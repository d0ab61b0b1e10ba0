/*
 * Notification switches kept as a BytesConfig with limitLength 4; the second constructor passes
 * existing bytes to BytesConfig.
 */
package com.garmetor.wristband.bean.config;

/**
 * 各类消息提醒开关，每位一项
 */
public class NotificationConfig extends BytesConfig {

    public NotificationConfig() {
    }

    public NotificationConfig(byte[] bytes) {
        super(bytes);
    }

    @Override
    int limitLength() {
        return 4;
    }
}
