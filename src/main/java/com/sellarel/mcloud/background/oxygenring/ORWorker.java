/*
 * Runs an oxygen ring over BLE as a ClientWorker. pack, unpack, isValid and getExpiration forward
 * to RingProtocol, and every decoded reply becomes a what 200 message on the handler passed in.
 * onNextOperation always returns null, so follow-up commands never come from here, and loadclass
 * registers the configuration naming this class with BFactory.
 */
package com.sellarel.mcloud.background.oxygenring;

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

public class ORWorker extends ClientWorker {
	private Handler  handler = null;
	private RingProtocol protocol = new RingProtocol();
	
	public ORWorker(Handler h, DeviceConnection conn)
	{
		super(h,conn);
		
		// This is the same handler given to the base class, so results reach the service directly,
		// without a translating handler in between.
		handler = h;
	}
	
	//向BFactory注册本类
 	public static void loadclass()
	{
		DeviceConfig cfg = new DeviceConfig();
		cfg.deviceType = DeviceType.OXYGEN_RING;
		cfg.childType = 200;
		cfg.childTypes = new int[]{200};
		cfg.channelType = ChannelType.BLE;
		cfg.autoOpen = true;
		cfg.workerClass = ORWorker.class;
		BFactory.registerMeasureDevice(cfg);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.OXYGEN_RING;
	}

	@Override
	public int getExpiration(int cmd) {
		return protocol.getTimeout(cmd);
	}

	@Override
	public boolean isValid(int cmdSend, int cmdRecv) {
		return protocol.matches(cmdSend, cmdRecv);
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.encode(command);
	}

	@Override
	public Reply[] unpack(int lastCmd, byte[] rawData) {
		return protocol.decode(lastCmd, rawData);
	}

	@Override
	public void onPrevOperatrion(HashMap param) {
		
	}

	@Override
	public Command2 onNextOperation(Reply reply) {		
		
		final int cmd = reply.command;
		
		Message msgTask = handler.obtainMessage();

		msgTask.what = 200;
		// The device number goes in the high 16 bits and its parent type in the low bits; device 3
		// with parent type 2 gives 0x30002.
		msgTask.arg1 = (BFactory.getDeviceNum(getDeviceType()) << 16)
					| BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));

		msgTask.arg2 = reply.command;
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("status", reply.status);
		// RingProtocol.decode already turned the detail into text with getBytes. new String uses
		// the same default charset, so the text round-trips, and a null detail stays null in the
		// map.
		value.put("detail", (reply.detail == null ? null : new String(reply.detail)) );
		msgTask.obj = value;
		handler.sendMessageDelayed(msgTask, 100);

		return null;
	}

}
