package com.android.mltcode.blecorelib.imp;

import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 这个队列主要是处理同步指令，需要等待上一条指令完成后，才进行下一步
 */
public class SyncCmdQueue {

    private final String TAG = SyncCmdQueue.class.getName();

    protected final Queue<Object[]> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Timeout Handler
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timeout
     */
    private final int timeoutMillis = 30000;
    /**
     * Timeout Runnable
     */
    private final Runnable timeoutRunnable = new CommandTimeoutRunnable();

    private CmdHandler cmdHandler;
    private final Object lock = new Object();

    protected Boolean processing = false;

    public SyncCmdQueue(CmdHandler cmdHandler) {
        this.cmdHandler = cmdHandler;
    }

    /**
     * @see #onCommandCompleted()
     */
    private void processNextCommand() {
        DebugLogger.d(TAG, "processing : " + processing);
        Object[] command;
        synchronized (commandQueue) {
            if (commandQueue.isEmpty()) {
                return;
            }
            // Polling inside the queue lock keeps the empty check and removal together, so two
            // callers cannot both see one last element.
            command = commandQueue.poll();
        }
        if (command == null) {
            return;
        }
        synchronized (lock) {
            if (!processing) {
                processing = true;
            }
        }

        // Sent with the reply callback it was posted with (null for none); completion of the queue
        // is signalled only by a later call to onCommandCompleted.
        cmdHandler.sendCommand((OnReplyCallback) command[0], (Command) command[1]);

        // The timeout is armed after sending, so a command that never gets a reply still releases
        // the queue after 30000 ms.
        scheduleTimeout();
    }

    public void onCommandCompleted() {
        DebugLogger.d(TAG, "commandCompleted");
        // Cancelling first keeps a pending timeout from completing the next command as well.
        cancelTimeout();
        // The next command is taken under the same lock, so a command posted meanwhile on another
        // thread cannot be sent alongside it.
        synchronized (lock) {
            if (processing) {
                processing = false;
            }
            processNextCommand();
        }
    }

    /**
     * 发送指令
     */
    public void postCommand(OnReplyCallback callback, Command command) {
        DebugLogger.d(TAG, "postCommand");
        commandQueue.add(new Object[]{callback, command});
        // Only starts draining when idle; if a command is in flight, the new one waits for the
        // completion path.
        synchronized (lock) {
            if (!processing) {
                processNextCommand();
            }
        }
    }


    /**
     * Schedule Timeout
     *
     * @see #processNextCommand()
     * @see #onCommandCompleted()
     */
    protected void scheduleTimeout() {
        // Clears every pending callback on this handler before arming, so only one timeout is
        // pending at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(timeoutRunnable, timeoutMillis);
    }

    /**
     * Cancel Timeout
     *
     * @see #onCommandCompleted()
     */
    protected void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A timeout counts as completion, so a missing reply never stalls the queue.
     */
    private final class CommandTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            onCommandCompleted();
        }
    }
}
