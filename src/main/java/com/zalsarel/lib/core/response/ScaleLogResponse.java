/*
 * Acknowledges each received log frame by echoing its sequence number under command 0x10 0x20.
 * parserFromRequestData() checks the checksum of a raw log packet and turns its payload into a
 * ScaleLogEntity.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

/** 
 * Log响应
 */
public class ScaleLogResponse extends BaseAppResponseV2 {
	/**
	 * The frame sequence echoed back as the single body byte.
	 */
	public byte dataSequence;// 数据帧序号

	public ScaleLogResponse(byte sequence) {
		dataSequence = sequence;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x10, (byte) 0x20 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { dataSequence };
	}

	/** 解析scale反馈数据 */
	public static ScaleLogEntity parserFromRequestData(byte[] scaleBytes) {
		ScaleLogEntity scaleLogEntity;
		if (BinaryUtil.checkSumForRequestData(scaleBytes)) {
			// Drops the first six bytes, which come before the payload.
			scaleBytes = Arrays.copyOfRange(scaleBytes, 6, scaleBytes.length);
			// 秤应答数据帧序号
			byte[] sequenceBytes = Arrays.copyOfRange(scaleBytes, 0, 2);
			// 测量数据
			byte[] dataBytes = Arrays.copyOfRange(scaleBytes, 2,
					scaleBytes.length);
			// Of the two sequence bytes, only the first goes into the entity, and the remaining
			// bytes are converted to text.
			scaleLogEntity = new ScaleLogEntity(sequenceBytes[0],
					BinaryUtil.convert(dataBytes));
		} else {
			Trace.e("Check sum of ScaleLog cannot be validated!");
			// When the checksum fails, the result is null, which callers must handle.
			scaleLogEntity = null;
		}
		return scaleLogEntity;
	}
}
