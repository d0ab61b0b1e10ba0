/*
 * Packs a DisplayConfig into the body of command 0x90 0x30 as a fixed 29-byte layout, in write
 * order. The order is: a flag byte, the outdoor and indoor intervals, city id, sync interval, time
 * zone, base time, weather pattern, power-save start and end, DST offset, DST start and end, and
 * server index. Every value comes from DisplayConfig getters, some already narrowed or encoded
 * there.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.utils.DisplayConfigBuffer;

public class DisplayConfigResponse extends BaseAppResponseV2 {

	private DisplayConfig displayConfig;

	public DisplayConfigResponse(DisplayConfig _config) {
		displayConfig = _config;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x90, 0x30 };
	}

	@Override
	public byte[] getRealDataBody() {
		return createResponseData();
	}

	private byte[] createResponseData() {
		// 29 = 1+2+2+2+1+2+4+1+2+2+1+4+4+1, the sum of every put below, so adding a field needs a
		// larger size.
		DisplayConfigBuffer buffer = new DisplayConfigBuffer(29);
		// Each alternative option sets one bit: bit 0 for LB, bit 1 for F, bit 2 for 12-hour time
		// and bit 3 for theme "B". Units are matched case-insensitively, while time format and
		// theme need an exact match. For example, LB with 12-hour time gives 0x05.
		byte flags = 0x00;
		if (DisplayConfig.CONFIG_OPTION_WEIGHT_UNIT[1]
				.equalsIgnoreCase(displayConfig.getWeightUnit())) {
			flags = resetBitForByte(flags, 0);
		}

		if (DisplayConfig.CONFIG_OPTION_TEMPRETURE_UNIT[1]
				.equalsIgnoreCase(displayConfig.getTempUnit())) {
			flags = resetBitForByte(flags, 1);
		}

		if (DisplayConfig.CONFIG_OPTION_TIME_FORMAT[0].equals(displayConfig
				.getTimeFormat())) {
			flags = resetBitForByte(flags, 2);
		}
		if (DisplayConfig.CONFIG_OPTION_BACKGROUND_THEME[1]
				.equals(displayConfig.getBackgroundColor())) {
			flags = resetBitForByte(flags, 3);
		}
		buffer.putByte(flags); // 1

		buffer.putShort((short) displayConfig.getOutdoorFreq()); // 2

		buffer.putShort((short) displayConfig.getIndoorFreq()); // 2

		// Parsed from decimal text and narrowed to short; the default time zone "480" goes out as
		// 0x01E0.
		buffer.putShort((short) Integer.valueOf(displayConfig.getCityId())
				.intValue()); // 2

		buffer.putByte((byte) displayConfig.getTimeSyncFreq()); // 1
		buffer.putShort((short) Integer.valueOf(displayConfig.getTimeZone())
				.intValue()); // 2

		buffer.putInt(displayConfig.getBaseTime()); // 4

		// The pattern code "1", "2" or "3" is parsed into a single byte.
		buffer.putByte(Integer.valueOf(displayConfig.getWeatherPttern())
				.byteValue()); // 1
		// getPowerStart gives {minute, hour}, and byteToShort makes the minute the low byte, so
		// the default 60 minutes becomes the short value 0x0100.
		buffer.putShort(byteToShort(displayConfig.getPowerStart()));

		buffer.putShort(byteToShort(displayConfig.getPowerEnd()));

		buffer.putByte(displayConfig.getDstOffset());
		buffer.putInt(displayConfig.getDstFrom());
		buffer.putInt(displayConfig.getDstTo());

		buffer.putByte(displayConfig.getServerIndex());

		return buffer.getBytes();
	}

	/**
	 * Joins data[0] as the low byte and data[1] as the high byte, so it needs at least two bytes;
	 * {30, 1} gives 0x011E = 286.
	 */
	public static short byteToShort(byte[] data) {
		short value = 0;
		// 取出第一个字节并需要把byte转成int的自动类型提升
		// 把这个byte的低八位都填到value的低八位
		value = (short) (data[0] & 0xFF);
		// 取出第二个字节并需要把左移8位填写到value的高八位
		value |= (short) (((short) (data[1] & 0xFF)) << 8);
		return value;
	}

	/**
	 * ORs in the bit at index: flags 0x01 with index 2 gives 0x05.
	 */
	private static byte resetBitForByte(byte flags, int index) {
		return (byte) (flags | (1 << index));
	}

}
