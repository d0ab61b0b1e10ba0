/*
 * Queues commands and sends them one at a time over a Bluetooth connector through one shared
 * instance. addCmd enqueues and calls notifySendCmd, which sends only after setFirstCmdSend and
 * while no command is in flight, writing it 300 ms later if connected. flagCmdProcessed clears the
 * in-flight flag but sends nothing, so the next command waits for another notifySendCmd call.
 * resetState empties the queue and clears both flags.
 */
package com.cyrevo.sdk.unuse;

import android.os.Handler;
import android.util.Log;

import com.cyrevo.sdk.bt.BluetoothConnector;
import com.cyrevo.sdk.cmd.ACmd;

import java.util.LinkedList;
import java.util.Queue;

public class CmdQueue2 {
    private final static String TAG = "CmdQueue";
    private final static CmdQueue2 instance = new CmdQueue2();
    private Queue<ACmd> cmdQueue = new LinkedList<>();

    private BluetoothConnector connector;

    public static CmdQueue2 getInstance() {
        return instance;
    }

    private CmdQueue2() {
    }

    /**
     * 添加指令序列
     *
     * @param cmd 要添加的指令
     */
    public void addCmd(ACmd cmd) {
        cmdQueue.offer(cmd);
        notifySendCmd();
    }

    private Boolean isCmdProcessing = false;
    private boolean isFirstCmdSend = false;

    /**
     * 标记指令已被处理完成
     */
    public void flagCmdProcessed() {
        synchronized (this) {
            isCmdProcessing = false;
        }
    }

    private Handler handler = new Handler();

    public void notifySendCmd() {
        synchronized (this) {
            Log.i(TAG, String.format("notifySendCmd:isFirstCmdSend:%s,isCmdProcessing:%s", isFirstCmdSend, isCmdProcessing));

            // If either gate fails, the command stays queued until a later call.
            if (isFirstCmdSend && !isCmdProcessing) {
                final ACmd cmd = cmdQueue.poll();
                if (cmd != null) {
                    // Set before posting, so calls made during the 300 ms delay cannot send a
                    // second command.
                    isCmdProcessing = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The connector is read when the delayed task runs, not when it is
                            // posted.
                            if (connector.isConnected()) {
                                connector.write(cmd.a2s());
                            }
                        }
                    }, 300);
                }
            }
        }
    }

    public void resetState() {
        isCmdProcessing = false;
        cmdQueue.clear();
        isFirstCmdSend = false;
    }


    public void setConnector(BluetoothConnector connector) {
        this.connector = connector;
    }

    public void setFirstCmdSend() {
        this.isFirstCmdSend = true;
    }
}
