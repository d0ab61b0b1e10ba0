/*
 * Runs a HOLTER2 device over BLE, passing frame handling to EcgProtocol and driving a multi-step
 * data relay. onPrevOperatrion receives a map that sets relayStep and the deadlines: 1 data list,
 * 2 VRG results, 4 per-second heart rate, 5 ECG slices. Each reply then reaches onNextOperation,
 * which posts it to the handler as message 200. Depending on relayStep, it then checks the parsed
 * payload and either returns the next command or posts a message 300 and returns null. Step 2 can
 * move on to step 3 (per-minute heart rate). Times are kept in milliseconds and converted to
 * device time with TimeCodec.
 */
package com.sellarel.mcloud.background.ecg2;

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
import com.sellarel.mcloud.background.ecg.data.EcgBeat;
import com.sellarel.mcloud.background.ecg.data.EcgHeader;
import com.sellarel.mcloud.background.ecg.data.EcgResult;
import com.sellarel.mcloud.background.ecg.data.EcgSlice;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.TimeCodec;

import java.util.HashMap;

public class EcgWorker2 extends ClientWorker {

	private static final String TAG = null;
	private Handler handler = null;
	private boolean vrgRefetch = false;
	/**
	 * Current relay step: 0 means idle, 1 to 5 select a case in onNextOperation.
	 */
	private int relayStep = 0;
	private int vrgIndex = 0;
	private long vrgDeadLine = 0;
	private long hrDeadLine = 0;
	private long ecgDeadLine = 0;
	/**
	 * End time of the last accepted ECG slice, set to 31 s before ecgDeadLine when the deadline
	 * arrives; slices starting before it are dropped as repeats.
	 */
	private long ecgSafeDeadLine = 0;
	private EcgProtocol protocol =new EcgProtocol();
	public EcgWorker2(Handler handler, DeviceConnection connection) {
		super(handler, connection);
		this.handler = handler;
	}

	/**
	 * Returns the next slice start time in ms, or -1 to end the relay. A null slice returns
	 * ecgSafeDeadLine, so the same point is requested again.
	 */
	private int validateSlice(EcgSlice ecgSlice) {
		String result = null;
		int ret = -1;
		if (null == ecgSlice) {
			Log.e("ecgOP", "slice is null");
			ret = (int) ecgSafeDeadLine;
			return ret;
		}
		if (relayStep != 5) {
			result = "mFetchEcgNext is false";
			Log.e("ecgOP", result);
			return ret;
		}
		long startTime = TimeCodec.toMillis(ecgSlice.timestamp);
		// Each sample spans 4 ms per channel, e.g. 500 samples over 2 channels gives 500*4/2 =
		// 1000 ms.
		long stopTime = startTime + (ecgSlice.samples.length * 4 /ecgSlice.channel);
		ecgSafeDeadLine = stopTime;

		// 片段结束时间超过 ECG 截止时间则停止拉取
		if (ecgSafeDeadLine > ecgDeadLine) {
			result = "mECGDeadLine is " + stopTime;
			Log.e("ecgOP", result);
			return ret;
		}
		
		return (int) stopTime;
	}

	private int checkVrgResult(EcgResult[] result) {
		int ret = -1;

		Log.v(TAG, "result=" + result);
		if (result == null)
			return ret;
		Log.v(TAG, "result=" + result.length);
		// Fewer than 25 VRG results end the VRG step.
		if (result.length < 25)
			return ret;
		ret = 0;
		return ret;
	}

	private int checkHrResult(EcgBeat[] beats) {
		if (beats == null)
			return -1;
		// A block shorter than 90 beats is treated as the end of the data.
		if (beats.length < 90)
			return -1;

		// The first beat's interval must fit the step: 60 only in step 3, 1 only in step 4, and 0
		// never. -2 tells the caller to drop the reply without sending a command.
		byte interval = beats[0].interval;
		if (interval == 0)
			return -2;
		if (interval == 1 && relayStep != 4)
			return -2;
		if (interval == 60 && relayStep != 3)
			return -2;

		long hrStartTime = TimeCodec.toMillis(beats[0].timeStamp);
		// End time is start plus interval seconds per beat, e.g. interval 60 with 90 beats adds
		// 5,400,000 ms.
		long hrEndPoint = hrStartTime + (interval * 1000 * beats.length);
		if (interval == 1 && hrEndPoint == hrDeadLine) {
			return -1;
		}
		// Per-second data must end within the 9 minutes (540,000 ms) before hrDeadLine; ending
		// exactly at it was already handled as the end.
		if (interval == 1
				&& (hrEndPoint < (hrDeadLine - 9 * 60 * 1000) || hrEndPoint > hrDeadLine)) {
			return -2;
		}
		return (int) hrEndPoint;
	}

	private Command2 startIo() {
		// VRG request is command 56 with 65536 as a four-byte value.
		byte[] data = IOUtils.intToByteArray(65536);
		return new Command2(56, data);
	}

