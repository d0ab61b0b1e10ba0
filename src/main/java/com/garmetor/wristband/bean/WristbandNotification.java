/*
 * Holder for a message pushed to the wristband: a one-byte type plus name and content text,
 * exposed only through getters.
 */
package com.garmetor.wristband.bean;

/**
 * 推送到手环的消息，type为通知命令的key
 */
public class WristbandNotification {

    private byte type;
    private String name;
    private String content;

    public byte getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
