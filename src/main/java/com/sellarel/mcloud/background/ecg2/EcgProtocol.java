/*
 * Converts commands to device frames and received bytes back into Reply objects for the ECG
 * device. pack checks the payload size fixed for each command code, then buildPacket frames it as
 * 0xC6, command, one length byte, data and a checksum. unpack appends each received chunk to an
 * internal buffer and, using checkPacket, cuts out replies framed as 0x6C, command, sequence byte,
 * two-byte length at offset 3, payload and checksum. A partial packet stays in the buffer until a
 * later unpack call completes it, so chunks must be passed in arrival order.
 */
package com.sellarel.mcloud.background.ecg2;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EcgProtocol {
	/**
	 * Both sequence fields are static, so every instance shares them; this class never assigns
	 * them, so they stay 0.
	 */
	private static byte sendSeq;
	private static byte recvSeq;
	private int bufferLength;
	/**
	 * Bytes 0 to bufferLength-1 are data still unparsed; unpack grows the array when needed and
	 * shifts parsed packets out.
	 */
	private byte[] buffer = new byte[2048];
	private EcgLogFiles logger = EcgLogFiles.getInstance();

	private int getPayloadLength(byte[] buffer) {
		// Reads the reply payload length from bytes 3 and 4; checkPacket rejects a negative
		// result.
		int length = IOUtils.byteArrayToShort(buffer, 3);
		return length;
	}

	/**
	 * Returns 0 for a complete valid packet, -1 for a wrong header byte or negative length, -2
	 * when too few bytes have arrived yet, and -3 for a checksum mismatch; unpack handles each
	 * case differently.
	 */
	private int checkPacket(byte[] ret, int length) {
		// Five bytes are the smallest header that holds the length field.
		if (length < 5) {
			Log.e("processor", "package length " + length);
			return -2;
		}
		int head = IOUtils.signedConvertToUnsigned(ret[0]);
		if (head != 0x6C) {
			Log.e("processor", "header");
			return -1;
		}

		// The device sequence number is the upper nibble of byte 2; a mismatch is only logged.
		byte nsNr = ret[2];
		nsNr>>>=4;
		nsNr &= 0x0f;
		Log.d("processor", "NS = " + nsNr + "mNR=" + recvSeq);

		if (nsNr != recvSeq) {
			// 序号不一致只记录，不中断解析
			Log.e("processor", "NS NR ");
		}

		int payload = getPayloadLength(ret);
		if (payload < 0) {
			Log.e("processor", "payload length " + payload);
			return -1;
		}
		// Total packet size is the 5-byte header, the payload and 1 checksum byte, e.g. a 3-byte
		// payload needs 9 bytes.
		int len = 5 + payload + 1;
		if (length < len) {
			Log.e("processor", "package length " + length + ",len=" + len);
			return -2;
		}

		// Sums every byte before the checksum as unsigned; only the low byte of the sum is passed
		// to getComplement.
		long sum = 0;
		for (int i = 0; i < len - 1; ++i) {
			sum += (long) IOUtils.signedConvertToUnsigned(ret[i]);
		}
		byte dstCheck = IOUtils.getComplement((byte) sum);
		if (dstCheck != ret[len - 1]) {
			Log.e("EcgIO", "check = " + dstCheck + ", slave check = "
					+ ret[len - 1]);
			return -3;
		}
		return 0;
	}

	/**
	 * Commands 10, 11 and 53 wait 2500 ms for a reply; all others wait 1500 ms.
	 */
	public int getTimeout(int cmd) {
		switch(cmd){
		case 11:
		case 10:
		case 53:
			return 2500;
		}
		return 1500;
	}

	public boolean isValidReply(int cmd, int command) {
		// Reply codes 31 to 35 are never accepted. Otherwise a reply counts if it matches the sent
		// command or is code 0.
		if (command > 30 && command < 36) {
			return false;
		}
		return cmd == command || command == 0;
	}

	private byte[] buildPacket(byte cmd, byte[] data) {
		Log.v("EcgIO", "send data=" + sendSeq + "mNR =" + recvSeq);
		int length = data == null ? 0 : data.length;
		// Frame is 3 header bytes, the data and 1 checksum byte, e.g. null data gives 4 bytes: C6,
		// cmd, 00, check. The data length is stored in a single byte.
		byte[] ptr = new byte[length + 4];

		ptr[0] = (byte) 0xc6;
		ptr[1] = cmd;
		ptr[2] = (byte) length;

		if (data != null) {
			System.arraycopy(data, 0, ptr, 3, data.length);
		}

		long sum = 0;
		for (int i = 0; i < length + 3; ++i)
			sum += (long) IOUtils.signedConvertToUnsigned(ptr[i]);
		// sum & 0xff
		byte test = (byte) sum;
		byte check = IOUtils.getComplement(test);

		// The sum plus check is only logged here; the frame is unchanged.
		test += check;
		Log.v("processor", "check = " + test);
		ptr[length + 3] = check;
		return ptr;
	}

	/**
	 * Re-validates the packet and returns null when it is invalid or its payload length is 0, so
	 * callers must handle a null detail.
	 */
	private byte[] extractPayload(byte[] ret, int ret_length) {
		byte[] payload = null;
		if (checkPacket(ret, ret_length) == 0) {
			if (ret_length < 4)
				return payload;

			int payloadLength = getPayloadLength(ret);
			if (payloadLength > 0) {
				payload = new byte[payloadLength];
				System.arraycopy(ret, 5, payload, 0, payloadLength);
			}
		}
		return payload;
	}

	public int getPacketCount() {
		return 0;
	}

	/**
	 * A reply coded 54 that answers some other command is reported as one to skip.
	 */
	public boolean isIgnore(int expected, int read) {
		return expected != read && read == 54;
	}

	/**
	 * Returns null for an unknown command code or when data is not the exact size that command
	 * requires, e.g. 2 bytes for 15. Commands 10 and 11 always send the single byte 1 and ignore
	 * cmd.data. Command 12 passes data through unchecked.
	 */
	public byte[] pack(Command2 cmd) {
		byte[] _cmd = null;
		byte[] data = cmd.data;
		switch (cmd.command) {
		case 0:
			_cmd = buildPacket((byte) 0, null);
			break;
		case 1:
			_cmd = buildPacket((byte) 1, null);
			break;
		case 2:
			if (data == null || data.length != 7)
				return null;
			_cmd = buildPacket((byte) 2, data);
			break;
		case 3:
			_cmd = buildPacket((byte) 3, null);
			break;
		case 4:
			_cmd = buildPacket((byte) 4, null);
			break;
		case 5:
			if (data == null || data.length != 1)
				return null;
			_cmd = buildPacket((byte) 5, data);
			break;
		case 8:
			_cmd = buildPacket((byte) 8, null);
			break;
		case 9:
			_cmd = buildPacket((byte) 9, null);
			break;
		case 10:
			_cmd = buildPacket((byte) 10, new byte[] { 1 });
			break;
		case 11:
			_cmd = buildPacket((byte) 11, new byte[] { 1 });
			break;
		case 12:
			_cmd = buildPacket((byte) 12, data);
			break;
		case 15:
			if (data == null || data.length != 2)
				return null;
			_cmd = buildPacket((byte) 15, data);
			break;
		case 16:
			if (data == null || data.length != 2)
				return null;
			_cmd = buildPacket((byte) 16, data);
			break;
		case 17:
			if (data == null || data.length != 2)
				return null;
			_cmd = buildPacket((byte) 17, data);
			break;
		case 21:
			_cmd = buildPacket((byte) 21, null);
			break;
		case 22:
			if (data == null || data.length != 41)
				return null;
			_cmd = buildPacket((byte) 22, data);
			break;
		case 51:
			_cmd = buildPacket((byte) 51, null);
			break;
		case 52:
			_cmd = buildPacket((byte) 52, null);
			break;
		case 53:
			if (data == null || data.length != 4)
				return null;
			_cmd = buildPacket((byte) 53, data);
			break;
		case 54:
			if (data == null || data.length != 4)
				return null;
			_cmd = buildPacket((byte) 54, data);
			break;
		case 55:
			if (data == null || data.length != 4)
				return null;
			_cmd = buildPacket((byte) 55, data);
			break;
		case 56:
			if (data == null || data.length != 4)
				return null;
			_cmd = buildPacket((byte) 56, data);
			break;
		case 57:
			if (data == null || data.length != 4)
				return null;
			_cmd = buildPacket((byte) 57, data);
			break;
		case 58:
			if (data == null || data.length != 8)
				return null;
			_cmd = buildPacket((byte) 58, data);
			break;
		case 59:
			if (data == null || data.length != 2)
				return null;
			_cmd = buildPacket((byte) 59, data);
			break;
		case 60:
			if (data == null || data.length != 3)
				return null;
			_cmd = buildPacket((byte) 60, data);
			break;
		case 100:
			if (data == null || data.length != 1)
				return null;
			_cmd = buildPacket((byte) 100, data);
			break;
		case 101:
			if (data == null || data.length != 1)
				return null;
			_cmd = buildPacket((byte) 101, data);
			break;
		case 102:
			if (data == null || data.length != 1)
				return null;
			_cmd = buildPacket((byte) 102, data);
			break;
		default:
			break;
		}
		return _cmd;
	}

	public Reply[] unpack(int cmd, byte[] response) {
		// Grows the buffer to exactly the needed size, keeping the existing unparsed bytes.
		if (bufferLength + response.length > buffer.length) {
			buffer = Arrays.copyOf(buffer, bufferLength + response.length);
		}
		System.arraycopy(response, 0, buffer, bufferLength, response.length);
		bufferLength += response.length;

		Log.v("EcgIO", "recv for cmd =" + cmd + "bufferLen = " + bufferLength
				+ ", recv =" + IOUtils.cmdToString(buffer, bufferLength));
		
		List<Reply> result = new ArrayList<Reply>();
		while (true) {
			// 解析出包有什么问题吗？（是不是起始字符不是0x6c, 是不是校验和出错， 是不是数据包的长度问题）
			int rc = checkPacket(buffer, bufferLength);
			// 起始字符不是0x6c
			if (rc == -1) {
				// 对于这里来说，缓冲区里面的垃圾数数据先丢弃了
				Arrays.fill(buffer, (byte) 0);
				// A bad header means the buffer cannot be resynchronised, so all pending bytes are
				// dropped.
				bufferLength = 0;
				Log.e("EcgIO", "recv for cmd =" + cmd + "failed = " + rc);
				logger.logReceived("[error: not start with C6]：" + IOUtils.cmdToString(buffer, bufferLength));
				break;
			} else if (rc == -2) {
				// An incomplete packet keeps its bytes so the next unpack call can append the
				// rest.
				Log.e("EcgIO", "recv for cmd =" + cmd + "failed = " + rc);
				break;
			} else {
				logger.logReceived(buffer[1] + "\t" +  IOUtils.cmdToString(buffer, bufferLength));
				if (rc == -3) {
					
					logger.logReceived("[error] check err");
					// 校验错误：是当前命令就丢弃这个数据包，不是就丢掉整个缓冲区
					if (cmd == buffer[1]) {
						// 丢弃这个数据包
						int pay = getPayloadLength(buffer);
						// Drops one packet of 5 header bytes, the payload and 1 checksum byte,
						// e.g. 8 bytes for a 2-byte payload, then shifts the remainder to the
						// front.
						bufferLength = bufferLength - (pay + 4 +1 +1);
						if (bufferLength < 0)
							bufferLength = 0;
						System.arraycopy(buffer, 5 + pay + 1, buffer, 0,
								bufferLength);
						Log.e("EcgIO", "recv for cmd =" + cmd + "failed = "
								+ rc + "return cmd=" + buffer[1]);
					} else {
						// 不是当前命令， 丢掉整个缓冲区
						Arrays.fill(buffer, (byte) 0);
						bufferLength = 0;
						Log.e("EcgIO", "recv for cmd =" + cmd + "failed = "
								+ rc);
					}
					// After a checksum error parsing stops even if more packets follow; they stay
					// buffered for the next call.
					break;
				}
				Log.v("EcgIO", "recv for cmd =" + cmd + "bufferLen = "
						+ bufferLength + ", recv content="
						+ IOUtils.cmdToString(buffer, bufferLength));
				int len = getPayloadLength(buffer);
				byte[] payload = extractPayload(buffer, bufferLength);
				Reply reply = new Reply();
				reply.command = buffer[1];
				reply.status = 0;
				// Reply code 0 is reported as the requested command with status 1. The worker
				// reads status > 0 as a reply carrying no usable data.
				if (reply.command == 0x00) {
					reply.command = cmd;
					reply.status = 1;
				}

				reply.detail = payload;
				int detailLength = reply.detail == null ? 0 : reply.detail.length;
				
				Log.v("EcgIO", "send command reply cmd = " + reply.command + "["
						+ detailLength + "]" + "for cmd = " + cmd);

				result.add(reply);
				// Consumes the parsed packet (payload + 6 bytes); a result of 0 or less means the
				// buffer is empty.
				bufferLength = bufferLength - (len + 4 + 1 + 1);
				if (bufferLength <= 0) {
					bufferLength = 0;
					break;
				} else {
					Log.v("EcgIO", "reply cmd = " + reply.command + "for cmd = "
							+ cmd);
					System.arraycopy(buffer, 5 + len + 1, buffer, 0,
							bufferLength);
					// rc can only be 0 at this point, so the loop goes on to parse the next
					// buffered packet.
					if (rc == 0) {
						continue;
					} else
						break;
				}
			}
		}

		Reply[] array = new Reply[0];
		// Returns null rather than an empty array when no complete packet was parsed.
		return result.size() > 0 ? result.toArray(array) : null;
	}
}
