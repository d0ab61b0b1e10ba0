/*
 * Registers the blood-pressure-all device on BLE and runs it through ClientWorker.
 * BloodPressureAllProtocol builds frames, decodes and matches replies, and sets timeouts. Each
 * reply is posted to the Handler as a what=200 message with its command, status and detail text,
 * and onNextOperation always returns null.
 */
package com.sellarel.mcloud.background.bloodpressureall;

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

public class BPALLWorker extends ClientWorker {

	/**
	 * 管理handler执行连同消息队列
	 */
	private Handler handler = null;
	private BloodPressureAllProtocol protocol = new BloodPressureAllProtocol();
	private boolean enabled = true;

	public BPALLWorker(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	/**
	 * 数据初始化
	 */
	public static void loadclass() {
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.BLOOD_PRESSURE_ALL;
		config.childType = 13;
		// The config accepts child types 1, 11, 12 and 13, with 13 as the default child type.
		config.childTypes = new int[] { 1, 11, 12, 13 };
		config.channelType = ChannelType.BLE;
		config.autoOpen = true;
		config.workerClass = BPALLWorker.class;

		BFactory.registerMeasureDevice(config);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE_ALL;
	}

	@Override
	public boolean isValid(int sent_command, int received_command) {
		return protocol.matchesCommand(sent_command, received_command);
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.buildCommand(command);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		Command2 res = null;
		int command = reply.command;
		Message msg = handler.obtainMessage();
		msg.what = 200;
		// arg1 carries the device number in its high 16 bits and the parent type in its low bits,
		// e.g. 2 and 1 give 131073.
		msg.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16) | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2 = reply.command;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		// A null detail stays null; any other detail is read back as text with the default
		// charset.
		map.put("detail", (reply.detail == null ? null : new String(reply.detail)));
		msg.obj = map;
		// The result is posted 100 ms later.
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

	@Override
	public Reply[] unpack(int command, byte[] buf) {
		return protocol.decodeReplies(command, buf);
	}

}
