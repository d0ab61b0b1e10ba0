/*
 * Translates between ring command numbers and wire bytes. encode maps commands 1 to 7 onto fixed
 * packets from BluetoothUtils or onto packets built by RingSettings. decode splits a buffer with
 * Decode.decode, then replaces each reply's detail with readable text in the default charset. For
 * command 3 it also flips the shared RingSettings mode, which the next encode of command 3 reads,
 * and every command gets a 3000 ms timeout and matches only its own number.
 */
package com.sellarel.mcloud.background.oxygenring;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;

public class RingProtocol {

	/**
	 * Maps a signed byte to 0–255: -1 becomes 255 and -128 becomes 128.
	 */
	private int toUnsigned(byte b)
	{
		int r = b;
		
		if(r < 0)
		{
			r = 256 + r;
		}
		
		return r;
	}
	
	/**
	 * Reads a big-endian 24-bit value: bytes 0x01, 0x02, 0x03 give 65536 + 512 + 3 = 66051.
	 */
	private int toUnsignedMedium(byte b1, byte b2, byte b3)
	{
		return toUnsigned(b1)*256*256+toUnsigned(b2)*256+toUnsigned(b3);
	}
	
	/**
	 * Reads a big-endian 16-bit value from two given indexes: 0x01 then 0xF4 give 500.
	 */
	private int toUnsignedShort(byte[] data, int pos1, int pos2)
	{
		return toUnsigned(data[pos1]) * 256 + toUnsigned(data[pos2]);
	}
	
	private byte[] toBytes(String s)
	{
		return s.getBytes();
	}
	
	/**
	 * Returns null for fewer than six bytes. Bytes 0–3 become single numbers, bytes 4–5 the serial
	 * number, and any later bytes are ignored.
	 */
	private byte[] buildDateText(byte[] raw)
	{
		if(raw.length < 6)
			return null;
		
		String text = "" + toUnsigned(raw[0]) + "年";
		text += toUnsigned(raw[1]) + "月";
		text += toUnsigned(raw[2]) + "日";
		text += "第" + toUnsigned(raw[3]) + "批";
		text += ",序列号:" + toUnsignedShort(raw, 4, 5);

		return text.getBytes(); 
	}	
	
	/**
	 * Needs ten bytes: three single-byte readings, 24-bit steps from bytes 3–5, and 16-bit values
	 * from bytes 6–7 and 8–9. All fields are appended without separators.
	 */
	private byte[] buildInstanceText(byte[] raw)
	{
		if(raw.length < 10)
			return null;
		
		String text = "血氧饱和度:" + toUnsigned(raw[0]);
		text += "脉率值:" + toUnsigned(raw[1]);
		text += "步频:" + toUnsigned(raw[2]);
		text += "步数:" + toUnsignedMedium(raw[3], raw[4], raw[5]);
		text += "消耗卡路里:" + toUnsignedShort(raw, 6, 7);
		text += "移动距离:" + toUnsignedShort(raw, 8, 9);
		
		return text.getBytes();
	}
	
	/**
	 * A six-byte timestamp is followed by 7-byte records of 24-bit steps, 16-bit calories and
	 * 16-bit distance. A 20-byte input holds (20-6)/7 = 2 records, and a shorter tail is dropped.
	 */
	private byte[] buildCumulationText(byte[]raw)
	{
		if(raw.length < 6)
			return null;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(toUnsigned(raw[0])+"");
		sb.append("年");
		sb.append(toUnsigned(raw[1]));
		sb.append("月");
		sb.append(toUnsigned(raw[2]));
		sb.append("日");
		sb.append(toUnsigned(raw[3]));
		sb.append("时");
		sb.append(toUnsigned(raw[4]));
		sb.append("分");
		sb.append(toUnsigned(raw[5]));
		sb.append("秒").append("\r\n");
		
		for(int i=0;i<(raw.length-6)/7;i++)
		{
			sb.append("步数:").append(toUnsignedMedium(raw[6+i*7], raw[6+i*7+1], raw[6+i*7+2]));
			sb.append("消耗卡路里:").append(toUnsignedShort(raw, 6+i*7+3, 6+i*7+4));
			sb.append("移动距离:").append(toUnsignedShort(raw, 6+i*7+5, 6+i*7+6));
			sb.append("\r\n");
		}
	
		return sb.toString().getBytes();
	}
	
	/**
	 * Uses the same timestamp, followed by 3-byte records of single-byte readings; 13 bytes give
	 * (13-6)/3 = 2 records, with one byte left over.
	 */
	private byte[] buildTrendText(byte[] raw)
	{
		if(raw.length < 6)
			return null;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(toUnsigned(raw[0])+"");
		sb.append("年");
		sb.append(toUnsigned(raw[1]));
		sb.append("月");
		sb.append(toUnsigned(raw[2]));
		sb.append("日");
		sb.append(toUnsigned(raw[3]));
		sb.append("时");
		sb.append(toUnsigned(raw[4]));
		sb.append("分");
		sb.append(toUnsigned(raw[5]));
		sb.append("秒").append("\r\n");
		
		for(int i=0;i<(raw.length-6)/3;i++)
		{
			sb.append("血氧饱和度:").append(toUnsigned(raw[6+i*3]));
			sb.append("脉率值:").append(toUnsigned(raw[6+i*3+1]));
			sb.append("步频:").append(toUnsigned(raw[6+i*3+2]));
			sb.append("\r\n");
		}
		
		return sb.toString().getBytes();
	}
	
