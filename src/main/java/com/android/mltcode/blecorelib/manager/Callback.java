/*
 * Pairs a CallbackMode with its payload; the receiver reads mode to learn which type data holds
 * before casting it.
 */
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.mode.CallbackMode;

/**
 * 一条上报数据：类型与对应的 bean
 */
public class Callback {
    public CallbackMode mode;
    public Object data;

    public Callback(CallbackMode mode, Object data) {
        this.mode = mode;
        this.data = data;
    }
}
