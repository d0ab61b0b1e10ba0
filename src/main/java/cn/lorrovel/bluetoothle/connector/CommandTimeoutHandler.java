/*
 * When a command's timeout message fires on the given looper, the command's still-queued send
 * message is removed so it is never sent, and the timeout is reported through the connector's
 * executor. A send that is already running is not stopped.
 */
package cn.lorrovel.bluetoothle.connector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CommandTimeoutHandler extends Handler {

    private static final int MSG_TIMEOUT = 0x01;

    final BaseConnector connector;

    public CommandTimeoutHandler(BaseConnector connector, Looper looper) {
        super(looper);
        this.connector = connector;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_TIMEOUT) {
            Command command = (Command) msg.obj;
            //1: send message of CommandSendHandler
            connector.sendHandler.removeMessages(1, command);

            //5: command result callback switch
            if (connector.callback != null && connector.callbackEnabled[5]) {
                connector.executor.execute(new TimeoutResultRunnable(this, command));
            }
        }
    }
}
