/*
 * Sends one command to the band and reports its reply to the given callback.
 */
package com.android.mltcode.blecorelib.imp;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;

/**
 * 发送指令的一方
 */
public interface CmdHandler {
    void sendCommand(OnReplyCallback callback, Command command);
}
