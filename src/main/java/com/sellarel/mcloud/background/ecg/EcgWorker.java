/*
 * Drives a resumable download from a Holter ECG device over BLE by turning each device reply into
 * the next command to send. onPrevOperatrion is called first: its parameters set the relay step,
 * the heart-rate and ECG deadlines and the VRG repeat count. Each later reply goes to
 * onNextOperation, which posts its status and payload to the handler. It then parses the payload
 * by the current step and checks it against the shared guard line and deadlines. It returns either
 * a follow-up command or null, and sendRelayEnd reports when a step stops. Byte encoding, timeouts
 * and status checks go to EcgProtocal.
 */
package com.sellarel.mcloud.background.ecg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.DeviceConfig;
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

public class EcgWorker extends ClientWorker {
	private EcgProtocal protocol;
	private Handler handler = null;
	/**
	 * End of the last accepted ECG slice in milliseconds. Slices that start before it are dropped,
	 * and it is the restart point when VRG mode hands over to ECG fetching; -1 after a slice
	 * overruns ecgDeadLine.
	 */
	private long ecgGuardLine;
	private int relayStep = 0;// 断点续传当前阶段
	/**
	 * Countdown of successful command 54 replies still expected in step 6 before switching to ECG
	 * fetching; set to 5 by a "relay" of 54 or directly by the "vrgTimes" parameter.
	 */
	private long vrgTimes = 0;
	private long hrDeadLine; // 获取心率断时标
	private long ecgDeadLine;// 获取ECG断时标

	public EcgWorker(Handler handler, DeviceConnection conn) {
		super(handler, conn);
		protocol = new EcgProtocal();
		hrDeadLine = 0;
		ecgDeadLine = 0;
		ecgGuardLine = 0;
		this.handler = handler;
	}

	// 判断ECG的范围
	private int checkSlice(EcgSlice slice) {
		// A missing slice is not an end: the current guard line is returned, so step 5 asks again
		// from the same point.
		if (slice == null) {
			Log.e("ecgOP", "slice is null");
			return (int) ecgGuardLine;
		} else if (relayStep != 5 && relayStep != 6) {
			Log.e("ecgOP", "mFetchEcgNext is false");
			return -1;
		} else if (slice.channel <= 0 || slice.samples == null) {
			Log.e("ecgOP", "slice channel is " + slice.channel);
			return -1;
		}
		long ecgsliceBeginTimestamp = TimeCodec.toMillis(slice.timestamp);
		// Four milliseconds per sample per channel, e.g. 500 samples over 2 channels give 500*4/2
		// = 1000 ms.
		long ecgsliceDurationMS = slice.samples.length * 4 / slice.channel;
		long ecgsliceEndTimestamp = ecgsliceBeginTimestamp + ecgsliceDurationMS;
		ecgGuardLine = ecgsliceEndTimestamp;
		// The next request starts where this slice ends, as long as that end is not past
		// ecgDeadLine.
		if (ecgGuardLine <= ecgDeadLine) {
			// 返回下一个包的时标
			return (int) ecgsliceEndTimestamp;
		} else {
			ecgGuardLine = -1;
			Log.e("ecgOP", "mECGDeadLine is " + ecgsliceEndTimestamp);
		}
		return -1;
	}

	// 检查期距结果
	private int checkResult(EcgResult[] result) {
		Log.v("EcgWorker", "result=" + result);
		if (result == null) {
			return -1;
		}
		Log.v("EcgWorker", "result=" + result.length);
		// Fewer than 25 parsed results count as a failure, and step 2 then falls through to the
		// heart-rate stop step.
		if (result.length < 25) {
			return -1;
		}
		return 0;
	}

