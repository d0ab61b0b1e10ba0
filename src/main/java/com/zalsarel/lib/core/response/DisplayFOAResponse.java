/*
 * Builds the command 0x60 0x10 whose body is a zero byte, then the low byte of the hardware
 * version, then the software version bytes as given.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;

public class DisplayFOAResponse extends BaseAppResponseV2 {

	private int hwVersion;
	private byte[] swVersion;

	public DisplayFOAResponse(int hwVersion, byte[] swVersion) {
		this.hwVersion = hwVersion;
		this.swVersion = swVersion;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x60, 0x10 };
	}

	@Override
	public byte[] getRealDataBody() {
		// Index 0 stays zero, and only the low 8 bits of hwVersion fit in index 1.
		byte[] bodyTemp = new byte[2];
		bodyTemp[1] = (byte) hwVersion;
		return BinaryUtil.combineArrays(bodyTemp, swVersion);
	}

}
