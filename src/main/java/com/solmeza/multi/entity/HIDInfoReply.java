/*
 * Public-field holder for a single HID status value.
 */
package com.solmeza.multi.entity;

/**
 * HID 信息
 */
public class HIDInfoReply {
    public int hid_status;

    public HIDInfoReply() {
    }
}
