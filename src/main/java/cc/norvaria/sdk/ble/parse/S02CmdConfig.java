/*
 * Maps S02 test commands to reply payload lengths: 20 gives 16 bytes, 33–34 give 1, 80–83 give 4,
 * and anything else gives 0.
 */
package cc.norvaria.sdk.ble.parse;

/**
 * S02测试命令的应答数据长度
 */
public class S02CmdConfig {

	public static byte getPayloadLengthByCommand(short command) {
		switch (command) {
			case 20: // 设备名
				return 16;
			case 33: // 升级
			case 34:
				return 1;
			case 80:
			case 81:
			case 82:
			case 83:
				return 4;
			default:
				return 0;
		}
	}
}
