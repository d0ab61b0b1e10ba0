/*
 * Registers the blood-pressure device on the BT_2 channel and runs it through ClientWorker. A
 * BloodPressureProtocol owned by each worker does the frame building, decoding, reply matching and
 * timeouts. Every decoded reply is posted to the Handler as a what=200 message holding a status
 * and a detail string. onNextOperation returns null for every reply, and onPrevOperatrion does
 * nothing.
 */
package com.sellarel.mcloud.background.bloodpressure;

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

public class BPWorker extends ClientWorker {

	/**
	 * 管理handler执行连同消息队列
	 */
	private Handler handler = null;
	private BloodPressureProtocol protocol = new BloodPressureProtocol();

	public BPWorker(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	/**
	 * 数据初始化
	 */
	public static void loadclass() {
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.BLOOD_PRESSURE;
		config.childType = 0x01;
		config.childTypes = new int[] { 0x01 };
		config.channelType = ChannelType.BT_2;
		config.autoOpen = true;
		config.workerClass = BPWorker.class;

		BFactory.registerMeasureDevice(config);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE;
	}

	@Override
	public boolean isValid(int sent_command, int received_command) {
		// A sent command 2 also accepts a reply whose command decodeReplies has renumbered to 5.
		return protocol.matchesCommand(sent_command, received_command);
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.buildCommand(command);
	}

	@Override
	public Reply[] unpack(int command, byte[] buf) {
		return protocol.decodeReplies(command, buf);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		Command2 res = null;
		int command = reply.command;
		Message msg = handler.obtainMessage();
		msg.what = 200;
		// Same packing as the other workers: device number in the high 16 bits, parent type in the
		// low bits.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// Detail has already been turned into decimal or message text by the protocol, so it is
		// decoded as a string here.
		map.put("detail", (reply.detail == null ? null : new String(reply.detail)));
		msg.obj = map;
		handler.sendMessageDelayed(msg, 100);
		return res;
	}

	@Override
	public void onPrevOperatrion(HashMap<String, Object> returns) {
	}

	@Override
	public int getExpiration(int last_command) {
		return protocol.getTimeout(last_command);
	}

}
