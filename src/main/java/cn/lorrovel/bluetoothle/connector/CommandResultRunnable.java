/*
 * Carries a command and its send result to onCommandResult; CommandSendHandler queues it on the
 * connector's executor only after checking that callback is set.
 */
package cn.lorrovel.bluetoothle.connector;

class CommandResultRunnable implements Runnable {
    final CommandSendHandler handler;
    final int result;
    final Command command;

    CommandResultRunnable(CommandSendHandler handler, int result, Command command) {
        this.handler = handler;
        this.result = result;
        this.command = command;
    }

    @Override
    public void run() {
        this.handler.connector.callback.onCommandResult(result, command);
    }
}
