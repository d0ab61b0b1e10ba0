/*
 * Builds the command 0x60 0x50 whose two-byte body is the low version byte followed by the high
 * version byte, the same order the constructor takes them.
 */
package com.zalsarel.lib.core.response;

public class ForceUpdateResponse extends BaseAppResponseV2 {

	private byte highVersion;
	private byte lowVersion;

	public ForceUpdateResponse(byte lowVersion, byte highVersion) {
		this.lowVersion = lowVersion;
		this.highVersion = highVersion;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x60, 0x50 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { lowVersion, highVersion };
	}

}
