package com.dalravik.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 音频通信常量与各测量类型的指令帧。
 * A command frame is seven 0xaa, 0xab, the body length, the body (the command value 0x30 + its
 * number), the checksum (0xff XORed with the body) and 0x7e, the frame of the Bluetooth meters.
 */
public class AudioConstants {

	/**
	 * With 32 samples per bit, this gives about 1378 bits per second.
	 */
	public static final int SAMPLE_RATE = 44100;
	/** Output signal: samples per bit (one sine period). */
	public static final int SAMPLES_PER_BIT = 32;
	/** Input signal: smoothed samples within this of zero carry no pulse. */
	public static final int NOISE_FLOOR = 2000;

	/** measure type -> (command number -> frame) */
	public static final Map<String, Map<Integer, short[]>> CMD_MAP = new HashMap<String, Map<Integer, short[]>>();

	static {
		Map<Integer, short[]> ear = new HashMap<Integer, short[]>();
		for (int cmd : new int[] { 1, 2, 4, 6, 7, 8, 9 }) {
			// Example: command 2 gives 0xaa ×7, 0xab, 1, 0x32, 0xcd (0xff^0x32), 0x7e, which is 12
			// values.
			ear.put(cmd, frame(0x30 + cmd));
		}
		CMD_MAP.put("EarTemperatureMachine", ear);
		Map<Integer, short[]> sugar = new HashMap<Integer, short[]>();
		for (int cmd : new int[] { 1, 2, 5 }) {
			sugar.put(cmd, frame(0x30 + cmd));
		}
		CMD_MAP.put("BloodSugarMachine", sugar);
	}

	private static short[] frame(int... body) {
		// The 11 extra values are seven 0xaa, 0xab, the length, the checksum and 0x7e.
		short[] frame = new short[body.length + 11];
		for (int i = 0; i < 7; i++) {
			frame[i] = 0xaa;
		}
		frame[7] = 0xab;
		frame[8] = (short) body.length;
		int check = 0xff;
		for (int i = 0; i < body.length; i++) {
			frame[9 + i] = (short) body[i];
			check ^= body[i];
		}
		frame[9 + body.length] = (short) check;
		frame[10 + body.length] = 0x7e;
		return frame;
	}
}