	// 检查心率record的时间戳是否有重复数据, 有可能是期距停止了
	// 返回的是所有record覆盖的时间戳结尾
	private int checkBeats(EcgBeat[] beats) {
		if (beats == null) {
			return -1;
		}
		// 包大小为:60秒*2byte/秒+4 or 1秒*2byte/秒+4
		if (beats.length < 90) {
			return -1;
		}
		// The interval of the first beat tells which beat request produced the packet: 1 answers
		// buildStartPacket and 60 answers buildStopPacket. It must match relay step 4 or 3
		// respectively, otherwise -2 ends the step without a relay-end message.
		int cmdType = beats[0].interval;
		if (cmdType == 0) {
			return -2;
		}

		if (cmdType == 1 && relayStep != 4) {
			return -2;
		}
		if (cmdType == 60 && relayStep != 3) {
			return -2;
		}
		// find out the time of last beat
		long lastBeatTimeStamp = TimeCodec.toMillis(beats[0].timeStamp)
				+ cmdType
				* 1000
				* beats.length;// 此处的单位是ms的
		// For 1-second records, reaching exactly hrDeadLine means the range is complete (-1,
		// reported as relay end). An end more than 540000 ms before the deadline, or past it, is
		// rejected with -2.
		if (cmdType == 1 && lastBeatTimeStamp == hrDeadLine) {
			return -1;
		}
		if (cmdType == 1
				&& (lastBeatTimeStamp < hrDeadLine - 540000L || lastBeatTimeStamp > hrDeadLine)) {
			return -2;
		}
		return (int) lastBeatTimeStamp;
	}

	private Command2 startIo() {
		int mSpeed = 65536;
		byte[] data = IOUtils.intToByteArray(mSpeed);
		return new Command2(56, data);
	}

	/**
	 * 计算心跳VRG
	 * 
	 * @param times
	 * @return
	 */
	private Command2 handleTimeout(int times) {
		// Seconds are converted to milliseconds and then to the device time encoding, so
		// handleTimeout(0) sends a zero time.
		times = times * 1000;
		byte[] data = IOUtils.intToByteArray(TimeCodec.fromMillis((long) times));
		return new Command2(54, data, true);
	}

	/**
	 * 获取EcgHeader列表
	 * 
	 * @return
	 * @param seq
	 * 
	 */
	private Command2 buildRelayPacket(short seq) {
		return new Command2(15,
				IOUtils.shortToByteArray(seq));
	}

	private short lastHeaderId(EcgHeader[] headers) {
		if (headers == null) {
			return -1;
		}
		if (headers.length < 18) {
			return -1;
		}
		return headers[headers.length - 1].id;
	}

	private void sendRelayEnd(int command, long relayEnd) {
		Log.v("EcgWorker", "relayEnd " + command);
		Message m_code = handler.obtainMessage();
		m_code.what = 300;
		// Packs parent type in the low bits and device number shifted left 16, e.g. device number
		// 3 contributes 3 << 16 = 196608, since << binds tighter than |.
		m_code.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
				| BFactory.getDeviceNum(getDeviceType()) << 16;

		m_code.arg2 = command;
		m_code.obj = relayEnd;
		handler.sendMessageDelayed(m_code, 100L);
	}

	private Command2 buildStartPacket(int last) {
		byte[] time = IOUtils.intToByteArray(TimeCodec.fromMillis((long) last));
		// The fourth byte of the encoded time is overwritten with 1, the same value checkBeats
		// expects as the record interval in step 4.
		time[3] = 1;
		return new Command2(57, time);
	}

	private Command2 buildStopPacket(int last) {
		byte[] time = IOUtils.intToByteArray(TimeCodec.fromMillis((long) last));
		// Same as buildStartPacket but the fourth byte is 60, matching the interval checkBeats
		// accepts in step 3.
		time[3] = 60;
		return new Command2(57, time);
	}

	private Command2 buildEcgRequest(int last) {
		Log.v("EcgWorker", "ECG length start index = " + last);
		byte[] time = IOUtils.intToByteArray(TimeCodec.fromMillis((long) last));
		return new Command2(58, time);
	}

	/**
	 * Registers this worker with BFactory for HOLTER child type 6 over BLE, with autoOpen off.
	 */
	public static void loadclass() {
		DeviceConfig config = new DeviceConfig();
		config.deviceType = DeviceType.HOLTER;
		config.childType = 6;
		config.childTypes = new int[] { 6 };
		config.channelType = BFactory.ChannelType.BLE;
		config.autoOpen = false;
		config.workerClass = EcgWorker.class;
		BFactory.registerMeasureDevice(config);
	}

