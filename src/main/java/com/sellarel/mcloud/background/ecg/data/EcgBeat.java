/*
 * Decodes a packed heart-rate record into EcgBeat objects. A four-byte header carries a start time
 * and, in its fourth byte, a spacing in seconds. Two-byte entries follow and end at the first 0xFF
 * 0xFF pair. Each entry becomes one beat, timed at the start plus its index times the spacing.
 */
package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.TimeCodec;

public class EcgBeat {
	public int timeStamp;
	public short heartRate;// 心率
	public byte interval;//1, 60, 0
	public boolean electrodeDrop;// 电极是否掉落
	public boolean powerLow;// 电量是否过低
	public boolean hasEvent;// 是否有按键事件

	public static EcgBeat[] parseBeats(byte[] detail, int off, int len) {
		if (detail.length <= len) {
			len = detail.length;
		}
		int offset = off;
		int beatLen = (len - 4) >> 1;
		// Fewer than four bytes leaves no complete header, so null is returned.
		if (beatLen < 0) {
			return null;
		}
		int ts = IOUtils.byteArrayToInt(detail, offset) & 0x0ffffff00;
		long tsMillis = TimeCodec.toMillis(ts);
		byte interval = detail[offset + 3];
		offset += 4;
		int num = 0;
		for (int i = 0; i < beatLen; offset += 2) {
			// Counting stops at the 0xFF 0xFF terminator, which does not become a beat.
			if (detail[offset + 1] == -1 && detail[offset] == -1) {
				break;
			}
			i++;
			num++;
		}
		EcgBeat[] beats = new EcgBeat[num];
		offset = off;
		offset += 4;
		for (int i = 0; i < num; offset += 2, i++) {
			short ht = (short) ((detail[offset + 1] + 256) % 256);
			short mk = (short) (detail[offset] & 1);
			EcgBeat blk = new EcgBeat();
			// Bit 0 of the first byte is a ninth bit, so bytes 0x01, 0x2C give 256 + 44 = 300.
			blk.heartRate = (short) (mk * 256 + ht);
			// With interval 60, beat 2 lands 120000 ms after the header time.
			blk.timeStamp = TimeCodec.fromMillis(interval * 1000 * i + tsMillis);
			blk.interval = interval;
			beats[i] = blk;
		}
		return beats;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Only the upper 16 bits of timeStamp are printed.
		buff.append("timeStamp      ").append(timeStamp >> 16).append("\r\n");
		buff.append("heartRate         ").append(heartRate).append("\r\n");
		buff.append("electrodeDrop         ").append(electrodeDrop)
				.append("\r\n");
		buff.append("powerLow").append(powerLow).append("\r\n");
		buff.append("hasEvent").append(hasEvent).append("\r\n");
		return buff.toString();
	}
}
