package com.dalravik.common;

/**
 * 解码得到的数据包：包类型（1 回弹, 2 状态, 3 数据）、功能字、状态字和数据；info 为可读的描述。
 * packetInfo 0 marks bytes that held no valid packet.
 */
public class AudioDataPacketInfo {
	/**
	 * AcceptDualThread drops packets with 0 before saving or delivering them.
	 */
	public int packetInfo;
	public short function;
	public short status;
	public short[] data = new short[0];
	public String info = "";
}
