/*
 * Adapts the body fat scale, registered as a BLE device with child types 9 and 14, to
 * ClientWorker. It hands framing, matching and timeouts to a BodyFatProtocol. unpack watches
 * real-time weight frames to arm or cancel a 9 s timeout, and onNextOperation forwards a reply to
 * the handler as a message.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.util.HashMap;

/**
 * 体脂控制器
 * 
 */
public class BFWorker extends ClientWorker {

	private Handler handler = null;

	private BodyFatProtocol protocol = new BodyFatProtocol();

	public BFWorker(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	public static void loadclass() {
		DeviceConfig device = new DeviceConfig();
		device.deviceType = DeviceType.BODAY_FAT;
		device.childType = 9;
		device.childTypes = new int[] { 9, 14 };
		device.channelType = BFactory.ChannelType.BLE;
		device.autoOpen = true;
		device.workerClass = BFWorker.class;
		BFactory.registerMeasureDevice(device);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BODAY_FAT;
	};

	@Override
	public boolean isValid(int what, int arg1) {
		return protocol.isSameValue(what, arg1);
	}

	@Override
	public byte[] pack(Command2 next) {
		return protocol.buildCommand(next);
	}

	@Override
	public int getExpiration(int timeout) {

		// Timeout code 2 gives 10000 ms; any other code gives 3000 ms.
		return protocol.getTimeoutMillis(timeout);
	}

	Handler workHandler = new MeasureTimeoutHandler(this);


	@Override
	public Reply[] unpack(int what, byte[] raw) {

		Reply[] replies = protocol.parseReplies(what, raw);
		for (Reply reply : replies) {
			if (reply.command == 3) {
				// an empty real-time frame arms the timeout, data cancels it
				if (reply.detail.length == 0) {
					// Every empty frame queues another message 0, due in 9 s; a non-empty frame
					// removes all of them at once.
					workHandler.sendEmptyMessageDelayed(0, 9000L);
				} else {
					workHandler.removeMessages(0);
				}
			}
		}

		return replies;
	}

	@Override
	public Command2 onNextOperation(Reply current) {
		int wtype = current.command;
		Message msg = handler.obtainMessage();
		msg.what = 200;
		// The parent type goes in the low half and the device number in the upper half, so parent
		// type 2 and device number 9 give 0x00090002.
		msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;
		msg.arg2 = current.command;
		HashMap map = new HashMap();
		map.put("status", current.status);
		// The protocol stores text as bytes, so the detail is turned back into a String with the
		// platform default charset.
		map.put("detail", current.detail == null ? null : new String(
				current.detail));
		msg.obj = map;
		// The message is posted 100 ms late, and null is returned instead of a Command2.
		handler.sendMessageDelayed(msg, 100L);
		return null;
	}

	@Override
	public void onPrevOperatrion(HashMap entry) {

	}



}
