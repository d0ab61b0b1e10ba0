/*
 * Maps a read command code to its reply payload length: 57 and 60 give 1 byte, 64 and 66 give 2,
 * and anything else gives 0.
 */
package cc.norvaria.sdk.ble.parse;

/**
 * 读命令的应答数据长度
 */
public class BleCmdConfig {

	public static byte getPayloadLengthByCommand(short command) {
		switch (command) {
			case 57: // 电量
			case 60: // 工作模式
				return 1;
			case 64: // 硬件版本
			case 66: // 软件版本
				return 2;
			default:
				return 0;
		}
	}
}
