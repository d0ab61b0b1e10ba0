/*
 * Registers the second blood-oxygen device as a BLE device and runs it through the ClientWorker
 * cycle. Frame packing, reply unpacking, reply matching and timeouts all go to
 * BloodOxygenTwoProtocol, which adds nothing to BOAllProtocol. Each reply that reaches
 * onNextOperation is posted to the Handler given at construction as a what=200 message carrying
 * its command, status and detail text. The same Handler is passed to the superclass and also kept
 * in a field for that posting.
 */
package com.sellarel.mcloud.background.bloodoxygentwo;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BFactory.ChannelType;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.util.HashMap;

public class BOTWOWorker extends ClientWorker {

	/**
	 * 管理handler执行连同消息队列
	 */
	private Handler handler = null;
	private BloodOxygenTwoProtocol protocol = new BloodOxygenTwoProtocol();

	public BOTWOWorker(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	/**
	 * 数据初始化
	 */
	public static void loadclass() {
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.BLOOD_OXYGEN_TWO;
		// 0x15 is both the default child type and the only entry in childTypes, so this config
		// accepts no other child type.
		config.childType = 0x15;
		config.childTypes = new int[] { 0x15 };
		config.channelType = ChannelType.BLE;
		config.autoOpen = true;
		config.workerClass = BOTWOWorker.class;

		// Nothing is registered for BLOOD_OXYGEN_TWO until this static method runs; the config
		// hands BFactory the worker class to pair with the device type.
		BFactory.registerMeasureDevice(config);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_OXYGEN_TWO;
	}

	@Override
	public boolean isValid(int sent_command, int received_command) {
		return protocol.isValid(sent_command, received_command);
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.pack(command);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		Command2 res = null;
		int command = reply.command;
		switch (command) {
		case 2:
			int status = reply.status;
			break;
		}
		// Every reply is posted the same way, whatever its command; the case-2 branch above has no
		// effect on the message.
		Message msg = handler.obtainMessage();
		msg.what = 200;
		// arg1 packs the device number into the high 16 bits and its parent type into the low
		// bits, e.g. number 3 and parent type 5 give (3 << 16) | 5 = 196613; the parent type stays
		// separate only while it is below 65536.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// Detail bytes are turned back into text with the platform default charset, matching the
		// getBytes calls the protocols use to build them; a null detail is stored as null.
		map.put("detail", (reply.detail == null ? null : new String(reply.detail)));
		msg.obj = map;
		// The message is delivered after 100 ms, and null is returned to the caller without a
		// follow-up command.
		handler.sendMessageDelayed(msg, 100);
		return res;
	}

	@Override
	public void onPrevOperatrion(HashMap<String, Object> returns) {
	}

	@Override
	public int getExpiration(int last_command) {
		return protocol.getExpiration(last_command);
	}

	@Override
	public Reply[] unpack(int command, byte[] buf) {
		return protocol.unpack(command, buf);
	}

}
