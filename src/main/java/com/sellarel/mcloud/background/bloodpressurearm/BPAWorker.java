/*
 * Plugs the arm blood-pressure protocol into the ClientWorker framework. pack, unpack, isValid and
 * getExpiration delegate to a BPAProtocol instance. onNextOperation forwards each decoded reply to
 * the Handler as a message, and loadclass registers this worker's DeviceConfig with BFactory.
 */
package com.sellarel.mcloud.background.bloodpressurearm;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BFactory.ChannelType;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.DeviceConfig;

import java.util.HashMap;

public class BPAWorker extends ClientWorker {

	private Handler handler = null;
	private BPAProtocol protocol = new BPAProtocol();

	public BPAWorker(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	/**
	 * Describes the device as child type 12 over BLE with auto-open, and records this class as its
	 * worker.
	 */
	public static void loadclass() {
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.BLOOD_PRESSURE_ARM;
		config.childType = 12;
		config.childTypes = new int[] { 12 };
		config.channelType = ChannelType.BLE;
		config.autoOpen = true;
		config.workerClass = BPAWorker.class;
		BFactory.registerMeasureDevice(config);
	}

	@Override
	public boolean isValid(int command, int reply_command) {
		return protocol.isAcceptableReply(command, reply_command);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		int finish_cmd = reply.command;
		Message msg = handler.obtainMessage();
		msg.what = 200;
		// arg1 puts the device number in the high 16 bits and its parent type in the low bits,
		// e.g. number 3 and parent type 2 give 0x30002.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16)
				| BFactory.getParentType(BFactory
						.getDeviceNum(getDeviceType()));
		/* 远端什么回应，本端就给应答什么 */
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// The detail is rebuilt as a String with the platform default charset, the same one the
		// protocol's getBytes calls used.
		map.put("detail",
				reply.detail == null ? null : new String(reply.detail));
		msg.obj = map;
		// The message is posted 100 ms later with what 200; returning null produces no follow-up
		// command here.
		handler.sendMessageDelayed(msg, 100);
		return null;
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.encodeCommand(command);
	}

	@Override
	public Reply[] unpack(int command, byte[] buffer) {
		return protocol.decodeReplies(command, buffer);
	}

	@Override
	public void onPrevOperatrion(HashMap note) {
	}

	@Override
	public int getExpiration(int cmd) {
		return protocol.getTimeoutMillis(cmd);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE_ARM;
	}

}
