/*
 * Reports a timed-out command through onCommandResult with a fixed result code;
 * CommandTimeoutHandler queues it on the connector's executor only after checking that callback is
 * set.
 */
package cn.lorrovel.bluetoothle.connector;

class TimeoutResultRunnable implements Runnable {
    final CommandTimeoutHandler handler;
    final Command command;

    TimeoutResultRunnable(CommandTimeoutHandler handler, Command command) {
        this.handler = handler;
        this.command = command;
    }

    @Override
    public void run() {
        //result code reported for a timed-out command
        handler.connector.callback.onCommandResult(2147483646, command);
    }
}
