/*
 * Holds one item cut from a body-data frame: the type code byte, a two-byte offset added to the
 * frame's base time, and a copy of the payload that follows. The caller must ensure that start + 3
 * + length fits in data, which parseFrames checks before it builds an item.
 */
package cc.norvaria.sdk.ble.parse;

import cc.norvaria.sdk.ble.utils.DataUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BodyDataMeta {
	public byte item;
	public String timeStamp;
	public byte[] data;
	public long time;

	public BodyDataMeta(long timeStamp, byte[] data, int start, int length,
						int format) {
		DecimalFormat df = new DecimalFormat("######0.000");
		this.item = data[start];
		byte[] temp = new byte[2];
		System.arraycopy(data, start + 1, temp, 0, 2);
		int offset = DataUtils.byteArrayToIntHto(temp);
		offset = Math.abs(offset);
		this.time = timeStamp + offset;

		// Seconds with a millisecond fraction. For example, base 5000 ms and offset 250 give time
		// 5250 and timeStamp "5.250"; the integer division drops any sub-second part of the base.
		this.timeStamp = df.format((timeStamp / 1000L + offset / 1000.0D));

		this.data = new byte[length];
		System.arraycopy(data, start + 3, this.data, 0, length);
	}

	public int getDataLength() {
		// Adds the code byte and the two offset bytes, giving the item's full span so the parser
		// can step to the next item.
		return this.data.length + 3;
	}

	@Override
	public String toString() {
		return "[item=" + this.item + ", data.length=" + this.data.length
				+ ", date=" + new SimpleDateFormat("yyyy-MM-dd,hh:mm:ss.SSS").format(new Date(time)) + "]";
	}
}
