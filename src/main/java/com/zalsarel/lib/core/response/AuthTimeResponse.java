/*
 * Builds a response with command id 0x10 0x10 whose body is the current Unix time in seconds, as
 * four bytes. BaseAppResponseV2 frames it during construction.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.utils.ByteConvert;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class AuthTimeResponse extends BaseAppResponseV2 {

	public AuthTimeResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { 0x10, 0x10 };
	}

	@Override
	public byte[] getRealDataBody() {
		return createTimeData();
	}

	private byte[] createTimeData() {
		// The four-byte buffer matches the int written into it; the byte order is whatever
		// ByteConvert.intToBytes produces.
		ByteBuffer byteBuffer = ByteBuffer.allocate(0x04);
		// The int cast overflows once the seconds count passes 2^31 - 1.
		int now = (int) TimeUnit.MILLISECONDS.toSeconds(System
				.currentTimeMillis());
		byteBuffer.put(ByteConvert.intToBytes(now));
		return byteBuffer.array();
	}

}