	public int getTimeout(int cmd) {
		
		return 3000;
	}

	public boolean matches(int cmdSend, int cmdRecv) {
		
		return cmdSend == cmdRecv;
	}

	/**
	 * An unknown command leaves bytes null and returns null. Command 3 picks cumulative or trend
	 * history from the shared mode.
	 */
	public byte[] encode(Command2 cmd) 
	{
		int[] bytes = null;
		switch(cmd.command)
		{
		case 1:
			bytes = BluetoothUtils.MEASURE_CMD_RING_QUERY_TERMINAL;
			break;
		case 2:
			bytes = BluetoothUtils.MEASURE_CMD_INSTANCE_DATA;
			break;
		case 3:
			if(RingSettings.getInstance().getMode() == RingSettings.MODE_CUMULATION)
				bytes = BluetoothUtils.MEASURE_CMD_HISTORY_DATA_CUMULATION;
			else
				bytes = BluetoothUtils.MEASURE_CMD_HISTORY_DATA_TREND;
			break;
		case 4:
			bytes = BluetoothUtils.MEASURE_CMD_CACHE;
			break;
		case 5:
			bytes = RingSettings.getInstance().buildUserInfoPacket();
			break;
		case 6:
			bytes = RingSettings.getInstance().buildTimePacket();
			break;
		case 7:
			bytes = RingSettings.getInstance().buildQueryPacket();
			break;
		}
		
		return bytes == null ? null : BluetoothUtils.intArrayToByte(bytes);
	}
	
	public Reply[] decode(int cmd, byte[] rawData) {
		// A null buffer returns null before Decode.decode runs.
		if(rawData == null)
			return null;
		
		Reply[] replies = Decode.decode(rawData, rawData.length, 200);
		
		for(final Reply reply : replies)
		{
			Log.i("ORProtocal", String.valueOf(reply.command));
			Log.i("ORProtocal", String.valueOf(reply.status));
			Log.i("ORProtocal", reply.detail == null ? "null" : String.valueOf(reply.detail.length));
			
			if(reply.detail != null)
			{
				switch(reply.command)
				{
				case 1:
					byte[] detailPlain;
					// Commands 1 to 3 drop the first detail byte before parsing. A one-byte detail
					// leaves an empty payload, so the builder returns null and the detail becomes
					// null; the same happens with any payload below the builder's minimum.
					if(reply.detail.length > 0){
						detailPlain = new byte[reply.detail.length-1];
						System.arraycopy(reply.detail, 1, detailPlain, 0, reply.detail.length - 1);
						reply.detail = buildDateText(detailPlain);
					}
					break;
				case 2:
					if(reply.detail.length > 1){
						detailPlain = new byte[reply.detail.length-1];
						System.arraycopy(reply.detail, 1, detailPlain, 0, reply.detail.length - 1);

						reply.detail = buildInstanceText(detailPlain);
					}
					break;
				case 3:
					byte flag = reply.detail.length > 0 ? reply.detail[0] : 0;
					if(reply.detail.length > 1){
						detailPlain = new byte[reply.detail.length-1];
						System.arraycopy(reply.detail, 1, detailPlain, 0, reply.detail.length - 1);

						// Flag 2 means cumulative data, and afterwards the mode switches to trend
						// for the next request; a flag of 3 switches it back to cumulation. Any
						// flag other than 2 is parsed as trend records.
						if(reply.detail[0] == 2) {
							reply.detail = buildCumulationText(detailPlain);

							RingSettings.getInstance().setMode(RingSettings.MODE_TREND);
						}
						else
							reply.detail = buildTrendText(detailPlain);
					}

					// This checks the raw flag saved before the detail was rewritten.
					if(flag == 3)
						RingSettings.getInstance().setMode(RingSettings.MODE_CUMULATION);
					
				
					break;
				case 4:
					// Only the low nibble of the status counts: 0x2B reads as success and 0x2A as
					// failure. Commands 5 to 7 apply the same test.
					String s = (reply.status & 0x0f) == 0x0b ? "cache succeed" : "cache fail";
					reply.detail = toBytes(s);
					break;
				case 5:
					s = (reply.status & 0x0f) == 0x0b ? "set userinfo succeed" : "set userinfo fail";
					reply.detail = toBytes(s);
					break;
				case 6:
					if((reply.status & 0x0f) == 0x0b)
						s = "set time succeed";
					else
						s = "set time fail";

					reply.detail = toBytes(s);
					break;
				case 7:
					if((reply.status & 0x0f) == 0x0b)
						s = "set time succeed";
					else
						s = "set time fail";

					reply.detail = toBytes(s);
					break;				
				}
			}
		}

		return replies;
	}

}
