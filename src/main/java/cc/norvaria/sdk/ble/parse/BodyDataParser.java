/*
 * Decodes the device's frames, with parseData1 as the entry point. A 7-byte time-stamp frame
 * stores its seconds in baseTimeMs and returns null, and a state frame also returns null. Any
 * other frame is walked by parseFrames into BodyDataMeta items keyed by code, with each item's
 * payload length taken from dataLengthMap. An unknown code or an item that overruns the frame ends
 * the walk early but keeps the items already read. Time stamps must arrive before data frames, or
 * item times count from zero.
 */
package cc.norvaria.sdk.ble.parse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BodyDataParser {
	public static final int BLECMD_TIME 				= 0x01;
	public static final int BLECMD_UPLOAD_DATA 			= 0x02;
	public static final int BLECMD_A3D_CLR 				= 0x07;
	public static final int BLECMD_POW_STATE				= 0x1A;
	public static final int BLECMD_PRES_SEA				= 0x18;
	public static final int BLECMD_GPS_STATE				= 0x1C;
	public static final int BLECMD_GPS_LEV					= 0x1D;
	public static final int BLECMD_CORE_MODE				= 0x1E;

	public static final int CODE_HW_STATE = 238;

	public static final int CODE_ECG_MONITOR 			= 0x01;		//数据包类型 => 心电状态
	public static final int CODE_HEART_RATE 			= 0x02;		//数据包类型 => 心率,单位BPM
	public static final int CODE_RR_INTERVALS 			= 0x03;		//数据包类型 => RR间期intervals,单位ms
	public static final int CODE_HRV_RATIO 				= 0x04;		//数据包类型 => 心跳差异LF/HF
	public static final int CODE_BREATHING_RATE 		= 0x05;		//数据包类型 => 呼吸率,单位BPM
	public static final int CODE_BREATHE_STRENGTH 		= 0x06;		//数据包类型 => 呼吸强度

	public static final int CODE_MUSCLE_MONITOR_UPPER 	= 0x07;		//数据包类型 => 上肌肉状态(X,Y,Z,肌肉程度,感应电极)
	public static final int CODE_MUSCLE_MONITOR_LOWER 	= 0x08;		//数据包类型 => 下肌肉状态(X,Y,Z,肌肉程度,感应电极)

	public static final int CODE_MUSCLE_IMBALANCE_UPPER = 0x09;		//数据包类型 => 上左右肌肉不平衡度百分比
	public static final int CODE_MUSCLE_IMBALANCE_LOWER = 0x0A;		//数据包类型 => 下左右肌肉不平衡度百分比

	public static final int CODE_STEP_COUNTER			= 0x0B;		//数据包类型 => 计步器(走路)
	public static final int CODE_CALORIES				= 0x0C;		//数据包类型 => 消耗卡路里
	public static final int CODE_STATE					= 0x0D;		//数据包类型 => 状态(正在跑步中,行走中,游泳中,已静止,已睡眠,)
	public static final int CODE_GPS						= 0x0E;		//数据包类型 => GPS经纬度坐标
	public static final int CODE_SPEED					= 0x0F;		//数据包类型 => 速度
	public static final int CODE_ALTITUDE				= 0x10;		//数据包类型 => 气压高度

	public static final int CODE_JZ_MUSCLE_UPPER 		= 0x11;		//数据包类型 => 肌肉在站立下测试的系统参数(上肌肉)
	public static final int CODE_JZ_MUSCLE_LOWER 		= 0x12;		//数据包类型 => 肌肉在站立下测试的系统参数(下肌肉)

	/**
	 * Static state shared by every parse, set only by time-stamp frames through parseData1 or
	 * setTimeStamp1.
	 */
	private static long baseTimeMs = 0L;
	private static Map dataLengthMap;

	public BodyDataParser()
	{
	}

	static
	{
		// Payload lengths per code, not counting the 3-byte header. For example, code 2 has a
		// 1-byte payload, so its item spans 4 bytes.
		dataLengthMap = new HashMap();
		dataLengthMap.put(Integer.valueOf(1), Integer.valueOf(50));
		dataLengthMap.put(Integer.valueOf(2), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(3), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(4), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(5), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(6), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(7), Integer.valueOf(15));
		dataLengthMap.put(Integer.valueOf(8), Integer.valueOf(12));
		dataLengthMap.put(Integer.valueOf(9), Integer.valueOf(16));
		dataLengthMap.put(Integer.valueOf(10), Integer.valueOf(8));
		dataLengthMap.put(Integer.valueOf(11), Integer.valueOf(4));
		dataLengthMap.put(Integer.valueOf(12), Integer.valueOf(4));
		dataLengthMap.put(Integer.valueOf(13), Integer.valueOf(4));
		dataLengthMap.put(Integer.valueOf(14), Integer.valueOf(12));
		dataLengthMap.put(Integer.valueOf(15), Integer.valueOf(4));
		dataLengthMap.put(Integer.valueOf(16), Integer.valueOf(4));
		dataLengthMap.put(Integer.valueOf(238), Integer.valueOf(1));
		dataLengthMap.put(Integer.valueOf(17), Integer.valueOf(60));
		dataLengthMap.put(Integer.valueOf(18), Integer.valueOf(48));
	}

	// splits a data frame into [code, 2-byte time offset, payload] items keyed by code
	private static HashMap parseFrames(byte[] data, int format) {
		HashMap map = new HashMap();

		// Stops once at most one byte remains. For example, the 8-byte frame [2,o,o,hr,5,o,o,br]
		// reads code 2 at start 0 (0+3+1=4 ≤ 8), moves to start 4, reads code 5 (4+4=8 ≤ 8), moves
		// to start 8 and ends with two entries.
		for (int start = 0; start < data.length - 1;) {
			int item = data[start] & 0xFF;
			int length = getDataLengthByCode(item);
			if (length <= 0) {
				// unknown code: its length is unknown, so stop parsing
				break;
			}
			if (start + 3 + length > data.length) {
				// item runs past the end of the frame: stop parsing
				break;
			}
			BodyDataMeta meta = new BodyDataMeta(baseTimeMs, data, start,
					length, format);
			// A repeated code overwrites the earlier item of that code.
			map.put(Integer.valueOf(item), meta);
			start += meta.getDataLength();
		}

		return map;
	}

	/**
	 * Reads 4 bytes little-endian, so [1,2,0,0] gives 513. A top byte of 0x80 or more wraps to a
	 * negative int. A null or short array returns 0, which cannot be told apart from a real zero.
	 */
	public static int byteToInt(byte[] data, int start) {
		int value = 0;
		int bitn;

		if ((data == null) || (data.length < start + 4)) {
			return 0;
		}
		for (int i = 0; i < 4; i++) {

			bitn = (data[(i + start)] & 0xFF) << i * 8;
			value += bitn;
		}
		return value;
	}

	/**
	 * Reads 2 bytes little-endian into a short, so [0xFF,0xFF] gives -1. A null or short array
	 * returns 0.
	 */
	public static short byteToShort(byte[] data, int start) {
		short value = 0;
		short bitn;

		if ((data == null) || (data.length < start + 2)) {
			return 0;
		}
		for (int i = 0; i < 2; i++) {
			bitn = (short) ((data[(i + start)] & 0xFF) << i * 8);
			value = (short) (value + bitn);
		}

		return value;
	}

	public static int getDataLengthByCode(int code) {
		if (dataLengthMap.containsKey(Integer.valueOf(code))) {
			return ((Integer) dataLengthMap.get(Integer.valueOf(code)))
					.intValue();
		}

		return -1;
	}

	/**
	 * True only for 7-byte frames whose first two bytes are 208 and 223.
	 */
	public static boolean isBodyDataHeader(byte[] data) {
		if ((isNonBodyDataFrameLength(data))
				&& (208 == (data[0] & 0xFF)))
			return 223 == (data[1] & 0xFF);
		return false;
	}

	public static boolean isNonBodyDataFrameLength(byte[] data) {
		return (data != null) && (7 == data.length);
	}

	public static boolean isStateFrame(byte[] data) {
		if (data != null) {
			// Accepts either the 7-byte or the 20-byte length. The second byte 238 matches
			// CODE_HW_STATE.
			return (7 == data.length || 20 == data.length) && ((208 == (data[0] & 0xff)) && (238 == (data[1] & 0xff)));
		}

		return false;
	}

	/**
	 * Checks only the length, not the header bytes.
	 */
	public static boolean isStateFrameFrameLength(byte[] data)
	{
		return (data != null) && (20 == data.length);
	}

	public static boolean isTimeStamp(byte[] data) {
		if (data != null && data.length == 7 && 208 == (data[0] & 0xff)
				&& 239 == (data[1] & 0xff)) {
			return true;
		}

		return false;
	}

	public static HashMap parseData1(byte[] data) {
		if (isTimeStamp(data)) {
			// Bytes 2 to 5 are little-endian seconds, scaled to ms. For example, 0x10,0,0,0 gives
			// 16 s, which becomes 16000 ms.
			baseTimeMs = (data[2] & 0xff) + ((data[3] & 0xff) << 8)
					+ ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
			baseTimeMs *= 1000L;
			new Date(baseTimeMs);
			return null;
		}

		if (isStateFrame(data)) {
			return null;
		}

		// Any frame that is neither a time stamp nor a state frame is treated as body data,
		// including null, which would fail on data.length.
		return parseFrames(data, 1);
	}

	/**
	 * Same time-stamp handling as parseData1 but returns nothing. Any other frame leaves
	 * baseTimeMs unchanged.
	 */
	public static void setTimeStamp1(byte[] data) {
		if (isTimeStamp(data)) {
			baseTimeMs = (data[2] & 0xff) + ((data[3] & 0xff) << 8)
					+ ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
			baseTimeMs *= 1000L;
		}
	}
}
