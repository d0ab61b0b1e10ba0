/*
 * Drives a fixed sequence of requests to the device and reports results to an Android Handler.
 * sendTo gates requests on the running flag: command 2 starts reading and command 3 stops it.
 * onNextOperation receives each parsed Reply and steps runState through commands 102 to 107,
 * storing three reply payloads. It then posts them joined as one result under command 2 and, while
 * running, restarts with 101 so reads repeat. pack, unpack, getExpiration and isValid delegate to
 * WelfareProtocol.
 */
package com.sellarel.mcloud.background.welfarecardD;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.DeviceConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class WelfareWorkerD extends ClientWorker {

    /**
     * Child type placed in result messages; it matches the childType registered in loadclass.
     */
    private static int deviceCode = 104;
    private Handler handler;
    private WelfareProtocol protocol;
    /**
     * Set by sendTo on command 2 and cleared by command 3 or by uninit; onNextOperation checks it
     * before each next step.
     */
    private boolean running;
    /**
     * Reply that onNextOperation expects next: 0 after a start, 101 after a restart, otherwise the
     * code of the last command sent.
     */
    private int runState;
    /**
     * Filled from the replies to 107, 104 and 105 respectively, and cleared when a new sequence
     * starts.
     */
    private byte[] account;
    private byte[] password;
    private byte[] userName;

    public WelfareWorkerD(Handler handler, DeviceConnection conn) {
        super(handler, conn);
        this.handler = null;
        this.protocol = new WelfareProtocol();
        this.running = false;
        this.runState = 0;
        this.account = null;
        this.password = null;
        this.userName = null;
        this.handler = handler;
    }

    /**
     * Status of the combined result: 1 if any payload is missing, 2 if account or password,
     * decoded with the default charset, holds anything but ASCII letters and digits, and 0
     * otherwise. An empty payload counts as alphanumeric.
     */
    private int startIo() {
        if (this.account == null || this.password == null || this.userName == null) {
            return 1;
        }
        if (!isAlphanumeric(new String(this.account)) || !isAlphanumeric(new String(this.password))) {
            return 2;
        }
        return 0;
    }

    /**
     * Posts what=200 after 100 ms. arg1 holds deviceCode in the upper 16 bits (104 << 16 =
     * 6815744), ORed with the parent type; arg2 holds the command; obj is a map with status and
     * detail.
     */
    private void sendResult(int cmd, int status, byte[] content) {
        Message populateMsg = this.handler.obtainMessage();
        populateMsg.what = 200;
        populateMsg.arg1 = BFactory.getParentType(deviceCode) | (deviceCode << 16);
        populateMsg.arg2 = cmd;
        HashMap hashMap = new HashMap();
        hashMap.put("status", Integer.valueOf(status));
        hashMap.put("detail", content);
        populateMsg.obj = hashMap;
        this.handler.sendMessageDelayed(populateMsg, 100);
    }

    private boolean isAlphanumeric(String content) {
        return Pattern.compile("[a-zA-Z0-9]*").matcher(content).matches();
    }

    // Joins account, password and the GB2312-encoded name, separated by ';'.
    private byte[] stopThreads() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.account == null ? "" : new String(this.account));
        stringBuffer.append(";");
        stringBuffer.append(this.password == null ? "" : new String(this.password));
        stringBuffer.append(";");
        try {
            stringBuffer.append(this.userName == null ? "" : new String(this.userName, "GB2312"));
        } catch (UnsupportedEncodingException e) {
            // If GB2312 is unavailable, the name part stays empty.
            e.printStackTrace();
            stringBuffer.append("");
        }
        // Account and password are decoded, and the whole string is re-encoded, with the default
        // charset; account ab, password 12 and no name give ab;12;.
        return stringBuffer.toString().getBytes();
    }

    /**
     * Registers this worker with BFactory as child type 104 of WELFARE_CARD2, on a BT_2 channel,
     * with autoOpen set.
     */
    public static void loadclass() {
        DeviceConfig config = new DeviceConfig();
        config.deviceType = DeviceType.WELFARE_CARD2;
        config.childType = 104;
        config.childTypes = new int[]{104};
        config.channelType = BFactory.ChannelType.BT_2;
        config.autoOpen = true;
        config.workerClass = WelfareWorkerD.class;
        BFactory.registerMeasureDevice(config);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.WELFARE_CARD2;
    }

    @Override
    public int getExpiration(int cmd) {
        return this.protocol.getExpiration(cmd);
    }

    @Override
    public boolean isValid(int request, int response) {
        return this.protocol.isValid(request, response);
    }

    /**
     * Returns the next command to send, or null to end the exchange.
     */
    @Override
    public Command2 onNextOperation(Reply reply) {
        Command2 cmd = null;
        Log.v("ClientWoker", "recv wel_cmd = " + reply.command + ", status = " + reply.status + ", state=" + this.running + "runstate=" + this.runState);
        // Command -1 is forwarded as-is, and nothing further is sent.
        if (reply.command == -1) {
            sendResult(reply.command, reply.status, reply.detail);
        } else if (reply.status == 0) {
            // After a stop (command 3, or running cleared) the reply is forwarded and runState
            // goes back to 0, so the next start waits for the reply to command 2.
            if (!this.running || reply.command == 3) {
                sendResult(reply.command, reply.status, reply.detail);
                this.runState = 0;
                return null;
            }
            // Each state accepts only the reply to the command it last sent; any other command
            // breaks out with cmd null and ends the exchange.
            switch (this.runState) {
                case 0:
                    if (reply.command != 2) {
                        break;
                    }
                    // A new sequence clears earlier payloads, so startIo can detect missing
                    // fields.
                    cmd = new Command2(102, null);
                    this.account = null;
                    this.password = null;
                    this.userName = null;
                    this.runState = 102;
                    try {
                        // Blocks the calling thread for 600 ms before command 102 is returned.
                        Thread.sleep(600);
                        break;
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        break;
                    }
                case 101:
                    if (reply.command != 101) {
                        break;
                    }
                    cmd = new Command2(102, null);
                    this.account = null;
                    this.password = null;
                    this.userName = null;
                    this.runState = 102;
                    try {
                        Thread.sleep(600);
                        break;
                    } catch (InterruptedException e22) {
                        e22.printStackTrace();
                        break;
                    }
                case 102:
                    if (reply.command != 102) {
                        break;
                    }
                    cmd = new Command2(103, null);
                    this.runState = 103;
                    break;
                case 103:
                    if (reply.command != 103) {
                        break;
                    }
                    cmd = new Command2(104, null);
                    this.runState = 104;
                    break;
                case 104:
                    if (reply.command != 104) {
                        break;
                    }
                    cmd = new Command2(105, null);
                    this.runState = 105;
                    // The 104 payload is kept in password and also posted on its own.
                    this.password = reply.detail;
                    sendResult(reply.command, reply.status, reply.detail);
                    break;
                case 105:
                    if (reply.command != 105) {
                        break;
                    }
                    cmd = new Command2(106, null);
                    this.runState = 106;
                    this.userName = reply.detail;
                    sendResult(reply.command, reply.status, reply.detail);
                    break;
                case 106:
                    if (reply.command != 106) {
                        break;
                    }
                    cmd = new Command2(107, null);
                    this.runState = 107;
                    break;
                case 107:
                    if (reply.command != 107) {
                        break;
                    }
                    // Last step: the 107 payload completes the set, and the joined bytes are
                    // posted under command 2 with startIo's status.
                    this.account = reply.detail;
                    sendResult(2, startIo(), stopThreads());
                    // Back to 101, so after a 1200 ms pause a running worker restarts with the
                    // wakeup frame and reads again; if it was stopped in the meantime, null ends
                    // the exchange.
                    this.runState = 101;
                    try {
                        Thread.sleep(1200);
                    } catch (InterruptedException e222) {
                        e222.printStackTrace();
                    }
                    if (this.running) {
                        cmd = new Command2(101, null);
                        break;
                    }
                    return null;
            }
        } else {
            // Any nonzero status is a failure: a running worker waits 600 ms and restarts at 101,
            // and a read failed message is posted under command 2 in either case.
            Log.v("ClientWoker", "onNextOperation failed cmd =  " + reply.command);
            if (this.running) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
            }
            if (this.running) {
                cmd = new Command2(101, null);
                this.runState = 101;
            }
            sendResult(2, reply.status, "read failed".getBytes());
        }
        return cmd;
    }

    @Override
    public void onPrevOperatrion(HashMap context) {
    }

    @Override
    public byte[] pack(Command2 cmd) {
        return this.protocol.pack(cmd);
    }

    /**
     * When idle, 2 sets running and is sent, 3 is refused with -1, and other codes such as 6 pass
     * through. While running, only 3 is sent, and it clears running so onNextOperation stops at
     * the next reply.
     */
    @Override
    public int sendTo(int cmd, HashMap context) {
        Log.v("ClientWoker", "send wel_cmd = " + cmd + ", state = " + this.runState);
        if (!this.running) {
            switch (cmd) {
                case 2:
                    this.running = true;
                    break;
                case 3:
                    return -1;
                case 6:
                    break;
                default:
                    break;
            }
        } else if (!this.running) {
            return -1;
        } else {
            if (cmd != 3) {
                return -1;
            }
            this.running = false;
        }
        return super.sendTo(cmd, context);
    }

    /**
     * Resets the sequence state, so a later start begins again at state 0.
     */
    @Override
    public int uninit() {
        this.running = false;
        this.runState = 0;
        return super.uninit();
    }

    @Override
    public Reply[] unpack(int request, byte[] response) {
        return this.protocol.unpack(request, response);
    }
}
