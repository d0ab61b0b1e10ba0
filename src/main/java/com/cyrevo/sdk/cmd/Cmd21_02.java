/*
 * Requests CMD_ID with selector 2, then fills the caller's BodyInfo through
 * BodyInfoProcess.setGroup2 and returns that same object.
 */
package com.cyrevo.sdk.cmd;

import com.cyrevo.sdk.BodyInfo;

//测量数据（2）
public class Cmd21_02 extends ACmd<BodyInfo> {
	public static final byte CMD_ID = 0x21;

	@Override 
	protected byte[] _a2s(){ return new byte[]{0x41,0x05,0x05,CMD_ID,2};}
	
	@Override
	protected BodyInfo _s2a(byte[] data, BodyInfo bodyInfo){ 
		// A reply shorter than 14 bytes leaves bodyInfo unchanged.
		BodyInfoProcess.setGroup2(bodyInfo, data);
		return bodyInfo;
	}

	@Override
	public String getTAG() {
		return "Cmd21_02:测量数据_2";
	}
}
