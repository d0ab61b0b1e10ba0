/*
 * Covers both directions of a history-record exchange. An instance builds the 0x10 0x00 reply
 * carrying one sequence byte. The static parser checks a received message's checksum and decodes
 * it into a HistoryRecord.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

public class HistoryRecordResponse extends BaseAppResponseV2 {

	/**
	 * The frames are built in the constructor, so changing this field afterwards does not alter
	 * them.
	 */
	public byte dataSequence;

	public HistoryRecordResponse(byte dataSeq) {
		dataSequence = dataSeq;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x10, 0x00 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { dataSequence };
	}

	/*
	 * Parser the history record data sent by the M2 scale
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public static HistoryRecord parserFromRequestData(byte[] data) {
		HistoryRecord record = new HistoryRecord();
		if (!BinaryUtil.checkSumForRequestData(data)) {
			Trace.e("CheckSum not satisfied for given data:"
					+ BinaryUtil.byteArrayToHexString(data));
			// A failed checksum returns an empty HistoryRecord rather than null.
			return record;
		}

		// Skips the first 6 bytes. The record then needs at least 12 bytes (input length 18 or
		// more), or the reads below throw ArrayIndexOutOfBoundsException.
		byte[] recordData = Arrays.copyOfRange(data, 6, data.length);
		// 历史数据记录序号 0-255
		record.setDataSequence(recordData[0]);
		// ORing with 0x100 forces a 9-digit binary string, and substring(1) drops that marker,
		// leaving exactly 8 digits with leading zeros; 0x12 becomes "00010010".
		String re = Integer.toBinaryString(
				0x100 | (0xFF &
				// 阻抗测量标志
				// 0：测量个人信息
				// 1：测量阻抗
				// 2：不测量阻抗
						ScanUtils.readUnSignedValueFromByteArray(new byte[] { recordData[1] })))
				.substring(1);
		// String indexes 0-3 hold the byte's high four bits, and indexes 4-7 hold its low four
		// bits.
		record.setScaleImpFlag(ScanUtils.getSubFlagValueAtIndex(re, 0, 1,
								2, 3));
		// 测量信号：
		// 测量失败	0
		// 测量成功	1
		// 测量体重	2
		// 测量体脂	3
		record.setScaleMode(ScanUtils.getSubFlagValueAtIndex(re,4, 5,6, 7));
		// 瞬时功率百分比
		record.setScalePower(ScanUtils.readUnSignedValueFromByteArray(new byte[] { recordData[2], recordData[3] }));
		// UTC 时间戳
		record.setUtcTimeStamp(ScanUtils.readUnSignedValueFromByteArray(new byte[] { recordData[4], recordData[5], recordData[6], recordData[7] }));

		// 体重，值等于采样值除以10
		int weight =ScanUtils.readUnSignedValueFromByteArray(new byte[] { recordData[8], recordData[9], });
		// The raw sample is stored without scaling, and the impedance below is stored the same
		// way.
		record.setWeight(weight);
		// 阻抗，单位0.1 ohm，值等于采样值除以10
		int imp = ScanUtils.readUnSignedValueFromByteArray(new byte[] { recordData[10], recordData[11], });
		record.setImpediance(imp);
		return record;
	}

}
