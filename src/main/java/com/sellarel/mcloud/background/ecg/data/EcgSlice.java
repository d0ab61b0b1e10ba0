/*
 * Decodes one ECG packet into an EcgSlice. The packet is a four-byte timestamp, then a flag byte
 * split into mode, speed, accuracy and channel, then up to 125 two-byte samples. The sample range
 * is logged before the slice is returned.
 */
package com.sellarel.mcloud.background.ecg.data;

import android.util.Log;

import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.TimeCodec;

public class EcgSlice {

	public int timestamp; // 最小时间单位：1秒
	public byte mode; // ECG压缩模式
	// 0:250S/S
	public byte speedFlag = 0;
	// 0:16bit
	public byte accuracyFlag = 1;
	public byte channel = 1;
	public long timeGuard = 0;
	public short[] samples;
	public long timeMark = 0;
	public long timeSpan = 0;

	public static EcgSlice parse(byte[] detail, int off, int len) {
		// Buffers under 25 bytes are rejected, and so is a len under 25 unless the buffer is
		// exactly 25 bytes.
		if (detail.length < 25 || (detail.length > 25 && len < 25)) {
			return null;
		}
		if (off < 0 || off > detail.length) {
			return null;
		}
		// len is clamped to the bytes left after off, so the sample reads stay inside detail.
		len = Math.min(len, detail.length - off);
		if (len < 5) {
			return null;
		}
		EcgSlice ecg = new EcgSlice();
		int offset = off;
		ecg.timestamp = IOUtils.byteArrayToInt(detail, offset);
		offset += 4;
		// Flag byte 0x35 gives mode 3, speed 0, accuracy 1 and channel 1.
		int tmp = detail[offset++] & 0x0ff;
		ecg.mode = (byte) (tmp >> 4);
		ecg.speedFlag = (byte) ((tmp & 0x08) >> 3);
		ecg.accuracyFlag = (byte) ((tmp & 0x04) >> 2);
		ecg.channel = (byte) (tmp & 0x03);
		// TODO 125用常量代替；
		int maxSize = Math.max(Math.min((len - 5) / 2, 125), 0);
		ecg.samples = new short[maxSize];
		int ecgMax = 600000;
		int ecgMin = -600000;
		for (int i = 0; i < ecg.samples.length; i++) {
			ecg.samples[i] = IOUtils.byteArrayToShort(detail, offset + i * 2);
			// ecgMin ends up holding the largest sample and ecgMax the smallest, so the log shows
			// [smallest, largest].
			if (ecg.samples[i] > ecgMin) {
				ecgMin = ecg.samples[i];
			}
			if (ecg.samples[i] < ecgMax) {
				ecgMax = ecg.samples[i];
			}
		}
		Log.v("SLICE", "ecg_slice_range = [" + ecgMax + ", " + ecgMin + "]");
		return ecg;
	}

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();
		buff.append("timestamp   ").append(TimeCodec.toMillis(timestamp)).append("\r\n");
		// The accuracy and speed lines appear only when their flag is 0.
		if (accuracyFlag == 0) {
			buff.append("accurcy     ").append("16bit").append("\r\n");
		}
		if (speedFlag == 0) {
			buff.append("speed     ").append("250S/S").append("\r\n");
		}
		buff.append("mode        ").append(mode).append("\r\n");
		buff.append("chanel      ").append(channel).append("\r\n");
		buff.append("size        ").append(samples.length);
		return buff.toString();
	}
}
