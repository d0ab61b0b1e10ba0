/*
 * Builds the visitor-weighing request from stored age, height and sex, and reads the scale's reply
 * byte at offset 4.
 */
package com.cyrevo.sdk.cmd;

//访客称重：用户位 9，带性别、年龄、身高
public class Cmd15_09 extends ACmd<Byte> {
	public static final byte CMD_ID = 0x15;
	public static final byte VISITOR = 0x09;

	private int age;
	private int height;
	private int sex;

	/**
	 * @param sex 0 男，1 女
	 */
	public void setValues(int age, int height, int sex) {
		this.age = age;
		this.height = height;
		this.sex = sex;
	}

	/**
	 * Length byte 0x08 matches the eight-byte frame; each value is cast to one byte, so a height
	 * of 180 is sent as 0xB4.
	 */
	@Override
	protected byte[] _a2s(){ return new byte[]{0x41,0x08,0x05,CMD_ID,VISITOR,(byte)sex,(byte)age,(byte)height};}

	//秤回复当前称重的用户编号
	@Override
	protected Byte _s2a(byte[] data, Byte arg){ return data[4]; }

	@Override
	public String getTAG() {
		return "Cmd15_09:访客称重";
	}
}
