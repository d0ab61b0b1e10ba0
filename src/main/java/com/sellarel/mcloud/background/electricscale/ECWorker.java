/*
 * Plugs the electronic scale into the ClientWorker framework. Packing, unpacking, timeouts and
 * reply matching go to one ECProtocol instance, and each parsed reply is posted to the UI Handler.
 * loadclass registers a BLE configuration for child type 14 with BFactory, naming this class as
 * the worker.
 */
package com.sellarel.mcloud.background.electricscale;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.util.HashMap;

public class ECWorker extends ClientWorker {
	/**
	 * Kept here because onNextOperation posts its result messages to this handler.
	 */
	private Handler handler=null;
	private ECProtocol protocol;
	
	public ECWorker ( Handler handler,DeviceConnection connection ){
		super(handler, connection);
		protocol = new ECProtocol();
		this.handler=handler;
	}

	/**
	 * Sets autoOpen and registers the config with BFactory.
	 */
	public static void loadclass(){
		DeviceConfig config= new DeviceConfig();

		config.deviceType=DeviceType.ELECTRONIC_SCALE;
		config.childType = 14;
		config.childTypes = new int[]{14};
		config.channelType = BFactory.ChannelType.BLE;
		config.autoOpen = true;
		config.workerClass = ECWorker.class;

		BFactory.registerMeasureDevice(config);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ELECTRONIC_SCALE;
	}

	@Override
	public int getExpiration(int command) {
		return this.protocol.getTimeout(command);
	}

	@Override
	public byte[] pack(Command2 command) {
		return this.protocol.buildCommand(command);
	}

	@Override
	public Reply[] unpack(int oldcommand, byte[] content) {
		return this.protocol.parseReply(oldcommand, content);
	}

	@Override
	public void onPrevOperatrion(HashMap cdata)//在发送之前，根据历史命令（上一条命令）的参数，设置下一条命令的参数
	{

	}

	@Override
	public Command2 onNextOperation(Reply result)//在结果回来之后，根据本条命令返回下一步即将发送的命令
	{
		// Posts a what=200 message after 100 ms. Its arg1 packs the device number into the upper
		// 16 bits and the parent type into the lower 16, so device 3 with parent type 2 gives
		// 0x00030002. Detail bytes are decoded with the default charset. The method returns null,
		// so no next command is supplied.
		Message msg  = handler.obtainMessage();
		msg.what     = 200;
		msg.arg1     = (BFactory.getDeviceNum(getDeviceType()) << 16)|BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
		msg.arg2     = result.command;
		HashMap cdata= new HashMap();
		cdata.put("status", result.status);
		cdata.put("detail", result.detail == null ? null : new String(result.detail));
		msg.obj      = cdata;
		handler.sendMessageDelayed(msg, 100);
		return null;
	}

	@Override
	public boolean isValid(int oldCommand, int newCommand) {
		// A reply counts only when its command equals the command that was sent.
		return this.protocol.matches(oldCommand, newCommand);
	}
}
