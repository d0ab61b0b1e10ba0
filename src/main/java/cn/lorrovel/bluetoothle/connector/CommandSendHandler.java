/*
 * Runs each MSG_SEND_COMMAND command synchronously on the given looper through sendCommandSync. It
 * reports the result only while the command's timeout message in timeoutHandler is still pending,
 * and it cancels that timeout first.
 */
package cn.lorrovel.bluetoothle.connector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CommandSendHandler extends Handler {

    private static final int MSG_SEND_COMMAND = 0x01;

    final BaseConnector connector;

    public CommandSendHandler(BaseConnector connector, Looper looper) {
        super(looper);
        this.connector = connector;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_SEND_COMMAND) {
            Command command = (Command) msg.obj;
            // A command with an id of 0 or below never reports from here, and a command whose
            // timeout already fired gets no second result.
            int result = connector.sendCommandSync(command);
            //1: timeout message of CommandTimeoutHandler
            if (command.getId() > 0
                    && connector.timeoutHandler.hasMessages(1, command)) {
                connector.timeoutHandler.removeMessages(1, command);
                //5: command result callback switch
                if (connector.callback != null && connector.callbackEnabled[5]) {
                    connector.executor.execute(new CommandResultRunnable(this, result, command));
                }
            }
        }
    }

}
