/*
 * Sends a six-byte hardware ID parsed from hex text; the reply byte at offset 4 is returned.
 */
package com.cyrevo.sdk.cmd;

import com.cyrevo.sdk.HexUtils;

//设置硬件ID：6 字节，即读ID（Cmd1D）得到的 12 位十六进制串
public class Cmd1C extends ACmd<Byte> {
	public static final byte CMD_ID = 0x1C;

	private byte[] id = new byte[6];

	public void setId(String id) {
		byte[] bytes = HexUtils.hexStr2Bytes(id);
		// Bytes past six are dropped; a shorter string overwrites only the leading bytes, leaving
		// earlier ones in place.
		System.arraycopy(bytes, 0, this.id, 0, Math.min(bytes.length, this.id.length));
	}

	@Override
	protected byte[] _a2s(){ return new byte[]{0x41,0x0A,0x05,CMD_ID,id[0],id[1],id[2],id[3],id[4],id[5]};}

	@Override
	protected Byte _s2a(byte[] data, Byte arg){ return data[4]; }

	@Override
	public String getTAG() {
		return "Cmd1C:设置ID";
	}
}
