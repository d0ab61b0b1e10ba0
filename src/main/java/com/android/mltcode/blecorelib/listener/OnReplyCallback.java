/*
 * Receives the outcome of one command sent through a CmdHandler, together with the handler that
 * sent it and the command itself.
 */
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.imp.CmdHandler;

/**
 * 指令的应答；timeout 返回 true 时重发该指令
 */
public interface OnReplyCallback {
    void success(CmdHandler cmdHandler, Command command, Object object);

    void error(CmdHandler cmdHandler, Command command, String msg);

    boolean timeout(CmdHandler cmdHandler, Command command);
}
