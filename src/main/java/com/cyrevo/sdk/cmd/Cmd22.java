/*
 * Acknowledges the end-of-measurement frame with a four-byte reply and returns the byte at offset
 * 4.
 */
package com.cyrevo.sdk.cmd;

//测量结束，只需应答
public class Cmd22 extends ACmd<Byte> {
	public static final byte CMD_ID = 0x22;

	@Override
	protected byte[] _a2s(){ return new byte[]{0x41,0x04,0x05,CMD_ID};}

	@Override
	protected Byte _s2a(byte[] data, Byte arg){ return data[4]; }

	@Override
	public String getTAG() {
		return "Cmd22:测量结束";
	}
}
