/*
 * Encodes commands for the body fat scale and decodes its replies. buildCommand maps a command
 * number to an int frame from BluetoothUtils, or to BFData's personal frame for command 2.
 * parseReplies splits raw bytes with Decode, shifts each status down a nibble and rewrites each
 * detail into text bytes by command. Weight readings are kept in pairs across calls, so the second
 * of two also reports their difference.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

import java.math.BigDecimal;

public class BodyFatProtocol {

	private int groupSize = 8;

	private int frameSize = 24;

	private static int defaultTimeoutSeconds = 8;

	private short[] buffer = new short[2560];

	private int bufferIndex = 0;

	private float[] recevice = new float[2];

	private int weightCount = 0;
	
	private boolean first=false;

	private int toUnsigned(byte b) {
		// Maps a signed byte to 0..255, so -1 becomes 255.
		return b < 0 ? (b + 0x100) : b;
	}

	private int readUnsignedWord(byte[] buf, int hi, int lo) {
		// Big-endian: bytes 0x02 and 0x58 give 2*256+88 = 600, which readTenths turns into 60.0.
		return toUnsigned(buf[hi]) * 0x100 + toUnsigned(buf[lo]);
	}

	private int readUnsignedPair(byte[] buf, int hi, int lo) {
		return toUnsigned(buf[hi]) * 0x100 + toUnsigned(buf[lo]);
	}

	private float readTenths(byte[] buf, int hi, int lo) {
		return (float) (readUnsignedPair(buf, hi, lo) * 0.1);
	}

	private byte[] toBytes(String s) {
		return s.getBytes();
	}

	private byte[] getDeviceIdBytes(byte[] raw) {
		// Payloads under 6 bytes give a null detail.
		if (raw.length < 6)
			return null;
		return BluetoothUtils.translateDeviceId(raw).getBytes();
	}

	private byte[] formatBodyFatDetail(byte[] raw) {
		// Payloads under 14 bytes give a null detail.
		if (raw.length < 14)
			return null;
		StringBuilder sb = new StringBuilder();
		// Output is colon-separated: five tenths values from bytes 0-9, a whole word from bytes
		// 10-11, byte 12 in tenths and byte 13 as is.
		sb.append(readTenths(raw, 0, 1)).append(":");
		sb.append(readTenths(raw, 2, 3)).append(":");
		sb.append(readTenths(raw, 4, 5)).append(":");
		sb.append(readTenths(raw, 6, 7)).append(":");
		sb.append(readTenths(raw, 8, 9)).append(":");
		sb.append(readUnsignedWord(raw, 10, 11)).append(":");
		sb.append(toUnsigned(raw[12])*0.1).append(":");
		sb.append(toUnsigned(raw[13]));
		Log.i("BFProtocal", "bodyfat detal" + sb.toString());
		Log.i("BFProtocal", "bodyfat data"
				+ BFData.getInstance().getAge() + ","
				+ BFData.getInstance().getSex() + ","
				+ BFData.getInstance().getHeight() + ","
				+ BFData.getInstance().getPhysicalQuality());
		return sb.toString().getBytes();
	}

	private void recordWeight(byte[] data) {

		// Relies on weightCount being 0 or 1 on entry; parseReplies resets it after the second
		// reading, so the two-slot array is not overrun.
		recevice[weightCount++] = readTenths(data, 0, 1);

	}

	public int getTimeoutMillis(int timeout) {
		int time = 3;
		switch (timeout) {
		case 2:
			time = 10;
			break;
		default:
			break;
		}

		return time * 1000;
	}

	public boolean isSameValue(int what, int arg1) {
		return what == arg1;
	}

	public byte[] buildCommand(Command2 next) {
		Log.i("BFProtocal", String.valueOf(next.command));
		int[] buf = null;
		// Commands 1, 3, 4 and 6 send fixed frames, 5 picks its frame by the BFData unit, and any
		// other number returns null.
		switch (next.command) {
		case 1:
			buf = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 2:
			buf = BFData.getInstance().getPersonalData();
			Log.i("BFProtocal", "bodyfat order"
					+ IOUtils.bytesToHexString(BFData.getInstance().getPersonalData()));
			break;
		case 3:
			buf = BluetoothUtils.MEASURE_CMD_MATERNAL_AND_CHILD;
			break;
		case 4:
			buf = BluetoothUtils.MEASURE_CMD_CLOSE_DEVICE;
			break;
		case 5:
			if(BFData.getInstance().getUnit()==0){
				buf=BluetoothUtils.MEASURE_CMD_UNIT_KG;
			}else{
				buf=BluetoothUtils.MEASURE_CMD_UNIT_BANG;
			}
			break;
		case 6:
			buf = BluetoothUtils.MEASURE_CMD_MODEL_QUERY;
			break;
		default:
			break;
		}

		return buf != null ? BluetoothUtils.intArrayToByte(buf) : null;
	}

	public Reply[] parseReplies(int what, byte[] raw) {
		// A null input gives null rather than an empty array.
		if (raw == null) {
			return null;
		}

		Log.i("BFProtocal", "bodyfat raw" + IOUtils.bytesToHexString(raw));
		Log.i("BFProtocal", "bodyfat data:组号"+BFData.getInstance().getGroup()+"身体素质"+
		BFData.getInstance().getPhysicalQuality()+"性别"+BFData.getInstance().getSex() +"年龄 "
		+ BFData.getInstance().getAge()+"身高"+BFData.getInstance().getHeight());
		Reply[] replies = Decode.decode(raw, raw.length, 9);
		for (Reply reply : replies) {
			Log.i("BFProtocal", String.valueOf(reply.command));
			Log.i("BFProtocal", String.valueOf(reply.status));
			Log.i("BFProtocal", reply.detail != null ? String.valueOf(reply.detail.length) : "null");
			// Only the high nibble survives: a status of 0x10 becomes 1, and 0x0F becomes 0.
			reply.status = (short) (reply.status >> 4);
			// Replies without a detail are passed on unchanged apart from the status shift.
			if (reply.detail != null) {
				switch (reply.command) {
				case 1:
					reply.detail = getDeviceIdBytes(reply.detail);
					break;
				case 3:
					if (reply.status == 0) {
						if (reply.detail.length >= 2) {

							StringBuilder buf = new StringBuilder();
							recordWeight(reply.detail);
							// A first reading of 60.0 yields "60.0". A second of 60.4 then yields
							// "60.4:0.4", the absolute difference rounded half up to one decimal,
							// and the pair starts over.
							buf.append(recevice[weightCount - 1]);
							
							// after two readings, append their difference
							if (weightCount == 2) {
								BigDecimal tmp = new BigDecimal(Math.abs(recevice[1]
										- recevice[0]));
								buf.append(":");
								buf.append(tmp.setScale(1,
										BigDecimal.ROUND_HALF_UP).floatValue());
								weightCount = 0;
							}

							reply.detail = buf.toString().getBytes();
						}
					}
					break;
				case 2:
					if (reply.status == 0) {
						if (reply.detail.length > 0) {
							// This can become null when the payload is shorter than 14 bytes; a
							// status of 1 is reported as over weight, and other statuses keep the
							// raw bytes.
							reply.detail = formatBodyFatDetail(reply.detail);
						}
					} else if (reply.status == 1) {
						reply.detail = toBytes("over weight");
					}
					break;
				case 4:
					String temp = null;
					// Status 0 counts as success for both close and unit change replies; any other
					// status is reported as a failure.
					if (reply.status == 0) {
						temp = "close succeed";
					} else {
						temp = "close fail";
					}
					reply.detail = toBytes(temp);
					break;
				case 6:
					String mode = null;

					if (reply.detail.length > 0) {
						// A first byte of zero picks the first mode label and any other value the
						// second; an empty detail stays as it is.
						if (reply.detail[0] == (byte) 0) {
							mode = "体脂模式";
						} else {
							mode = "体重模式";
						}
						reply.detail = toBytes(mode);
					}
					break;
				case 5:
					String tmp = null;

					if (reply.status == 0) {
						tmp = "change succeed";
					} else {
						tmp = "change fail";
					}
					reply.detail = toBytes(tmp);
					break;
				default:
					break;
				}
			}

		}
		return replies;
	}

}
