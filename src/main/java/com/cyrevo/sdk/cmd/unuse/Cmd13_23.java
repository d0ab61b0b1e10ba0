/*
 * Sends a fixed four-byte request ending in CMD_ID; _s2a returns null for every reply, so this
 * command yields no value.
 */
package com.cyrevo.sdk.cmd.unuse;

import com.cyrevo.sdk.cmd.ACmd;

public class Cmd13_23 extends ACmd<Byte> {
	public static final byte CMD_ID = 0x13;
	
	@Override 
	protected byte[] _a2s(){ return new byte[]{0x41,0x04,0x05,CMD_ID};}
	
	@Override
	protected Byte _s2a(byte[] data, Byte arg){ return null; }

	@Override
	public String getTAG() {
		return "Cmd13_23";
	}
}
