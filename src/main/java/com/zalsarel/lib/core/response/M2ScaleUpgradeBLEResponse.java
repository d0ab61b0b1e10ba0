/*
 * Builds the command 0x60 0x80 with an empty data body; only the checksum, command id, zero byte
 * and a length of 0 follow the header.
 */
package com.zalsarel.lib.core.response;

public class M2ScaleUpgradeBLEResponse  extends BaseAppResponseV2 {



	public M2ScaleUpgradeBLEResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x60 ,  (byte)0x80 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[0];
	}

}
