package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * One analysed result record of the recorder. PAYLOAD per record: <u>4B</u>: time code (TimeCodec),
 * <u>2B</u>: value.
 */
public class EcgResult {
	public int timeStamp;
	public short value;

	public static EcgResult[] parseResults(byte[] detail, int off, int len) {
		if (detail == null) {
			return null;
		}
		if (detail.length <= len) {
			len = detail.length;
		}
		// len is an end index, not a count: len 20 with off 2 gives three 6-byte records, and a
		// partial record at the end is dropped.
		int num = (len - off) / 6;
		// Only off at least 6 beyond len gives null; a smaller overshoot gives an empty array.
		if (num < 0) {
			return null;
		}
		EcgResult[] results = new EcgResult[num];
		for (int i = 0, offset = off; i < num; i++, offset += 6) {
			EcgResult result = new EcgResult();
			result.timeStamp = IOUtils.byteArrayToInt(detail, offset);
			result.value = IOUtils.byteArrayToShort(detail, offset + 4);
			results[i] = result;
		}
		return results;
	}
}
