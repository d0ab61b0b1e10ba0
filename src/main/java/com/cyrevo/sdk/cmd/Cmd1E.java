/*
 * Sends a fixed four-byte request ending in CMD_ID; the result is reply byte 4, and the argument
 * is ignored.
 */
package com.cyrevo.sdk.cmd;

public class Cmd1E extends ACmd<Byte> {
	public static final byte CMD_ID = 0x1E;
	
	@Override 
	protected byte[] _a2s(){ return new byte[]{0x41,0x04,0x05,CMD_ID};}
	
	@Override
	protected Byte _s2a(byte[] data, Byte ver){ return data[4]; }

	@Override
	public String getTAG() {
		return "Cmd1E:读软件版本";
	}
}
