/*
 * Holds the thermometer's service UUID and connect-confirm characteristic UUID, which callers pass
 * to BLeService's read, write and notify methods.
 */
package com.zendatro.bleutil;

import java.util.UUID;

/**
 * 温度计的服务与特征UUID（16位短UUID，基于蓝牙基础UUID）
 */
public class BLEstr {
	/**
	 * The connect-confirm characteristic fff1 is looked up inside this fff0 service.
	 */
	public static final UUID CST_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/** 连接确认特征，写入 BLEcommend.CMD_CONFIRM */
	public static final UUID CST_TEMP_CONNECT_CONFIRM_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
}
