/*
 * Builds the command 0x60 0x40 with an empty data body; only the checksum, command id, zero byte
 * and a length of 0 follow the header.
 */
package com.zalsarel.lib.core.response;

public class M2ScaleUpgradeWifiResponse  extends BaseAppResponseV2 {



	public M2ScaleUpgradeWifiResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x60 ,  0x40 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[0];
	}

}
