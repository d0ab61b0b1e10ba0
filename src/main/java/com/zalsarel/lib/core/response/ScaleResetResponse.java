/*
 * Builds the empty-bodied reply for command 0x60 0x20 that resets the scale.
 */
package com.zalsarel.lib.core.response;

/**
 * 重置秤的响应命令
 */
public class ScaleResetResponse extends BaseAppResponseV2{

	public ScaleResetResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{(byte) 0x60, (byte) 0x20};
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[0];
	}

}
