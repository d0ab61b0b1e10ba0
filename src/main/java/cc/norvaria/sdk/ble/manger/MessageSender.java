/*
 * Runnable that hands one Message to the manager's serviceMessenger when run; send failures are
 * printed and swallowed rather than thrown.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

final class MessageSender implements Runnable {
    private BleConnectionManger manager;
    private Message message;

    MessageSender(BleConnectionManger manager, Message message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            this.manager.serviceMessenger.send(this.message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
