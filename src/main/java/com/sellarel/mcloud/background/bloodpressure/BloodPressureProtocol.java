/*
 * Translates between ClientWorker command numbers and the blood-pressure device's byte frames.
 * buildCommand maps commands 1, 2, 3, 4 and 8 to frames, taken from BluetoothUtils or, for 8, from
 * the current BPData setting. decodeReplies splits the received bytes with Decode and rewrites
 * each reply's command, status and detail into text for the worker to post. matchesCommand and
 * getTimeout tell the worker which reply answers a sent command and how long to wait for it.
 */
package com.sellarel.mcloud.background.bloodpressure;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

/**
 * <ul>
 * <li>负责进行命令的组包</li>
 * <li>负责进行命令的解包</li>
 * <li>负责进行命令的验证</li>
 * <li>负责给出命令的超时时间</li>
 * </ul>
 */
public class BloodPressureProtocol {
	public BloodPressureProtocol() {
	}

	private int count = 0;
	private short buffer[] = new short[2560];

	/**
	 * Fewer than 6 bytes returns null, so a short device-id reply ends up with a null detail.
	 */
	private byte[] toDeviceIdBytes(byte[] raw) {
		if (raw.length < 6)
			return null;
		return BluetoothUtils.translateDeviceId(raw).getBytes();
	}

	/**
	 * Command 2 gets 5000 ms; any other command gets 3000 ms.
	 */
	public int getTimeout(int last_command) {
		int ret = 3;
		switch (last_command) {
		case 2:
			ret = 5;
			break;
		default:
			ret = 3;
			break;
		}
		return ret * 1000;
	}

	public boolean matchesCommand(int sent_command, int received_command) {
		// Command 5 is produced by decodeReplies from a command-2 reply in state 8, so a start
		// request must accept it as its answer.
		return (sent_command == received_command) || (sent_command == 2 && received_command == 5);
	}

	public byte[] buildCommand(Command2 request) {

		int[] cmd = null;
		int command = request.command;
		switch (command) {
		case 1:
			cmd = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 8:
			cmd = BPData.getInstance().getSettingCmd();
			break;
		case 2:
			cmd = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 3:
			cmd = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 4:
			cmd = BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE;
			break;
		}

		// An unmapped command number, such as 5, yields null instead of a frame.
		if (cmd != null) {
			return BluetoothUtils.intArrayToByte(cmd);
		} else {
			return null;
		}
	}

	public Reply[] decodeReplies(int last_command, byte[] raw) {
		// Null input returns null, not an empty array.
		if (raw == null)
			return null;
		Reply[] replys = null;
		replys = Decode.decode(raw, raw.length, 1);
		for (Reply reply : replys) {
			Log.i("BPProtocal", String.valueOf(reply.command));
			Log.i("BPProtocal", String.valueOf(reply.status));
			// A reply with a null detail logs "null" in place of the detail length.
			Log.i("BPProtocal", reply.detail == null ? "null" : String.valueOf(reply.detail.length));
			// Replies with no detail pass through unchanged.
			if (reply.detail != null) {
				switch (reply.command) {
				case 1:
					reply.detail = toDeviceIdBytes(reply.detail);
					break;
				case 2:
					// Only states 8, 9, 10 and 11 are rewritten, and any other state leaves the
					// reply as decoded. State 10 keeps command 2, forces status 0 and leaves the
					// detail as it is.
					if (reply.packgetState == 10) {
						reply.command = 2;
						reply.status = 0;
						continue;
					} else if (reply.packgetState == 8) {
						// State 8 becomes command 5, with the first short of detail as decimal
						// text, e.g. a value of 150 gives "150".
						reply.command = 5;
						reply.status = 0;
						int ret_res = IOUtils.byteArrayToShort(reply.detail, 0);
						reply.detail = Integer.toString(ret_res).getBytes();
						continue;
					} else if (reply.packgetState == 9 || reply.packgetState == 11) {
						// Only the high nibble of the status is kept, e.g. 0x20 becomes 2.
						reply.status = (reply.status >> 4);
						int param1 = BPData.getInstance().byteArrayToShort(reply.detail, 0);
						int param2 = BPData.getInstance().byteArrayToShort(reply.detail, 2);
						int param3 = BPData.getInstance().byteArrayToShort(reply.detail, 4);
						// identical error markers in all three values override the status
						if (param1 == 0x1100 && param2 == 0x1100 && param3 == 0x1100) {
							reply.status = 1;
						} else if (param1 == 0x5500 && param2 == 0x5500 && param3 == 0x5500) {
							reply.status = 2;
						} else if (param1 == 0xFF00 && param2 == 0xFF00 && param3 == 0xFF00) {
							reply.status = 3;
						} else {
							// Example: a param3 of -10 becomes 245.
							if (param3 < 0) {
								param3 += 0x00FF;
							}
						}
						// Status 1 and 3 give a device-error message, 2 a low-battery message, and
						// 0 the text "param1;param2;param3", e.g. "120;80;245". Any other status
						// gives the status number.
						switch (reply.status) {
						case 1:
						case 3:
							reply.detail = "设备异常，请重新测量".getBytes();
							break;
						case 2:
							reply.detail = "电池电量不足，请更换电池".getBytes();
							break;
						case 0:
							String detail = Integer.toString(param1) + ";" + Integer.toString(param2) + ";" + Integer.toString(param3);
							reply.detail = detail.getBytes();
							break;
						default:
							reply.detail = Integer.toString(reply.status).getBytes();
							break;
						}
					} else
						continue;
					break;
				case 4:
					reply.command = 4;
					// For command 4, the detail becomes the first short of detail written as
					// decimal text.
					int check = IOUtils.byteArrayToShort(reply.detail, 0);
					reply.detail = Integer.toString(check).getBytes();
					break;
				}
			}
		}
		return replys;
	}

}
