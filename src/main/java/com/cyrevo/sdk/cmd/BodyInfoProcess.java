package com.cyrevo.sdk.cmd;

import com.cyrevo.sdk.BodyInfo;
import com.cyrevo.sdk.HexUtils;
import com.cyrevo.sdk.TimeUtils;

public class BodyInfoProcess{
	
	/**
	 * parse received data to bean.
	 * @param bodyInfo - return, the object
	 * @param data - received data
	 */
	public static void setGroup1(BodyInfo bodyInfo, byte[] data) {
		// Shorter or null frames are ignored and leave bodyInfo unchanged; 17 bytes covers the
		// highest index read, data[16].
		if (data == null || data.length < 17) {
			return;
		}
		bodyInfo.setGroup1(data[6], 
				TimeUtils.toTimeMillis(data[7], data[8], data[9], data[10]), 
				HexUtils.hexBytes2Int(data[11], data[12]) / 200f, 
				HexUtils.hexBytes2Int(data[13], data[14]) / 10f, 
				HexUtils.hexBytes2Int(data[15], data[16]) / 10f);
	}
	
	/**
	 * parse received data to bean.
	 * @param bodyInfo - return, the object
	 * @param data - received data
	 */
	public static void setGroup2(BodyInfo bodyInfo, byte[] data) {
		// Needs 14 bytes, since data[13] is the last read; shorter frames leave bodyInfo
		// untouched.
		if (data == null || data.length < 14) {
			return;
		}
		bodyInfo.setGroup2(HexUtils.hexBytes2Int(data[7], data[8]) / 10f, 
				data[9] / 10f, 
				HexUtils.hexBytes2Int(data[10], data[11]), 
				data[12], 
				data[13]);
	}
}
