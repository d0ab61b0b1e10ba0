package com.cyrevo.sdk;

import android.os.Handler;
import android.util.Log;

import com.cyrevo.sdk.bt.BluetoothConnector;
import com.cyrevo.sdk.cmd.ACmd;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Process-wide singleton that sends outgoing commands one at a time. addCmd queues a command and
 * starts a Handler loop that writes each command's bytes to the connector, spacing the writes
 * CMD_INTERVAL (300 ms) apart. isCmdSending keeps only one loop scheduled, and resetState empties
 * the queue and cancels the pending run.
 */
public class CmdQueue {
    private static final String TAG = "CmdQueue";
    private static final int CMD_INTERVAL = 300;
    private static final CmdQueue instance = new CmdQueue();
    private Queue<ACmd> cmdQueue = new LinkedList<>();
    /**
     * Bound to the Looper of the thread that first loads this class, so that thread must have one.
     */
    private Handler handler = new Handler();
    private BluetoothConnector connector;
    private boolean isCmdSending = false;
    private Runnable cmdSendRunnable = new Runnable() {
        @Override
        public void run() {
            ACmd cmd = cmdQueue.poll();
            if (cmd != null) {
                Log.i(TAG, String.format("Process Cmd:%s", cmd.getTAG()));
                if (connector.isConnected()) {
                    // A command polled while the link is down is dropped, not requeued.
                    connector.write(cmd.a2s());
                }
                if (cmdQueue.peek() != null) {
                    Log.i(TAG, String.format("Process next Cmd:%s", cmdQueue.peek().getTAG()));
                    // Example: three commands added together are written at about 300, 600 and 900
                    // ms.
                    handler.postDelayed(cmdSendRunnable, CMD_INTERVAL);
                } else {
                    isCmdSending = false;
                }
            } else {
                isCmdSending = false;
            }
        }
    };

    private CmdQueue() {
    }

    public static CmdQueue getInstance() {
        return instance;
    }

    public void addCmd(ACmd cmd) {
        cmdQueue.offer(cmd);
        Log.i(TAG, String.format("addCmd:%s", cmd.getTAG()));
        notifySendCmd();
    }

    public void notifySendCmd() {
        if (!isCmdSending) {
            isCmdSending = true;
            handler.postDelayed(cmdSendRunnable, CMD_INTERVAL);
        }
    }

    public void resetState() {
        cmdQueue.clear();
        isCmdSending = false;
        handler.removeCallbacks(cmdSendRunnable);
    }

    /**
     * Must be set before the first queued command runs, since the runnable dereferences connector.
     */
    public void setConnector(final BluetoothConnector connector) {
        this.connector = connector;
    }
}
