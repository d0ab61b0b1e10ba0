/*
 * Parses BLE advertising data and checks command reply frames. Both scanners walk the same
 * length-type-value structures. Each structure's length byte counts its type byte and payload, so
 * the next structure starts length + 1 bytes later. The remaining helpers are stateless and read
 * the mark, command, status and length bytes laid out in the class comment.
 */
package cc.norvaria.sdk.ble.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 广播解析与命令帧判断。
 * 读命令 [B0][命令低字节][命令高字节][01][应答长度][CRC]，应答 [B0][命令低][命令高][状态][数据...][CRC]；
 * 写命令 [A0][命令低][命令高][长度][数据...][CRC]，应答 [A0][命令低][命令高][状态][结果][CRC]。状态0为成功。
 */
public class BleUtils {

	private static final int READ_MARK = 0xB0;
	private static final int WRITE_MARK = 0xA0;

	/**
	 * 广播中的厂商数据，以公司标识（前两字节，低字节在前）为键
	 */
	public static Map<Integer, byte[]> parseFromBytes(byte[] scanRecord) {
		Map<Integer, byte[]> map = new HashMap<>();
		// The walk ends at a zero length, at a structure that would run past the array, or when
		// fewer than two bytes remain. A null record yields an empty map.
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length; ) {
			int length = scanRecord[i] & 0xFF;
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			// Type 0xFF is manufacturer data. A length of at least 3 guarantees the type byte and
			// two company bytes, so the payload is the remaining length - 3 bytes. When a company
			// id repeats, the last structure wins.
			if ((scanRecord[i + 1] & 0xFF) == 0xFF && length >= 3) {
				int company = (scanRecord[i + 2] & 0xFF) | (scanRecord[i + 3] & 0xFF) << 8;
				byte[] data = new byte[length - 3];
				System.arraycopy(scanRecord, i + 4, data, 0, data.length);
				map.put(company, data);
			}
			i += length + 1;
		}
		return map;
	}

	/**
	 * 广播的16位服务列表中是否有命令服务
	 */
	public static boolean isFilterMyUUID(byte[] scanRecord) {
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length; ) {
			int length = scanRecord[i] & 0xFF;
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xFF;
			// Types 0x02 and 0x03 are the incomplete and complete 16-bit service UUID lists, two
			// bytes per entry with the low byte first. The j + 1 <= i + length bound skips a
			// trailing odd byte.
			if (type == 0x02 || type == 0x03) {
				for (int j = i + 2; j + 1 <= i + length; j += 2) {
					UUID uuid = UUIDUtils.uuid16((scanRecord[j] & 0xFF) | (scanRecord[j + 1] & 0xFF) << 8);
					if (UUIDUtils.CMD_SERVICE.equals(uuid)) {
						return true;
					}
				}
			}
			i += length + 1;
		}
		return false;
	}

	public static String byteToChar(byte[] data) {
		StringBuilder sb = new StringBuilder();
		// Reading stops at the first zero byte, and each byte becomes the char with the same
		// unsigned value, so {0x41, 0x42, 0, 0x43} gives "AB".
		for (byte b : data) {
			if (b == 0) {
				break;
			}
			sb.append((char) (b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 配对密码：序列号的后6字节
	 */
	public static byte[] generateSNPassWord(byte[] sn) {
		byte[] password = new byte[6];
		// sn must hold at least 6 bytes; otherwise the source offset is negative and arraycopy
		// throws.
		System.arraycopy(sn, sn.length - password.length, password, 0, password.length);
		return password;
	}

	/**
	 * 当前时间，秒，4字节低字节在前
	 */
	public static byte[] get_BleCmd_time() {
		long seconds = System.currentTimeMillis() / 1000L;
		// Only the low 32 bits of the seconds count are sent.
		return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
	}

	public static boolean isCMDReadResponse(byte[] data) {
		return data.length >= 5 && (data[0] & 0xFF) == READ_MARK;
	}

	public static boolean isCMDWriteResponse(byte[] data) {
		return data.length >= 5 && (data[0] & 0xFF) == WRITE_MARK;
	}

	public static boolean isCurrentCommandData(byte[] data, short command) {
		byte[] commandBytes = DataUtils.shortToByteArray(command);
		// data[1], the command low byte, is matched with commandBytes[1], and data[2], the high
		// byte, with commandBytes[0], so shortToByteArray must put the high byte first.
		return data.length >= 3 && data[1] == commandBytes[1] && data[2] == commandBytes[0];
	}

	/**
	 * 状态非0，或应答不足payloadLength字节
	 */
	public static boolean isCMDReadError(byte[] data, int payloadLength) {
		// The 5 covers the mark, two command bytes, status and CRC, so payloadLength 2 needs at
		// least 7 bytes. data[3] is read before the length test, so callers check the frame first,
		// as isCMDReadResponse does.
		return data[3] != 0 || data.length < payloadLength + 5;
	}

	public static boolean isCMDWriteError(byte[] data) {
		// The 6 covers the mark, two command bytes, status, one result byte and CRC.
		return data[3] != 0 || data.length < 6;
	}
}
