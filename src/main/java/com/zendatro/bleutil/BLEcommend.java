package com.zendatro.bleutil;

/**
 * 写给温度计的指令
 */
public class BLEcommend {
	/** 连接确认 */
	public static final byte[] CMD_CONFIRM = new byte[]{0x01};
}
