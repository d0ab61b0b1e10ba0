/*
 * Passes the device's HID information reply back to the caller.
 */
package com.solmeza.multi.inter;

import com.solmeza.multi.entity.HIDInfoReply;

/**
 * HID 信息的回调
 */
public interface IGetHidInfoCallback {

    void getHidInfo(HIDInfoReply reply);
}