	private Command2 handleTimeout(int which) {
		byte[] data = IOUtils.intToByteArray(TimeCodec
				.fromMillis((long) (which * 1000)));
		// Builds command 54 carrying the device time for the given seconds.
		return new Command2(54, data, true);
	}

	private Command2 buildRelayRequest(short index) {
		return new Command2(15,
				IOUtils.shortToByteArray(index));
	}

	private short lastDataIndex(EcgHeader[] headers) {
		if (headers == null)
			return -1;

		// Fewer than 18 headers end the list relay; otherwise the last header's id is requested
		// next.
		if (headers.length < 18)
			return -1;
		return headers[headers.length - 1].id;
	}

	private void sendRelayEnd(int index, long millSeconds) {
		Log.v(TAG, "relayEnd " + index);
		// Message 300 puts the parent type in the low 16 bits of arg1 and the device number above
		// them, the step code in arg2 and the time in ms in obj.
		Message msg = handler.obtainMessage();
		// 300 代表收尾工作
		msg.what = 300;
		msg.arg1 = BFactory.getParentType(BFactory
				.getDeviceNum(getDeviceType()));
		msg.arg1 |= BFactory.getDeviceNum(getDeviceType()) << 16;
		msg.arg2 = index;
		msg.obj = millSeconds;
		handler.sendMessageDelayed(msg, 100L);
	}

	private Command2 buildEcgEndRequest(int endTime) {
		endTime = TimeCodec.fromMillis((long) endTime);
		byte[] endTimeByteArray = IOUtils.intToByteArray(endTime);
		// 第 3 字节标记分钟心率（间隔 60）
		endTimeByteArray[3] = 60;
		return new Command2(57,
				endTimeByteArray);
	}

	private void stopThreads() {
		try
		{
			// Only pauses 10 ms before the next command is returned.
			Thread.sleep(10);
		}catch(InterruptedException e1){
			e1.printStackTrace();
		}
	}
	
	private Command2 buildEcgStartRequest(int startTime) {
		startTime = TimeCodec.fromMillis((long) startTime);
		byte[] startTimeByteArray = IOUtils.intToByteArray(startTime);
		// 第 3 字节标记秒心率（间隔 1）
		startTimeByteArray[3] = 1;
		return new Command2(57,
				startTimeByteArray);
	}

	private Command2 buildEcgSliceRequest(int startTime) {
		Log.v(TAG, "ECG length start index = " + startTime);
		byte[] time = IOUtils.intToByteArray(TimeCodec
				.fromMillis((long) startTime));
		return new Command2(58,
				time);
	}