	/**
	 * Pauses the calling thread for 10 ms before a follow-up command is returned.
	 */
	private void stopThreads() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Reply[] unpack(int cmd, byte[] b) {
		return protocol.unpack(cmd, b);
	}

	@Override
	public byte[] pack(Command2 cmd) {
		// Logs the time carried by command 54 in seconds, decoded from the first four data bytes.
		if (cmd.command == 54) {
			Log.v("EcgWorker", "mdVRG send ="
					+ (int) (TimeCodec.toMillis(IOUtils.byteArrayToInt(cmd.data, 0)) / 1000L));
		}
		return protocol.pack(cmd);
	}

	@Override
	public int getExpiration(int command) {
		return protocol.getExpiration(command);
	}

	@Override
	public boolean isValid(int command, int status) {
		return protocol.isValid(command, status);
	}

	@Override
	public boolean isIgnore(int command, int status) {
		return protocol.isIgnore(command, status);
	}

	@Override
	public Command2 onNextOperation(Reply reply) {

		Command2 c2;
		// Every reply is forwarded to the handler as message 200 with its status and detail,
		// whatever the relay step.
		Message m = handler.obtainMessage();
		m.what = 200;
		m.arg1 = BFactory.getDeviceNum(DeviceType.HOLTER);
		m.arg2 = reply.command;
		HashMap<String, Object> objs = new HashMap<String, Object>();
		objs.put("status", reply.status);
		objs.put("detail", reply.detail);
		m.obj = objs;
		handler.sendMessageDelayed(m, 100L);
		Log.v("EcgWorker", "onNextOperation next command = " + reply.command);
		c2 = null;
		// Reply 10 cancels any relay in progress; the command built by handleTimeout is not kept,
		// so null is returned.
		if (reply.command == 10) {
			relayStep = 0;
			handleTimeout(0);
		}
		Log.v("EcgWorker", "onNextOperation mCurrentRelay = " + relayStep);
		switch (relayStep) {
		case 0:
			break;
		case 1:
			if (reply.command != 15)
				return null;
			// A non-zero status is treated like an empty list, so the relay ends with a zero
			// timestamp.
			final EcgHeader[] headers = (reply.status > 0) ? null : EcgHeader.parseHeaders(reply.detail, 0, reply.detail.length);
			final short lastId = lastHeaderId(headers);
			if (lastId == -1) {
				sendRelayEnd(15, 0);
				relayStep = 0;
				c2 = null;
			} else {
				c2 = buildRelayPacket(lastId);
				stopThreads();
			}
			break;
		case 2:
			if (reply.command != 56)
				return null;
			final EcgResult[] res = (reply.status > 0) ? null : EcgResult.parseResults(reply.detail, 0, reply.detail.length);
			final int sum = checkResult(res);
			// Unlike other steps, a failed check here moves straight to step 3 and requests beats
			// from time 0.
			if (sum == -1) {
				sendRelayEnd(56, 0);
				relayStep = 3;
				return buildStopPacket(0);
			} else {
				c2 = startIo();
			}
			stopThreads();
			break;
		case 3:
			if (reply.command != 57)
				return null;
			final EcgBeat[] beats = (reply.status > 0) ? null : EcgBeat.parseBeats(reply.detail, 0, reply.detail.length);
			final int next = checkBeats(beats);
			// -1 reports the end of the step; -2 stops silently.
			if (next == -1) {
				sendRelayEnd(57, 0);
				c2 = null;
			} else if (next == -2) {
				c2 = null;

			} else {
				c2 = buildStopPacket(next);
				stopThreads();
			}
			break;
		case 4:
			if (reply.command != 57)
				return null;
			final EcgBeat[] beats2 = (reply.status > 0) ? null : EcgBeat.parseBeats(reply.detail, 0, reply.detail.length);
			final int next2 = checkBeats(beats2);
			if (next2 == -1) {
				// Completion of the 1-second range is reported as 157 with hrDeadLine, so it can
				// be told apart from the step 3 end (57).
				sendRelayEnd(157, hrDeadLine);
				c2 = null;
			} else if (next2 == -2) {
				c2 = null;
			} else {
				c2 = buildStartPacket(next2);
				stopThreads();
			}
			break;
		case 5:

			if (reply.command != 58)
				return null;
			Log.v("EcgWorker", "onNextOperation ecg status = " + reply.status);
			EcgSlice slice = (reply.status > 0) ? null : EcgSlice.parse(reply.detail, 0, reply.detail.length);
			Log.v("EcgWorker", "onNextOperation ecg slice = " + slice);

			// 丢掉比标记时间（ecgGuardLine）还早的ECG库，避免重复数据
			if (slice != null
					&& TimeCodec.toMillis(slice.timestamp) < ecgGuardLine) {
				c2 = null;
				return c2;
			}

			// A null slice (non-zero status) makes checkSlice return the current guard line, so
			// the same range is requested again.
			final int nextPos = checkSlice(slice);
			Log.v("EcgWorker", "onNextOperation ecg next = " + nextPos);
			if (nextPos == -1) {
				sendRelayEnd(58, ecgDeadLine);
				c2 = null;
			} else {
				c2 = buildEcgRequest(nextPos);
				stopThreads();
				Log.v("EcgWorker", "onNextOperation ecg next request = " + c2);
			}
			break;
		case 6:

			// Slices arriving in VRG mode only advance the guard line; the next command is always
			// another zero-time command 54.
			if (reply.command == 58) {
				if (reply.status == 0) {
					EcgSlice vrgslice = EcgSlice
							.parse(reply.detail, 0 , reply.detail.length);
					final int nextPos2 = checkSlice(vrgslice);
					if (nextPos2 == -1) {
						sendRelayEnd(58, ecgDeadLine);
					}
					Log.v("EcgWorker", "onNextOperation RELAY_ECG_VRG "
							+ " xx ECG next=" + nextPos2);
				}
				c2 = handleTimeout(0);
			} else if (reply.command == 54) {
				if (reply.status != 0) {
					return c2;
				}
				vrgTimes--;
				// Starting from vrgTimes 5, the sixth successful reply brings it to -1. ECG
				// fetching from the guard line then resumes, but only if a slice has set a
				// positive guard line.
				if (vrgTimes < 0 && ecgGuardLine > 0) {
					// 转向ECG拉取制定时间段包，此时VRG已经离去不用在执行了
					relayStep = 5;
					c2 = buildEcgRequest((int) ecgGuardLine);
					stopThreads();
				}
				Log.v("EcgWorker", "onNextOperation RELAY_ECG_VRG"
						+ " mVRGTimes = " + vrgTimes);
			}
			break;
		}
		return c2;
	}

