/*
 * Push switch for one message kind, defaulting to CALL and ON; packMessagePushSwitch sends both
 * enums by ordinal.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * 一类消息推送的开关
 */
public class MsgSwith {
    private MessageMode mode = MessageMode.CALL;
    private SwithMode swith = SwithMode.ON;

    public MessageMode getMode() {
        return mode;
    }

    public SwithMode getSwith() {
        return swith;
    }
}
