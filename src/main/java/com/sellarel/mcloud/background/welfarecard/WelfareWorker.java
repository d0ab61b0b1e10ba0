/*
 * Drives a welfare card reader as a chain of commands and reports results to a Handler as delayed
 * messages. sendTo lets commands through according to the started2 flag, and pack, unpack,
 * getExpiration and isValid delegate to WelfareProtocol. Each parsed Reply comes back through
 * onNextOperation, which advances runState from 102 through 107 and returns the next Command2.
 * Replies to 104, 105 and 107 store the password, name and id. After 107 the three are joined into
 * one message, and the chain restarts at 101 while started2 stays true. sendTo(3) and uninit clear
 * started2.
 */
package com.sellarel.mcloud.background.welfarecard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelfareWorker extends ClientWorker {

    private WelfareProtocol protocol;
    /**
     * True from sendTo(2) until sendTo(3) or uninit. While it is true, successful replies feed the
     * runState chain and failures restart the chain at 101.
     */
    private boolean started2;
    private Handler handler;
    /**
     * Step of the read chain: 0 before any chain, 101 when looping, and 102 to 107 while that
     * step's reply is awaited. A reply whose command does not match the current step leaves
     * runState unchanged and yields no next command.
     */
    private int runState;
    /**
     * Static, so shared by all instances. It fills the upper 16 bits of every message's arg1 and
     * equals the childType that loadclass registers.
     */
    private static int deviceId = 101;

    /**
     * Filled from the detail of replies 107, 104 and 105 respectively. All three are cleared
     * whenever a chain starts at 102, so one report never mixes values from two reads.
     */
    private byte[] cardId;
    private byte[] cardPassword;
    private byte[] cardName;

    public WelfareWorker(Handler h, DeviceConnection dc) {
        super(h, dc);
        handler = null;
        protocol = new WelfareProtocol();
        started2 = false;
        runState = 0;
        cardId = null;
        cardPassword = null;
        cardName = null;
        handler = h;
    }

    /**
     * Returns 1 if any card field is missing, 2 if the id or password is not only ASCII letters
     * and digits, and 0 otherwise. Bytes are decoded with the platform default charset. An empty
     * field counts as alphanumeric.
     */
    private int getStateCode(){
        int result = 0;
        if (cardId == null || cardPassword == null || cardName == null)
            result = 1;
        else if (!isAlphanumeric(new String(cardId)) || !isAlphanumeric(new String(cardPassword)))
            result  = 2;
        return result ;
    }

    private void notifyResult(int cmd, int status, byte[] detail) {
        Message msg = handler.obtainMessage();
        msg.what = 200;
        // deviceId 101 shifted left by 16 gives 6619136, which is ORed with the parent type that
        // BFactory returns.
        msg.arg1 = BFactory.getParentType(deviceId) | deviceId << 16;
		msg.arg2 = cmd;
        HashMap m = new HashMap();
		m.put("status", status);
		m.put("detail", detail);
        msg.obj = m;
        // The map carries status as an Integer and detail as the raw bytes, which may be null;
        // delivery is delayed by 100 ms.
        handler.sendMessageDelayed(msg, 100L);
    }

	/**
	 * matches() requires the whole string to fit the character class, and the * quantifier lets an
	 * empty string pass.
	 */
	private boolean isAlphanumeric(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches())
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the bytes of "id;psw;name", with empty text for any null field; e.g. id "123",
	 * password "ab" and no name give "123;ab;". The name is decoded as GB2312 and left out if that
	 * charset is unavailable. The joined string is encoded with the platform default charset.
	 */
	private byte[] stopThreads() {
		byte[] data = null;
		StringBuffer buffer = new StringBuffer();
		String id = (cardId == null ? "" : new String(cardId));
		String psw = (cardPassword == null ? "" : new String(cardPassword));
		String name = "";

		buffer.append(id);
		buffer.append(";");
		buffer.append(psw);
		buffer.append(";");
		try {
			name = (cardName == null ? "" : new String(cardName, "GB2312"));
			buffer.append(name);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buffer.append("");
		}

		data = buffer.toString().getBytes();

		return data;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.WELFARE_CARD;
	}

	@Override
	public byte[] pack(Command2 cmd) {
		return protocol.pack(cmd);
	}

	@Override
	public Reply[] unpack(int cmd, byte[] bytes) {
		return protocol.unpack(cmd, bytes);
	}

	@Override
	public int getExpiration(int command) {
		return protocol.getTimeout(command);
	}

	@Override
	public boolean isValid(int cmd, int sid) {
		return protocol.isValid(cmd, sid);
	}

	@Override
	public void onPrevOperatrion(HashMap args) {
	}

	/**
	 * Called with each parsed Reply; returns the next Command2 to send, or null to send nothing. A
	 * command of -1 is only forwarded, and any status other than 0 is treated as a failed read. A
	 * successful reply advances the chain while started2 holds and the reply is not for command 3;
	 * otherwise it is forwarded and runState resets to 0.
	 */
	@Override
	public Command2 onNextOperation(Reply reply) {

        Command2 currentCmd = null;
        Log.v("ClientWoker", "recv wel_cmd = " + reply.command + ", status = "+reply.status+", state="+started2+"runstate=" +runState);
		if (reply.command == -1) {
            notifyResult(reply.command,reply.status,reply.detail);
        } else if (reply.status == 0) { // reply not failed.
            // The reply to command 3, and any reply received after started2 is cleared, skip the
            // chain and go straight to the handler.
            if (started2 && reply.command != 3) {
                switch (runState) {
					// From state 0, only the reply to start command 2 begins a chain. This case
					// and the 101 case both clear the card fields and wait 600 ms before asking
					// for 102.
					case 0:
						if (reply.command != 2)
							break;
							runState = 102;
							currentCmd = new Command2(102, null);
							cardId = null;
							cardPassword = null;
							cardName = null;
							try {
								Thread.sleep(600);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
                    case 101:
                        if (reply.command != 101)
                            break;
                        runState = 102;
                        currentCmd = new Command2(102, null);
                        cardId = null;
                        cardPassword = null;
                        cardName = null;
                        try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        break;
	
                        case 102:
                            if (reply.command != 102)
                                break;
                            runState = 103;
                            currentCmd = new Command2(103, null);
                            break;
	
                            case 103:
                                if (reply.command != 103)
                                    break;
                                runState = 104;
                                currentCmd = new Command2(104, null);
                                break;
	
                                // Reply 104 supplies the password and reply 105 the name; each is
                                // sent to the handler at once as well as being stored.
                                case 104:
                                    if (reply.command != 104)
                                        break;
                                    runState = 105;
                                    currentCmd = new Command2(105, null);
                                    cardPassword = reply.detail;
                    				notifyResult(reply.command, reply.status, reply.detail);
                                    break;
	
                                    case 105:
                                        if (reply.command != 105)
                                            break;
                                        runState = 106;
                                        currentCmd = new Command2(106, null);
                                        cardName = reply.detail;
                        				notifyResult(reply.command,reply.status,reply.detail);
                                        break;
	
                                        case 106:
                                            if (reply.command != 106)
                                                break;
                                            runState = 107;
                                            currentCmd = new Command2(107, null);
                                            break;
	
                                            case 107:
                                                if (reply.command != 107)
                                                    break;
                                                cardId = reply.detail;
                                                // Reports the whole read as command 2, with
                                                // getStateCode as the status and the joined
                                                // id;password;name bytes as the detail.
                                                notifyResult(2,getStateCode(), stopThreads());
                                                runState = 101;
                                                try {
													Thread.sleep(1200);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
                            					// started2 is read after the 1.2 s pause. If it has
                            					// been cleared, no further command is returned and
                            					// runState stays 101.
                            					currentCmd = (started2 ? (new Command2(101, null)) : null);
                                                break;

                        					default:
                        						break;
                }
            } else {
                notifyResult(reply.command, reply.status, reply.detail);
                runState = 0;
            }
        } else {
            // A failed reply is reported as command 2 with its status and the text "read failed".
            // While started2 holds, the worker waits 600 ms and restarts the chain at 101;
            // otherwise it returns null and leaves runState as it was.
            Log.v("ClientWoker", "onNextOperation failed cmd =  "+ reply.command);
            if(started2){
                try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            currentCmd = (started2 ? (new Command2(101, null)) : null);
            if(currentCmd != null)
            runState = 101;
            notifyResult(2,reply.status, "read failed".getBytes());
        }
        return currentCmd;
	}

	/**
	 * While stopped, command 3 returns -1 and command 2 sets started2 and is sent. While started,
	 * command 3 clears started2 and is sent, and every other command returns -1. Other commands
	 * sent while stopped pass to ClientWorker.sendTo unchanged.
	 */
	@Override
	public int sendTo(int cmd, HashMap argv) {
        Log.v("ClientWoker", "send wel_cmd = " + cmd + ", state = "+runState);
        if (!started2) {
            if (cmd == 2)
                started2 = true;
            else if (cmd == 3)
                return -1;
        } else if (cmd == 3) {
            started2 = false;
        } else {
            return -1;
        }
                return super.sendTo(cmd, argv);
	}

	/**
	 * Clears the loop state before the base class tears down, so a later start begins from state
	 * 0.
	 */
	@Override
	public int uninit() {
        started2 = false;
        runState = 0;
        return super.uninit();
	}

    /**
     * Registers this worker class with BFactory for the WELFARE_CARD device type: child type 101,
     * a BT_2 channel, and autoOpen set.
     */
    public static void loadclass() {
        DeviceConfig info = new DeviceConfig();
        info.deviceType = DeviceType.WELFARE_CARD;
        info.childType = 101;
        info.childTypes = (new int[] { 101 });
        info.channelType = BFactory.ChannelType.BT_2;
        info.autoOpen = true;
        info.workerClass = WelfareWorker.class;
        BFactory.registerMeasureDevice(info);
    }
}
