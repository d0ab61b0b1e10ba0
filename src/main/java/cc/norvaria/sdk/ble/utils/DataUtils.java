/*
 * Converts between a short and two big-endian bytes. For example, 0x1234 gives {0x12, 0x34}, and
 * those two bytes convert back to 4660.
 */
package cc.norvaria.sdk.ble.utils;

/**
 * 字节转换
 */
public class DataUtils {

	/**
	 * 高字节在前：[0]高字节，[1]低字节
	 */
	public static byte[] shortToByteArray(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	/**
	 * 两字节，高字节在前
	 */
	public static int byteArrayToIntHto(byte[] data) {
		return (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
	}
}