	@Override
	public void onPrevOperatrion(HashMap params) {
		if (params == null)
			return;
		// Any value of "cancelRelay" resets to idle; a "relay" or "ecgDeadLine" in the same map
		// then sets a new step.
		Integer cancelRelay = (Integer) params.get("cancelRelay");
		if (cancelRelay != null) {
			relayStep = 0;
		}
		Integer relay = (Integer) params.get("relay");
		if (relay != null) {
			switch (relay) {
			case 58:
				relayStep = 5;
				break;
			case 56:
				relayStep = 2;
				break;
			case 15:
				relayStep = 1;
				break;
			case 57:
				relayStep = 4;
				break;
			case 54:
				relayStep = 6;
				vrgTimes = 5;
				break;
			}
		}
		Long hrDl = (Long) params.get("hrDeadLine");
		if (hrDl != null) {
			this.hrDeadLine = hrDl.longValue();
		}
		Long edl = (Long) params.get("ecgDeadLine");
		if (edl != null) {
			relayStep = 5;
			this.ecgDeadLine = edl.longValue();
			this.ecgGuardLine = this.ecgDeadLine - 31000L;
		}
		Long vt = (Long) params.get("vrgTimes");
		if (vt != null) {
			vrgTimes = vt.longValue();
		}
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.HOLTER;
	}

}
