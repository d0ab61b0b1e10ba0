package com.cyrevo.sdk.cmd.unuse;

import com.cyrevo.sdk.BodyInfo;
import com.cyrevo.sdk.cmd.ACmd;
import com.cyrevo.sdk.cmd.BodyInfoProcess;

public class Cmd16_26_01 extends ACmd<BodyInfo[]> {
	public static final byte CMD_ID = 0x26;
	/**
	 * Starts at 0 and is overwritten by each reply, so the next request carries the last received
	 * serial number.
	 */
	private byte n;

	@Override
	protected byte[] _a2s(){ return new byte[]{0x41,0x06,0x05,(byte)0x26,n,0x01};}
	
	//1-byte int, the serial number, used as index into bodyInfos
	@Override
	protected BodyInfo[] _s2a(byte[] data, BodyInfo[] bodyInfos){ 
		n = data[4];
		// Bytes above 0x7F read as negative; these and indices past the array are skipped,
		// returning the array unchanged.
		if (bodyInfos != null && n >= 0 && n < bodyInfos.length) {
			BodyInfoProcess.setGroup1(bodyInfos[n], data);
		}
		return bodyInfos;
	}
	

	@Override
	public String getTAG() {
		return "Cmd16_26_01";
	}
}
