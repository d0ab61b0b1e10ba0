/*
 * Sends a fixed four-byte request ending in CMD_ID and returns reply bytes 4 through 9 as one hex
 * string.
 */
package com.cyrevo.sdk.cmd;

import com.cyrevo.sdk.HexUtils;

public class Cmd1D extends ACmd<String> {
	public static final byte CMD_ID = 0x1D;
	
	@Override 
	protected byte[] _a2s(){ return new byte[]{0x41,0x04,0x05,CMD_ID};}
	
	@Override
	protected String _s2a(byte[] data, String id){ 
		// Six bytes give a twelve-character result, and the id argument is ignored.
		return HexUtils.bytes2HexStr(new byte[]{data[4],data[5],data[6],data[7],data[8],data[9]}); 
	}
	
	@Override
	public String getTAG() {
		return "Cmd1D:读ID";
	}
}
