/*
 * Checks one decoded byte list and splits it into an AudioDataPacketInfo. It takes the index from
 * findStartofFrame as the length byte, verifies the XOR checksum over the body, then copies the
 * packet type, function, status and remaining data bytes. Any failed step returns the packet with
 * packetInfo 0 and a short reason in info.
 */
package com.dalravik.decode;

import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;

import java.util.List;

/**
 * 解析解码结果：帧头（七个0xaa和0xab）之后为长度、包内容和校验（0xff与内容逐个异或）。
 * 包内容依次为包类型、功能字、状态字和数据。
 */
public class AudioResultAnalyzer {

	public AudioDataPacketInfo analyze(AudioDecodeResult result) {
		AudioDataPacketInfo packet = new AudioDataPacketInfo();
		List<Short> values = result.details;
		int start = AudioUtils.findStartofFrame(values);
		if (start == -1 || start >= values.size()) {
			packet.info = "no frame";
			return packet;
		}
		int length = values.get(start);
		// A body needs at least type, function and status, and its checksum must lie inside the
		// list. For example, with start 8 and length 4, the body is 9..12 and the checksum is at
		// 13, so at least 14 values are needed.
		if (length < 3 || start + 1 + length >= values.size()) {
			packet.info = "incomplete frame";
			return packet;
		}
		int check = 0xff;
		for (int i = start + 1; i <= start + length; i++) {
			check ^= values.get(i);
		}
		if (check != values.get(start + 1 + length)) {
			packet.info = "checksum error";
			return packet;
		}
		packet.packetInfo = values.get(start + 1);
		packet.function = values.get(start + 2);
		packet.status = values.get(start + 3);
		// The data length is the body length minus the three leading fields, so length 3 gives an
		// empty array.
		packet.data = new short[length - 3];
		for (int i = 0; i < packet.data.length; i++) {
			packet.data[i] = values.get(start + 4 + i);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("packet=").append(packet.packetInfo).append(",function=").append(packet.function)
				.append(",status=").append(packet.status).append(",data=");
		for (short value : packet.data) {
			sb.append(value).append(' ');
		}
		packet.info = sb.toString().trim();
		return packet;
	}

	public String resultListToString(AudioDecodeResult result) {
		StringBuilder sb = new StringBuilder();
		for (Short value : result.details) {
			// Prints each value as at least two hex digits; for example, 170 prints aa and 7
			// prints 07.
			sb.append(String.format("%02x ", value));
		}
		return sb.toString().trim();
	}
}
