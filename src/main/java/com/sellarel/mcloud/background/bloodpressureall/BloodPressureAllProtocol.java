/*
 * Same command numbers, frames, timeouts and reply matching as BloodPressureProtocol, for the
 * blood-pressure-all worker. Decoding of command 2 differs: only states 8 and 9 are rewritten, and
 * the three values are read with IOUtils rather than BPData. States 10 and 11 of command 2 are
 * left exactly as Decode produced them.
 */
package com.sellarel.mcloud.background.bloodpressureall;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

/**
 * 血压Protocol.
 * <ul>
 * <li>负责进行命令的组包</li>
 * <li>负责进行命令的解包</li>
 * <li>负责进行命令的验证</li>
 * <li>负责给出命令的超时时间</li>
 * </ul>
 */
public class BloodPressureAllProtocol {

	private int count = 0;
	private short buffer[] = new short[2560];

	public BloodPressureAllProtocol() {
	}

	/**
	 * Returns null below 6 bytes, which leaves a short device-id reply with a null detail.
	 */
	private byte[] toDeviceIdBytes(byte[] raw) {
		if (raw.length < 6)
			return null;
		return BluetoothUtils.translateDeviceId(raw).getBytes();
	}

	/**
	 * Start (command 2) waits 5000 ms; every other command waits 3000 ms.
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
		// Command 5 never arrives as sent; decodeReplies creates it from state-8 replies to
		// command 2.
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

		// Any command other than 1, 2, 3, 4 or 8 returns null.
		if (cmd != null) {
			return BluetoothUtils.intArrayToByte(cmd);
		} else {
			return null;
		}
	}

	public Reply[] decodeReplies(int last_command, byte[] raw) {
		// A null buffer gives null rather than an empty reply array.
		if (raw == null)
			return null;
		Reply[] replys = null;
		replys = Decode.decode(raw, raw.length, 1);
		for (Reply reply : replys) {
			Log.i("BPALLProtocal", String.valueOf(reply.command));
			Log.i("BPALLProtocal", String.valueOf(reply.status));
			// detail.length is logged only when detail is present.
			if (reply.detail != null)
				Log.i("BPALLProtocal", String.valueOf(reply.detail.length));
			// Replies without detail keep their decoded command and status.
			if (reply.detail != null) {
				switch (reply.command) {
				case 1:
					reply.detail = toDeviceIdBytes(reply.detail);
					break;
				case 2:
					// Any state other than 8 or 9 takes the final continue and is not rewritten.
					if (reply.packgetState == 8) {
						// As in BloodPressureProtocol, state 8 becomes command 5, distinct from
						// the static-pressure reply code 4.
						reply.command = 5;
						reply.status = 0;
						// Only the first short of detail is kept, as decimal text.
						int ret_res = IOUtils.byteArrayToShort(reply.detail, 0);
						reply.detail = Integer.toString(ret_res).getBytes();
						continue;
					} else if (reply.packgetState == 9) {
						// The shift keeps the high nibble, e.g. 0x30 becomes 3.
						reply.status = (reply.status >> 4);
						// The three values sit at byte offsets 0, 2 and 4, so the detail needs at
						// least six bytes.
						int param1 = IOUtils.byteArrayToShort(reply.detail, 0);
						int param2 = IOUtils.byteArrayToShort(reply.detail, 2);
						int param3 = IOUtils.byteArrayToShort(reply.detail, 4);
						// identical error markers in all three values override the status
						if (param1 == 0x1100 && param2 == 0x1100 && param3 == 0x1100) {
							reply.status = 1;
						} else if (param1 == 0x5500 && param2 == 0x5500 && param3 == 0x5500) {
							reply.status = 2;
						} else if (param1 == 0xFF00 && param2 == 0xFF00 && param3 == 0xFF00) {
							reply.status = 3;
						} else {
							// For a negative param3, 255 is added, e.g. -20 becomes 235.
							if (param3 < 0) {
								param3 += 0x00FF;
							}
						}
						// 1 and 3 map to the device-error text, 2 to the low-battery text, and 0
						// to "param1;param2;param3". Other values become the bare status number.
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
					// For command 4, the detail is replaced by its first short written in decimal.
					reply.command = 4;
					int check = IOUtils.byteArrayToShort(reply.detail, 0);
					reply.detail = Integer.toString(check).getBytes();
					break;
				}
			}
		}

		return replys;
	}

}
