package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothDevice;

import com.dalravik.common.AudioUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

/**
 * Command frames of the mCloud devices and Bluetooth helpers.
 * <p>
 * A frame is seven 0xAA, 0xAB, the body length, the body, a checksum (0xFF XORed with every body
 * byte) and 0x7E, as BPData and TemperatureData build them. The first body byte is the command:
 * 0x30 plus the command number (0xB0 plus it for the basal thermometer, as its clear-data command),
 * then its parameters; the oxygen ring puts three zero bytes after the command.
 */
public class BluetoothUtils {

	/** Serial port profile, the RFCOMM service of the classic Bluetooth devices */
	public static final UUID PRIVATE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * frame(0x31) is AA×7, AB, 01, 31, CE, 7E, twelve values in all, since 0xFF ^ 0x31 = 0xCE.
	 */
	public static final int[] MEASURE_CMD_QUERY_TERMINAL = frame(0x31);
	public static final int[] MEASURE_CMD_START = frame(0x32);
	public static final int[] MEASURE_CMD_STOP = frame(0x33);
	public static final int[] MEASURE_CMD_DETECT_STATIC_PRESSURE = frame(0x34);
	public static final int[] MEASURE_CMD_RESEND_LAST_DATA = frame(0x35);
	// blood pressure settings (command 8)
	public static final int[] MEASURE_CMD_UNIT_MMHG = frame(0x38, 0x00);
	public static final int[] MEASURE_CMD_UNIT_KPA = frame(0x38, 0x01);
	public static final int[] MEASURE_CMD_VOICE_OPEN = frame(0x38, 0x02);
	public static final int[] MEASURE_CMD_VOICE_CLOSE = frame(0x38, 0x03);
	// scales
	public static final int[] MEASURE_CMD_BF_MEASURE = frame(0x32);
	public static final int[] MEASURE_CMD_MATERNAL_AND_CHILD = frame(0x33);
	public static final int[] MEASURE_CMD_CLOSE_DEVICE = frame(0x34);
	public static final int[] MEASURE_CMD_UNIT_KG = frame(0x35, 0x00);
	public static final int[] MEASURE_CMD_UNIT_BANG = frame(0x35, 0x01);
	public static final int[] MEASURE_CMD_MODEL_QUERY = frame(0x36);
	// basal thermometer
	public static final int[] MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL = frame(0xB1);
	public static final int[] MEASURE_CMD_TEMPERATURE_START = frame(0xB2);
	public static final int[] MEASURE_CMD_TEMPERATURE_STOP = frame(0xB3);
	public static final int[] MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA = frame(0xB5);
	public static final int[] MEASURE_CMD_TEMPERATURE_CLEAR_DATA = frame(0xB7, 0x00, 0xFF);
	// oxygen ring
	public static final int[] MEASURE_CMD_RING_QUERY_TERMINAL = frame(0x31, 0, 0, 0);
	public static final int[] MEASURE_CMD_INSTANCE_DATA = frame(0x32, 0, 0, 0);
	public static final int[] MEASURE_CMD_HISTORY_DATA_CUMULATION = frame(0x33, 0, 0, 0, 0x02);
	public static final int[] MEASURE_CMD_HISTORY_DATA_TREND = frame(0x33, 0, 0, 0, 0x03);
	public static final int[] MEASURE_CMD_CACHE = frame(0x34, 0, 0, 0);

	/**
	 * Eleven fixed values surround the body. The body length takes a single byte once narrowed.
	 */
	private static int[] frame(int... body) {
		int[] cmd = new int[body.length + 11];
		Arrays.fill(cmd, 0, 7, 0xAA);
		cmd[7] = 0xAB;
		cmd[8] = body.length;
		// The checksum starts at 0xFF and covers only the body, not the header or the length.
		int check = 0xFF;
		for (int i = 0; i < body.length; i++) {
			cmd[9 + i] = body[i];
			check ^= body[i];
		}
		cmd[9 + body.length] = check;
		cmd[10 + body.length] = 0x7E;
		return cmd;
	}

	public static byte[] intArrayToByte(int[] values) {
		// Keeps the low eight bits, so 0xAA becomes the byte -86.
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	public static boolean isMacAddr(String address) {
		// Six hex pairs joined by colons, in either case. Null and dash-separated forms give
		// false.
		return address != null && address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}

	/** The first six id bytes: year, month, day, batch and a two-byte serial, as AudioUtils writes them. */
	public static String translateDeviceId(byte[] id) {
		// At most six bytes are used, read unsigned. A shorter id passes fewer values.
		short[] values = new short[Math.min(6, id.length)];
		for (int i = 0; i < values.length; i++) {
			values[i] = (short) (id[i] & 0xFF);
		}
		return AudioUtils.translateDeviceId(values);
	}

	public static String translateDeviceId(short[] id) {
		// Cut to six values and never padded. Values pass on without masking.
		return AudioUtils.translateDeviceId(Arrays.copyOf(id, Math.min(6, id.length)));
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
		// Found by reflection on btClass, so a missing method throws NoSuchMethodException. The
		// PIN is encoded in the platform charset.
		Method setPin = btClass.getMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(device, new Object[] { pin.getBytes() });
	}

	public static boolean createBond(BluetoothDevice device) throws Exception {
		return device.createBond();
	}

	public static boolean removeBond(BluetoothDevice device) throws Exception {
		// Called by reflection because removeBond is not public API. It throws if the method is
		// absent.
		Method removeBond = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBond.invoke(device);
	}
}
