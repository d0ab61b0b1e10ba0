/*
 * Sends CMD_ID plus a one-byte parameter set by setValues, and returns reply byte 4.
 */
package com.cyrevo.sdk.cmd.unuse;

import com.cyrevo.sdk.cmd.ACmd;

public class Cmd11 extends ACmd<Byte> {
	public static final byte CMD_ID = 0x11;

	private int p_no;

	public void setValues(int p_no){
		this.p_no = p_no;
	}
 	
	@Override 
	protected byte[] _a2s(){ return new byte[]{0x41,0x05,0x05,CMD_ID,(byte)p_no};}
	
	@Override
	protected Byte _s2a(byte[] data, Byte arg){ return data[4]; }

	@Override
	public String getTAG() {
		return "Cmd11";
	}
}
