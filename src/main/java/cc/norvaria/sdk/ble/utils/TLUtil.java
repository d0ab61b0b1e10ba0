/*
 * Computes and checks the trailing CRC-8 byte of a frame.
 */
package cc.norvaria.sdk.ble.utils;

/**
 * 帧校验：CRC-8（多项式0x07，初值0），覆盖除最后一字节外的全部字节，最后一字节为校验值
 */
public class TLUtil {

	public static byte calcDataCrcInBytes(byte[] data) {
		int crc = 0;
		for (int i = 0; i < data.length - 1; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
			}
			// Masks back to 8 bits, because the left shifts build up in an int.
			crc &= 0xFF;
		}
		return (byte) crc;
	}

	public static boolean validateCRC8(byte[] data) {
		// Null input or fewer than two bytes fails, since there must be at least one byte to
		// check.
		return data != null && data.length > 1 && calcDataCrcInBytes(data) == data[data.length - 1];
	}
}
