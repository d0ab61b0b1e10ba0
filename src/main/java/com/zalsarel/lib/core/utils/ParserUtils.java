package com.zalsarel.lib.core.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * This class provides methods to parse the data from characteristics.
 */
public class ParserUtils {

	private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	public static String parse(final BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		return parse(data);
	}

	public static String parse(final BluetoothGattDescriptor descriptor) {
		final byte[] data = descriptor.getValue();
		return parse(data);
	}

	/**
	 * Method parses binary data and converts the result to String
	 * 
	 * @return data from characteristic as String
	 */
	public static String parse(final byte[] data) {
		// Null and empty data both give an empty string with no 0x prefix.
		if (data == null || data.length == 0)
			return "";
		// Each byte takes two hex digits plus a dash separator, with none after the last: 3 bytes
		// give 8 chars, as in 0A-FF-10.
		final char[] out = new char[data.length * 3 - 1];
		for (int j = 0; j < data.length; j++) {
			// Masking with 0xFF turns the signed byte into 0..255 so the shifts index HEX_ARRAY
			// within bounds.
			int v = data[j] & 0xFF;
			out[j * 3] = HEX_ARRAY[v >>> 4];
			out[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
			if (j != data.length - 1)
				out[j * 3 + 2] = '-';
		}
		return "(0x) " + new String(out);
	}

}
