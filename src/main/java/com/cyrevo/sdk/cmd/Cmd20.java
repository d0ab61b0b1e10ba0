/*
 * Parses a weight frame into the caller's Cmd20Values and sends a four-byte acknowledgement.
 */
package com.cyrevo.sdk.cmd;

import com.cyrevo.sdk.HexUtils;

//体重：[4] 稳定标志（0 为稳定的最终体重），[5..6] 体重，单位 5 克
public class Cmd20 extends ACmd<Cmd20.Cmd20Values> {
	public static final byte CMD_ID = 0x20;

	public static class Cmd20Values {
		public int stableFlag;
		public float weight;
	}

	//收到体重后的应答
	@Override
	protected byte[] _a2s(){ return new byte[]{0x41,0x04,0x05,CMD_ID};}

	@Override
	protected Cmd20Values _s2a(byte[] data, Cmd20Values values){
		values.stableFlag = data[4];
		// Dividing by 200 turns 5-gram units into kg: 0x3A 0x98 is 15000, giving 75.0.
		values.weight = HexUtils.hexBytes2Int(data[5], data[6]) / 200f;
		return values;
	}

	@Override
	public String getTAG() {
		return "Cmd20:体重";
	}
}
