/*
 * Builds a framed outbound message and hands it out in 20-byte chunks. A subclass supplies a
 * command id and a data body. Each subclass constructor calls initializeAuthResponse after setting
 * its own fields. That call builds the body (checksum, command id, a zero byte, the data length,
 * then the data), prepends an 8-byte header carrying the total length, and counts frames. Callers
 * then loop on hasMoreFrame and getNextFrame, which share the currentFrame counter.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.nio.ByteBuffer;
import java.util.Arrays;

abstract public class BaseAppResponseV2 {

	private int totalFrames;
	private int currentFrame = 0;
	private byte[] mtotalResponseBody;

	/**
	 * Must run after the subclass fields are assigned, because it calls the abstract getters.
	 * Running it from this class's constructor would read unset fields.
	 */
	protected final void initializeAuthResponse() {
		byte[] responseBody = getResponseBody();
		int lenght = responseBody.length + 8;
		byte[] headerData = getResponseHeaderWithLength(lenght);

		mtotalResponseBody = BinaryUtil.combineArrays(headerData, responseBody);

		totalFrames = parserTotalFrame(lenght);
	}

	public final byte[] getResponseBody() {
		byte[] cmdId = getResponseCommandId();
		byte[] dataBody = getRealDataBody();
		// Adds 4 for two command id bytes, the zero byte and the length byte, which assumes a
		// two-byte command id. The length byte keeps only the low 8 bits of the data length.
		ByteBuffer bodyBuffer = ByteBuffer.allocate(dataBody.length + 4);

		bodyBuffer.put(cmdId);
		bodyBuffer.put((byte) 0x00);
		bodyBuffer.put((byte) dataBody.length);
		bodyBuffer.put(dataBody);

		byte[] realBody = bodyBuffer.array();

		byte[] checkSum = BinaryUtil.checkSum(realBody, realBody.length);

		// The checksum covers command id, zero byte, length and data, and is placed ahead of them.
		bodyBuffer = ByteBuffer.allocate(realBody.length + checkSum.length);
		bodyBuffer.put(checkSum);
		bodyBuffer.put(realBody);
		return bodyBuffer.array();
	}

	/**
	 * Builds the 8-byte frame header carrying the total length.
	 * 
	 * @param length
	 * @return
	 */
	public final byte[] getResponseHeaderWithLength(int length) {
		Trace.w("App push response lenght: " + length);
		// Byte.parseByte on the hex text accepts only 0 to 0x7f, so the total length must stay at
		// most 127 or NumberFormatException is thrown. For example, 20 gives "14", which becomes
		// byte 0x14.
		String sizeStr = Integer.toHexString(length);
		byte[] byteHeader = new byte[8];
		byteHeader[0] = (byte) 0xfe;
		byteHeader[1] = (byte) 0x01;
		byteHeader[2] = 0;
		byteHeader[3] = Byte.parseByte(sizeStr, 16);
		byteHeader[4] = (byte) 'u';
		byteHeader[5] = (byte) '1';
		byteHeader[6] = 0;
		byteHeader[7] = 0;
		return byteHeader;
	}

	/**
	 * Ceiling of length / 20: a length of 28 gives 1 + 1 = 2 frames, and 40 gives exactly 2.
	 */
	private static int parserTotalFrame(int length) {
		int remainder = length % 20;
		return length / 20 + (remainder > 0 ? 1 : 0);
	}

	public final boolean hasMoreFrame() {
		return currentFrame < totalFrames;
	}

	public final byte[] getTotalResponseBody() {
		return mtotalResponseBody;
	}

	/**
	 * Advances the counter before slicing, so the first call returns bytes 0-19 and the last call
	 * is cut at the body end; a 28-byte message yields 20 bytes, then 8. Guard calls with
	 * hasMoreFrame: past the last frame this returns an empty array or throws
	 * IllegalArgumentException.
	 */
	public final byte[] getNextFrame() {
		currentFrame++;
		int begin = (currentFrame - 1) * 20;
		int end = currentFrame * 20;
		int lenght = mtotalResponseBody.length;
		return Arrays.copyOfRange(mtotalResponseBody, begin,
				end > lenght ? lenght : end);
	}

	public abstract byte[] getResponseCommandId();

	public abstract byte[] getRealDataBody();

	public enum ResponseCommandType {
		request_config_wifi, request_config_display, request_scale_FOA, request_history_data, request_pull_version_power, request_scale_reset, request_display_FOA, request_scale_log, request_force_upgrade_scale_hardware, request_scale_clear, request_M2_scale_wifi, request_M2_scale_config, request_M2_scale_upgradeWifi, request_M2_scale_upgradeBLE;
	}

}