	/**
	 * Registers this class with BFactory as the worker for HOLTER2 child type 206 over BLE, with
	 * autoOpen off.
	 */
	public static void loadclass(){
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.HOLTER2;
		config.childType = 206;
		config.childTypes = new int[]{206};
		config.channelType = BFactory.ChannelType.BLE;
		config.autoOpen = false;
		config.workerClass = EcgWorker2.class;
		BFactory.registerMeasureDevice(config);
		
	}
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.HOLTER2;
	}

	@Override
	public int getExpiration(int command) {
		return protocol.getTimeout(command);
	}

	@Override
	public boolean isIgnore(int sendCmd, int recvCmd) {
		return protocol.isIgnore(sendCmd, recvCmd);
	}

	@Override
	public boolean isValid(int sendCmd, int recvCmd) {
		return protocol.isValidReply(sendCmd,recvCmd);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {
		Message msg = handler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		HashMap<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("status", reply.status);
		mapData.put("detail", reply.detail);
		msg.obj = mapData;
		handler.sendMessageDelayed(msg, 100L);
		Log.v(TAG, "onNextOperation next command = " + reply.command);

		// Reply 10 stops any relay; the command built by handleTimeout is discarded.
		if (reply.command == 10) {
			relayStep = 0;
			handleTimeout(0);
		}
		Command2 nextCommand = null;
		switch (relayStep) {
		case 1: { // 数据列表
			if (reply.command != 15)
				return nextCommand;
			// A status above 0 is treated as no headers, which ends the list relay.
			short index = lastDataIndex(reply.status > 0 ? null
					: EcgHeader.parseHeaders(reply.detail, 0, reply.detail.length));
			if (index == -1) {
				sendRelayEnd(15, 0L);
				relayStep = 0;
				return nextCommand;
			}
			nextCommand = buildRelayRequest(index);
			break;
		}
		case 2: // VRG 结果
			if (reply.command != 56)
				return nextCommand;
			// Parses results only when status is 0 or less. Running out of VRG results switches to
			// step 3 and requests per-minute heart rate from time 0.
			if (checkVrgResult(reply.status <= 0 ? EcgResult.parseResults(reply.detail, 0, reply.detail.length)
					: null) == -1) {
				sendRelayEnd(56, 0L);
				relayStep = 3;
				return buildEcgEndRequest(0);
			}
			nextCommand = startIo();
			break;
		case 3: { // 分钟心率
			if (reply.command != 57)
				return nextCommand;
			int hrEnd = checkHrResult(reply.status > 0 ? null
					: EcgBeat.parseBeats(reply.detail, 0, reply.detail.length));
			// End of minute data is reported as code 57, but relayStep stays 3.
			if (hrEnd == -1) {
				sendRelayEnd(57, 0L);
				return nextCommand;
			}
			if (hrEnd == -2)
				return nextCommand;
			nextCommand = buildEcgEndRequest(hrEnd);
			break;
		}
		case 4: { // 秒心率
			if (reply.command != 57)
				return nextCommand;
			int hrEnd = checkHrResult(reply.status > 0 ? null
					: EcgBeat.parseBeats(reply.detail, 0, reply.detail.length));
			if (hrEnd == -1) {
				// End of per-second data is reported as 157, carrying hrDeadLine.
				sendRelayEnd(157, hrDeadLine);
				return nextCommand;
			}
			if (hrEnd == -2)
				return nextCommand;
			// The next per-second request starts where the received block ended.
			nextCommand = buildEcgStartRequest(hrEnd);
			break;
		}
		case 5: { // ECG 片段
			if (reply.command != 58)
				return nextCommand;
			Log.v(TAG, "onNextOperation ecg status = " + reply.status);
			EcgSlice ecgSlice = null;
			if (reply.status > 0) {
				ecgSlice = null;
			} else {
				ecgSlice = EcgSlice.parse(reply.detail, 0,
						reply.detail.length);
			}
			Log.v(TAG, "onNextOperation ecg slice = " + ecgSlice);
			// A slice starting before ecgSafeDeadLine is a repeat and is dropped without a new
			// request.
			if (ecgSlice != null && TimeCodec.toMillis(ecgSlice.timestamp) < ecgSafeDeadLine)
				return null;
			int ret = validateSlice(ecgSlice);
			Log.v(TAG, "onNextOperation ecg next = " + ret);
			if (ret == -1) {
				sendRelayEnd(58, ecgDeadLine);
				return nextCommand;
			}
			nextCommand = buildEcgSliceRequest(ret);
			stopThreads();
			Log.v(TAG, "onNextOperation ecg next request = " + nextCommand);
			return nextCommand;
		}
		default:
			return nextCommand;
		}
		// Only steps 1 to 4 reach here through break; step 5 pauses and returns on its own.
		stopThreads();
		return nextCommand;
	}

	@Override
	public void onPrevOperatrion(HashMap map) {
		if (map == null) {
			return;
		}
		Integer cancel = (Integer) map.get("cancelRelay");
		if (cancel != null) {
			relayStep = 0;
		}
		Integer relayInt = (Integer) map.get("relay");
		if (relayInt != null) {
			switch (relayInt) {
			case 15:
				relayStep = 1;
				break;
			case 56:
				relayStep = 2;
				break;
			case 57:
				// Relay 57 starts with per-second heart rate; step 3 is reached only through the
				// VRG path.
				relayStep = 4;
				break;
			case 58:
				relayStep = 5;
				break;
			}
		}

		Boolean bVar = (Boolean) map.get("vrgRefetch");
		if (bVar != null)
			vrgRefetch = bVar.booleanValue();
		Long lvar = (Long) map.get("vrgDeadLine");
		if (lvar != null)
			vrgDeadLine = lvar.longValue();
		Integer ivar = (Integer) map.get("vrgIndex");
		if (ivar != null)
			vrgIndex = ivar.intValue();
		lvar = (Long) map.get("hrDeadLine");
		if (lvar != null)
			hrDeadLine = (lvar).longValue();
		lvar = (Long) map.get("ecgDeadLine");
		if (lvar != null) {
			relayStep = 5;
			ecgDeadLine = (lvar).longValue();
			// E.g. a deadline of 100000 ms sets the safe deadline to 69000 ms.
			ecgSafeDeadLine = ecgDeadLine - 31000L;
		}
	}


	@Override
	public byte[] pack(Command2 cmd) {
		// For command 54 the time is decoded only to log seconds; the command is packed unchanged.
		if (cmd.command == 54) {
			
			int refreshInterval = IOUtils.byteArrayToInt(cmd.data, 0);
		
			long refreshRealTime = TimeCodec.toMillis(refreshInterval);
			
			int left = (int) (refreshRealTime / 1000);
			
			Log.v(TAG, "mdVRG send =" + left);
		}
		return protocol.pack(cmd);
	}

	@Override
	public Reply[] unpack(int cmd, byte[] response) {
		// Each worker owns its EcgProtocol, so partial packets are buffered per worker.
		return protocol.unpack(cmd,response);
	}


}
