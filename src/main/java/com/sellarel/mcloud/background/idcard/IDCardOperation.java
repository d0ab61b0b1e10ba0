/*
 * Drives an ID card reader as a ClientWorker. Framing goes to IDCardProtocol, while operate walks
 * a three-step command chain by posting delayed messages instead of returning a next command. Each
 * reply either queues the next command through sendTo 50 ms later or, after 100 ms, reports a
 * result to the service handler. loadclass hands BFactory the configuration that names this class
 * as the worker.
 */
package com.sellarel.mcloud.background.idcard;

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

public class IDCardOperation extends ClientWorker {

	Handler  handler = null;
	private IDCardProtocol protocol = new IDCardProtocol();
	
	/**
	 * With this constructor, the messages posted by operate go straight to h rather than through
	 * the translating handler built by the two-argument constructor.
	 */
	public IDCardOperation(Handler h)
	{
		super(h, null);
		handler = h;
	}

	/**
	 * 工厂创建的读卡器：operate 的消息由本类的 handler 接收，what 2 发出命令 arg1，what 200 作为命令
	 * arg1 的结果 {status: arg2, detail} 交给服务的 handler。
	 */
	public IDCardOperation(final Handler service, DeviceConnection conn)
	{
		super(service, conn);
		// The handler runs on the service's looper, so sendTo and the result reporting happen on
		// that thread, not on the thread that called operate.
		handler = new Handler(service.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					sendTo(msg.arg1, null);
				} else if (msg.what == 200) {
					Message result = service.obtainMessage(200);
					int num = BFactory.getDeviceNum(getDeviceType());
					// The device number fills the high 16 bits and its parent type the low ones;
					// device 2 with parent type 1 gives 0x20001.
					result.arg1 = num << 16 | BFactory.getParentType(num);
					// Messages from operate always carry arg1 3, so the step that ended the chain
					// is told apart only by the status in the map: -6, -5 or 0.
					result.arg2 = msg.arg1;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("status", msg.arg2);
					map.put("detail", ((Reply) msg.obj).detail);
					result.obj = map;
					service.sendMessage(result);
				}
			}
		};
	}
	
	//向BFactory注册本类
 	public static void loadclass()
	{
		DeviceConfig cfg = new DeviceConfig();
		cfg.deviceType = DeviceType.ID_CARD;
		cfg.childType = 100;
		cfg.childTypes = new int[]{100};
		cfg.channelType = ChannelType.BT_2;
		cfg.autoOpen = true;
		cfg.workerClass = IDCardOperation.class;
		BFactory.registerMeasureDevice(cfg);
	}
	
	public void configure(HashMap<String, Object> param)
	{
		
	}
	
	/**
	 * Always returns null, so the chain advances only through the handler. Command 1 answered with
	 * -97 leads to command 2, and command 2 answered with -112 leads to command 3. Any other
	 * status ends the chain with a report, and unknown commands post nothing.
	 */
	public Command2 operate(Reply reply)
	{
		int what = 0;
		int dataType = 0;
		switch(reply.command)
		{
		case 1:
			// 状态符合时, 50ms后发送下一条命令
			if(reply.status == -97)
			{
				Message msgFind = handler.obtainMessage();
				msgFind.what = 2;
				msgFind.arg1 = 2;
				handler.sendMessageDelayed(msgFind, 50);					
				return null;
			}
			what = 200;				
			dataType = -6;
			break;
		case 2:
			if(reply.status == -112)
			{
				Message msgSelect = handler.obtainMessage();
				msgSelect.what = 2;
				msgSelect.arg1 = 3;
				handler.sendMessageDelayed(msgSelect, 50);	
				return null;
			}
			what = 200;				
			dataType = -5;
			break;
		case 3:	
			what = 200;				
			dataType = 0;
			break;
		default:
			return null;
		}
		Message msgTask = handler.obtainMessage();
		msgTask.what = what;
		msgTask.arg1 = 3;
			
		msgTask.arg2 = dataType;
		msgTask.obj = reply;
		
		handler.sendMessageDelayed(msgTask, 100);					
		
		return null;
	}

	/**
	 * pack, unpack, isValid and getExpiration below only forward to the IDCardProtocol held in
	 * protocol.
	 */
	@Override
	public Reply[] unpack(int command, byte[] buffer) {
		return protocol.unpack(command, buffer);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		return operate(reply);
	}

	@Override
	public void onPrevOperatrion(HashMap<String, Object> map) {
		configure(map);
	}

	@Override
	public byte[] pack(Command2 command) {
		return protocol.pack(command);
	}

	@Override
	public boolean isValid(int expected, int executed) {
		return protocol.isValid(expected, executed);
	}

	@Override
	public int getExpiration(int command) {
		return protocol.getTimeout(command);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ID_CARD;
	}
}
