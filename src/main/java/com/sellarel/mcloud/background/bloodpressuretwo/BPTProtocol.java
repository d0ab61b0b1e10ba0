/*
 * Translates between command codes and the byte frames of a second blood-pressure device type.
 * encodeCommand maps a code to a fixed frame, or to one built by the shared BPData singleton, and
 * turns it into bytes. decodeReplies splits a buffer through Decode and rewrites each Reply's
 * command, status and detail into display text. The only decoding differences from the arm
 * protocol are the setting (8) and time-calibration (6) replies.
 */
package com.sellarel.mcloud.background.bloodpressuretwo;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

public class BPTProtocol{
	/**
	 * Returns the device id as text bytes, or null when the detail has fewer than 6 bytes; that
	 * null then becomes the reply's detail.
	 */
	private byte[] convertDeviceId(byte[] data) {
		if (data.length < 6)
			return null;
		return BluetoothUtils.translateDeviceId(data).getBytes();

	}

	/**
	 * Start measurement (2) gets 5000 ms; every other code, including unknown ones, gets 3000 ms.
	 */
	public int getTimeoutMillis(int command) {

		// 超时时间
		int time = 3000;
		switch (command) {
		case 2:
			time = 5 * 1000;
			break;
		default:
			time = 3 * 1000;
			break;
		}
		return time;
	}

	public boolean isAcceptableReply(int command, int command2) {
		if (command == command2)
			return true;
		/* 当发送的是开始测量的时候，接受到测量结果也是算正常的 */
		else if (command == 2
				&& command2 == 5)
			return true;
		return false;
	}

	/**
	 * Codes other than 1, 2, 3, 4, 6 and 8 leave commands null, so null is returned.
	 */
	public byte[] encodeCommand(Command2 command) {
		int[] commands = null;
		switch (command.command) {
		case 3:
			commands = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 1:
			commands = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 2:
			commands = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 4:
			commands = BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE;
			break;
		case 8:
			// 血压的配置
			commands = BPData.getInstance().getSettingCmd();
			break;
		case 6:
			commands = BPData.getInstance().getCalabateTimeCmd();
			break;
		}
		return commands != null ? BluetoothUtils.intArrayToByte(commands)
				: null;
	}

	public Reply[] decodeReplies(int command, byte[] buffer) {
		if (buffer == null)
			return null;
		// The whole buffer is decoded regardless of the command argument.
		Reply[] replies = Decode.decode(buffer, buffer.length,
				8);
		for (Reply reply : replies) {
			Log.i("BPProtocal", String.valueOf(reply.command));
			Log.i("BPProtocal", String.valueOf(reply.status));
			// A reply with a null detail logs "null" in place of the detail length.
			Log.i("BPProtocal", reply.detail == null ? "null" : String.valueOf(reply.detail.length));
			if (reply.detail == null)
				continue;
			byte[] data = null;
			String s = null;
			switch (reply.command) {
			case 1:
				data = convertDeviceId(reply.detail);
				break;
			case 3:
				reply.command = 3;
				continue;
			case 4:
				reply.command = 4;
				// The first two detail bytes are read as a 16-bit value and passed on as decimal
				// text.
				int val = IOUtils.byteArrayToShort(reply.detail, 0);
				data = Integer.toString(val).getBytes();
				break;
			case 2:
				// Command 2 replies are split by packgetState; any other state keeps its decoded
				// fields untouched.
				if (reply.packgetState == 0x0a) {
					reply.command = 2;
					reply.status = 0;
					continue;
				} else if (reply.packgetState == 0x08) {
					int realData = IOUtils.byteArrayToShort(
							reply.detail, 0);
					// Live readings become command 5, which isAcceptableReply accepts while a
					// start command (2) is pending.
					reply.command = 5;
					reply.status = 0;
					data = Integer.toString(realData).getBytes();
				} else if (reply.packgetState == 0x09
						|| reply.packgetState == 0x0b) {
					// Only the high nibble of the status is kept, e.g. 0x30 becomes 3, which maps
					// to the device-error text.
					reply.status = reply.status >> 4;
					int maxValue = BPData.getInstance()
							.byteArrayToShort(reply.detail, 0);
					int minValue = BPData.getInstance()
							.byteArrayToShort(reply.detail, 2);
					int AverageValue = BPData.getInstance()
							.byteArrayToShort(reply.detail, 4);

					/*
					 * 三个值同为特殊值时表示错误状态
					 */
					if (maxValue == 0x1111 && minValue == 0x1111
							&& AverageValue == 0x1111)
						reply.status = 1;
					else if (maxValue == 0x5500 && minValue == 0x5500
							&& AverageValue == 0x5500)
						reply.status = 2;
					else if (maxValue == 0xff00 && minValue == 0xff00
							&& AverageValue == 0xff00)
						reply.status = 3;
					else if (AverageValue < 0) {
						// A negative average is raised by 255, e.g. -10 becomes 245.
						AverageValue += 255;
					}
					// Status 0 yields "max;min;avg" text such as "120;80;95"; a status above 3 is
					// passed on as its number.
					switch (reply.status) {
					case 0:
						s = Integer.toString(maxValue) + ";"
								+ Integer.toString(minValue) + ";"
								+ Integer.toString(AverageValue);
						data = s.getBytes();
						break;
					case 2:
						s = "电池电量不足，请更换电池";
						data = s.getBytes();
						break;
					case 1:
					case 3:
						s = "设备异常，请重新测量";
						data = s.getBytes();
						break;
					default:
						s = Integer.toString(reply.status);
						data = s.getBytes();
						break;
					}
				} else {
					continue;
				}
				break;
			case 8:
				reply.command = 8;
				reply.status = reply.status >> 4;
				// Only the status is shifted here; the detail keeps its raw bytes because the loop
				// continues before the assignment.
				continue;
			case 6:
				reply.command = 6;
				reply.status = reply.status >> 4;
				// A high nibble of 0 gives "succeed" and any other value gives "failed".
				if (reply.status == 0)
					s = "succeed";
				else
					s = "failed";
				data = s.getBytes();
				break;
			default:
				// 其他情况不处理
				continue;
			}

			// Reached only by cases that break, so continued cases keep their raw detail.
			reply.detail = data;
		}

		return replies;
	}

}
