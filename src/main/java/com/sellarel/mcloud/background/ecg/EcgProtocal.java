/*
 * Encodes commands into byte frames for the ECG device and decodes the device's reply bytes into
 * Reply objects. pack checks the payload size each command needs and hands it to buildFrame, which
 * adds a four-byte header and a trailing checksum byte. unpack appends each received chunk to an
 * internal buffer. It then validates the leading frame with verifyFrame, turns each complete frame
 * into a reply and shifts it out, keeping a partial frame for the next call. Received traffic and
 * errors also go to EcgLogReporter, and the sequence numbers are static, so every instance shares
 * them.
 */
package com.sellarel.mcloud.background.ecg;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EcgProtocal {

	private EcgLogReporter logReporter = EcgLogReporter.getInstance();

	public static final int TIME_OUT_TICKS = 100;

	/**
	 * Public error codes; verifyFrame returns its own -1, -2 and -3, and of these only -2 matches
	 * one of the constants (ERROR_READ_INCOMPLETE).
	 */
	public static final int ERROR_READ_TIMEOUT = -1;
	public static final int ERROR_READ_INCOMPLETE = -2;
	public static final int ERROR_OUTPUT_SOCKET_BROKEN = -3;
	public static final int ERROR_INPUT_SOCKET_BROKEN = -4;
	public static final int ERROR_COMMAND_QUEUE_BROKEN = -5;

	public static final int ERROR_HEADER_MARK = -6;
	public static final int ERROR_NS_NR_UNMATCH = -7;
	public static final int ERROR_SIZE_UNMATCH = -8;
	public static final int ERROR_CHECK = -9;

	/**
	 * Sequence numbers packed into the two nibbles of header byte 2; being static, they are shared
	 * by every instance.
	 */
	private static byte sendSeq = 0;

	private static byte recvSeq = 0;

	/**
	 * Reassembly buffer kept across unpack calls; bufferLength counts the valid bytes at its
	 * start, and frames are parsed from index 0.
	 */
	private byte[] buffer = new byte[2048];
	private int bufferLength;

	/**
	 * Header byte 3 read as unsigned (0..255); a whole frame is this value plus 5 bytes.
	 */
	private int getPayloadLength(byte[] data) {
		return IOUtils.signedConvertToUnsigned(data[3]);
	}

	// returns 0 if valid, -1 on bad header mark, -2 if incomplete, -3 on checksum error
	private int verifyFrame(byte[] header, int length) {

		// check header
		int headerMark = IOUtils.signedConvertToUnsigned(header[0]);
		// A received frame must start with 0x6C; any other first byte makes unpack discard the
		// whole buffer.
		if (headerMark != 0x6C) {
			Log.e("processor", "header");
			return -1;
		}

		// The high nibble of byte 2 is compared with recvSeq, but a mismatch is only logged and
		// the frame is still accepted.
		byte i = (byte) ((header[2] >>> 4) & 0xF);
		Log.d("processor", "NS = " + i + "mNR=" + recvSeq);
		if (i != recvSeq) {
			Log.e("processor", "NS NR ");
		}

		// check length
		short len = IOUtils.signedConvertToUnsigned(header[3]);
		// Total frame size is 4 header bytes plus the payload plus 1 checksum byte; e.g. byte 3 =
		// 2 gives 7, so fewer than 7 buffered bytes returns -2 and unpack waits for more.
		len += 5;
		if (length < len) {
			Log.e("processor", "length =" + length + ", len=" + len);
			return ERROR_READ_INCOMPLETE;
		}

		// check checksum

		long check = 0;
		int index = 0;
		// Sums the unsigned values of every byte before the checksum, e.g. bytes 0 to 5 of a
		// 7-byte frame; the complement of the sum's low byte must equal byte 6.
		while (index < len - 1) {
			int val = IOUtils.signedConvertToUnsigned(header[index]);
			check += val;
			index++;
		}
		byte verify = IOUtils.getComplement(((byte) check));
		if (verify != header[len - 1]) {
			Log.e("EcgIO", "check = " + verify + ", slave check = " + header[len - 1]);
			return -3;
		}
		return 0;
	}

	private byte[] buildFrame(byte cmd, byte[] data) {

		Log.v("EcgIO", "send data=" + sendSeq + "mNR =" + recvSeq);

		byte[] sendData;
		// A null payload is allowed and gives a bare 5-byte frame.
		int dataLength = (data == null) ? 0 : data.length;

		// head(4) + check(1)
		sendData = new byte[dataLength + 4 + 1];

		// Outgoing frames start with 0xC6, and byte 1 carries the command code.
		sendData[0] = (byte) 0xC6;
		sendData[1] = cmd;

		// The high nibble holds the send sequence and the low nibble the receive sequence, each
		// masked to 4 bits.
		sendData[2] = (byte) ((sendSeq & 0x0F) << 4 | (recvSeq & 0x0F));
		// The length is cast to a byte, so the header can describe at most 255 payload bytes; pack
		// passes at most 26.
		sendData[3] = (byte) dataLength;

		if (data != null) {
			System.arraycopy(data, 0, sendData, 4, data.length);
		}

		long check = 0;

		// The checksum covers every byte except the last; only the low byte of the sum is kept,
		// and IOUtils.getComplement turns it into the trailing byte.
		for (int i = 0; i < dataLength + 4; i++) {
			int val = IOUtils.signedConvertToUnsigned(sendData[i]);
			check += val;
		}

		byte cmp = (byte) check;
		byte next = IOUtils.getComplement(cmp);
		// verify is only logged: it is the checksum byte added to the truncated sum.
		byte verify = (byte) (cmp + next);
		Log.v("processor", "check = " + verify);

		sendData[sendData.length - 1] = next;

		return sendData;
	}

	/**
	 * Returns the payload of the frame at the buffer start, or null when verifyFrame rejects it or
	 * it declares a zero-length payload; unpack reaches it only after a 0 result.
	 */
	private byte[] extractPayload(byte[] buffer, int length) {
		int verifyResult = verifyFrame(buffer, length);
		byte[] payload = null;
		if (verifyResult != 0 || length < 4) {
			return null;
		}

		int payloadLen = getPayloadLength(buffer);
		if (payloadLen > 0) {
			payload = new byte[payloadLen];
			System.arraycopy(buffer, 4, payload, 0, payloadLen);
		}

		return payload;
	}

	/**
	 * True only when the next value differs from the current one and equals 54, the code of
	 * CMD.FECTH_LATEST_VRG; e.g. (53, 54) is true, while (54, 54) and (53, 55) are false.
	 */
	public boolean isIgnore(int currentIs, int nextIs) {
		return (currentIs != nextIs) && (nextIs == 54);
	}

	/**
	 * START_MONITOR and STOP_MONITOR get 2000 and every other command gets 1500.
	 */
	public int getExpiration(int cmd) {
		if (cmd == CMD.START_MONITOR || cmd == CMD.STOP_MONITOR) {
			return 2000;
		} else {
			return 1500;
		}
	}

	/**
	 * Reply codes above 35 pass whatever was sent; otherwise the reply must be 0 or echo the sent
	 * command. E.g. if 10 was sent, a reply of 10, 0 or 40 is valid and 5 is not.
	 */
	public boolean isValid(int insetCmd, int replyCmd) {
		if (replyCmd > 35) {
			return true;
		}

		if (insetCmd == replyCmd || replyCmd == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null for unknown codes and for commands whose data is missing or not the exact
	 * length required, e.g. SET_TIME needs 7 bytes, FILE_OPEN 2, the FECTH latest and history data
	 * commands 4, FECTH_HISTORY_RR 2. Commands framed with null ignore command.data.
	 */
	public byte[] pack(Command2 command) {
		byte[] block = null;
		byte[] content = command.data;

		switch (command.command) {

		case CMD.IDLE:
			block = buildFrame(CMD.IDLE, null);
			break;

		case CMD.INITIAL:
			block = buildFrame(CMD.INITIAL, null);
			break;

		case CMD.SET_TIME:
			if (content != null && content.length == 7) {
				block = buildFrame(CMD.SET_TIME, content);
			} else {
				block = null;
			}
			break;

		case CMD.CONFIRM_NETWORK:
			block = buildFrame(CMD.CONFIRM_NETWORK, null);
			break;

		case CMD.CONFIRM_SOCKET:
			block = buildFrame(CMD.CONFIRM_SOCKET, null);
			break;

		case CMD.SET_WINDOW_LEN:
			if (content != null && content.length == 1) {
				block = buildFrame(CMD.SET_WINDOW_LEN, content);
			} else {
				block = null;
			}
			break;

		case CMD.QUERY_SDCARD_ROOM:
			block = buildFrame(CMD.QUERY_SDCARD_ROOM, null);
			break;

		case CMD.QUERRY_BUTTERY:
			block = buildFrame(CMD.QUERRY_BUTTERY, null);
			break;

		case CMD.START_MONITOR:
			// Start and stop both send a fixed one-byte payload of 0x01 whatever command.data
			// holds.
			block = buildFrame(CMD.START_MONITOR, new byte[] { 0x01 });
			break;

		case CMD.STOP_MONITOR:
			block = buildFrame(CMD.STOP_MONITOR, new byte[] { 0x01 });
			break;

		case CMD.CONFIG_PATIENT_BASE_INFO:
			if (content != null && content.length == 26) {
				block = buildFrame(CMD.CONFIG_PATIENT_BASE_INFO, content);
			} else {
				block = null;
			}
			break;

		case CMD.CONFIG_PATIENT_EXT_INFO:
			if (content != null && content.length == 21) {
				block = buildFrame(CMD.CONFIG_PATIENT_EXT_INFO, content);
			} else {
				block = null;
			}
			break;

		case CMD.FILE_BROWSE:
			if (content != null && content.length == 2) {
				block = buildFrame(CMD.FILE_BROWSE, content);
			} else {
				block = null;
			}
			break;
		case CMD.FILE_OPEN:
			if (content != null && content.length == 2) {
				block = buildFrame(CMD.FILE_OPEN, content);
			} else {
				block = null;
			}
			break;

		case CMD.FILE_CLOSE:
			if (content != null && content.length == 2) {
				block = buildFrame(CMD.FILE_CLOSE, content);
			} else {
				block = null;
			}
			break;

		case CMD.SET_HEART_RATE_LIMIT:
			if (content != null && content.length == 1) {
				block = buildFrame(CMD.SET_HEART_RATE_LIMIT, content);
			} else {
				block = null;
			}
			break;

		case CMD.SET_CURRENT_CHANEL:
			if (content != null && content.length == 1) {
				block = buildFrame(CMD.SET_CURRENT_CHANEL, content);
			} else {
				block = null;
			}
			break;

		case CMD.SET_ELECTRODE_MODE:
			if (content != null && content.length == 1) {
				block = buildFrame(CMD.SET_ELECTRODE_MODE, content);
			} else {
				block = null;
			}
			break;

		case CMD.FECTH_LATEST_EVENTS:
			block = buildFrame(CMD.FECTH_LATEST_EVENTS, null);
			break;

		case CMD.FECTH_LATEST_HEART_RATE:
			block = buildFrame(CMD.FECTH_LATEST_HEART_RATE, null);
			break;

		case CMD.FECTH_LATEST_ECG:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_LATEST_ECG, content);
			} else {
				block = null;
			}
			break;
		case CMD.FECTH_LATEST_VRG:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_LATEST_VRG, content);
			} else {
				block = null;
			}
			break;
		case CMD.FECTH_LATEST_VR:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_LATEST_VR, content);
			} else {
				block = null;
			}
			break;
		case CMD.FECTH_HISTORY_EVENTS:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_HISTORY_EVENTS, content);
			} else {
				block = null;
			}

			break;

		case CMD.FECTH_HISTORY_HEART_RATE:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_HISTORY_HEART_RATE, content);
			} else {
				block = null;
			}
			break;
		case CMD.FECTH_HISTORY_ECG:
			if (content != null && content.length == 4) {
				block = buildFrame(CMD.FECTH_HISTORY_ECG, content);
			} else {
				block = null;
			}
			break;

		case CMD.FECTH_HISTORY_RR:
			if (content != null && content.length == 2) {
				block = buildFrame(CMD.FECTH_HISTORY_RR, content);
			} else {
				block = null;
			}
			break;

		case CMD.SET_UNCONFIRTABLE:
			if (content != null && content.length == 3) {
				block = buildFrame(CMD.SET_UNCONFIRTABLE, content);
			} else {
				block = null;
			}
			break;

		default:
			block = null;
			break;
		}

		return block;
	}

	/**
	 * Returns one Reply per complete, valid frame found, or null if there were none; a trailing
	 * partial frame stays buffered. E.g. 12 bytes holding a 5-byte frame plus the first 7 bytes of
	 * a 9-byte frame give one reply and keep 7 bytes.
	 */
	public Reply[] unpack(int command, byte[] content) {
		if (content.length > buffer.length - bufferLength) {
			// buffered data can not take the new content, drop it
			Arrays.fill(buffer, (byte) 0);
			bufferLength = 0;
			Log.e("EcgIO", "recv for cmd =" + command + " buffer overflow, content len = " + content.length);
			// After the drop, the buffer is replaced by one sized to the chunk when the chunk
			// alone is longer than the buffer, so it always fits at index 0.
			if (content.length > buffer.length) {
				buffer = new byte[content.length];
			}
		}
		System.arraycopy(content, 0, buffer, bufferLength, content.length);
		bufferLength += content.length;
		Log.v("EcgIO", "recv for cmd =" + command + "bufferLen = " + bufferLength + ", recv ="
				+ IOUtils.cmdToString(buffer, bufferLength));
		List<Reply> replies = new ArrayList<Reply>();

		// Each pass handles the frame at index 0 and shifts it out; the loop ends on a partial
		// frame, an error or an empty buffer.
		while (true) {
			int state = verifyFrame(buffer, bufferLength);
			if (state == -1) {
				// bad header mark, drop all
				Arrays.fill(buffer, (byte) 0);
				bufferLength = 0;
				Log.e("EcgIO", "recv for cmd =" + command + "failed = " + state);
				// This is logged after the clear, so the dump covers zero bytes.
				logReporter.logCommandRecv("[error: not start with C6]\uff1a" + IOUtils.cmdToString(buffer, bufferLength));
				break;
			} else {
				if (state == EcgProtocal.ERROR_READ_INCOMPLETE) {
					Log.e("EcgIO", "recv for cmd =" + command + "failed = " + state);
					break;
				}
				logReporter.logCommandRecv(String.valueOf(buffer[1]) + "\t" + IOUtils.cmdToString(buffer, bufferLength));

				// checksum error
				if (state == -3) {
					logReporter.logCommandRecv("[error] check err");
					// On a checksum failure for the awaited command, only that frame (its declared
					// size) is dropped and later bytes are kept; for any other command, everything
					// is cleared. Either way the pass ends, so later frames wait for the next
					// call.
					if (command == buffer[1]) {
						// skip current command
						int len = getPayloadLength(buffer);
						bufferLength -= (len + 5);
						if (bufferLength < 0) {
							bufferLength = 0;
						}

						System.arraycopy(buffer, (len + 5), buffer, 0, bufferLength);
						Log.e("EcgIO", "recv for cmd =" + command + "failed = " + state + "return cmd=" + buffer[1]);
						break;
					} else {
						Arrays.fill(buffer, (byte) 0);
						bufferLength = 0;
						Log.e("EcgIO", "recv for cmd =" + command + "failed = " + state);
						break;
					}
				}
			}

			Log.v("EcgIO", "recv for cmd =" + command + "bufferLen = " + bufferLength + ", recv content="
					+ IOUtils.cmdToString(buffer, bufferLength));
			// Read before the frame is shifted, since the removal below needs the frame size even
			// when the payload is empty.
			int payloadLen = getPayloadLength(buffer);
			// clip the first frame
			byte[] payload = extractPayload(buffer, bufferLength);
			Reply reply = new Reply();
			reply.command = buffer[1];
			// A reply code of 0 is reported as the awaited command with status 1; any other code
			// keeps its own value with status 0.
			if (reply.command == 0) {
				reply.command = command;
				reply.status = 1;
			} else {
				reply.status = 0;
			}
			reply.detail = payload;

			int detailLen = reply.detail == null ? 0 : reply.detail.length;
			Log.v("EcgIO", "send command reply cmd = " + reply.command + "[" + detailLen + "]for cmd = " + command);
			replies.add(reply);

			// Removes this frame; when nothing remains the loop stops without shifting, e.g. a
			// lone 7-byte frame leaves 0.
			bufferLength -= (payloadLen + 5);
			if (bufferLength <= 0) {
				bufferLength = 0;
				break;
			}

			Log.v("EcgIO", "reply cmd = " + reply.command + "for cmd = " + command);

			// Moves the remaining bytes to index 0 so the next pass reads the next frame there.
			System.arraycopy(buffer, (payloadLen + 5), buffer, 0, bufferLength);

			if (state != 0) {
				break;
			}
		}

		Reply[] arrayReply = new Reply[0];
		if (replies.size() > 0) {
			return replies.toArray(arrayReply);
		}
		return null;
	}

	/**
	 * Byte values written to header byte 1 by pack and read back from replies; 30 to 42 are the
	 * exception codes, and isValid accepts 36 and above from them regardless of the sent command.
	 */
	public static final class CMD {

		public static final byte IDLE = 0;
		public static final byte INITIAL = 1;
		public static final byte SET_TIME = 0x02;
		public static final byte CONFIRM_NETWORK = 0x03;
		public static final byte CONFIRM_SOCKET = 0x04;

		public static final byte SET_WINDOW_LEN = 0x05;

		public static final byte QUERY_SDCARD_ROOM = 0x08;
		public static final byte QUERRY_BUTTERY = 0x09;

		public static final byte START_MONITOR = 0x0A;
		public static final byte STOP_MONITOR = 0x0B;

		public static final byte CONFIG_PATIENT_BASE_INFO = 0x0C;
		public static final byte CONFIG_PATIENT_EXT_INFO = 0x0D;

		public static final byte FILE_BROWSE = 0x0F;
		public static final byte FILE_OPEN = 0x10;
		public static final byte FILE_CLOSE = 0x11;
		public static final byte SET_HEART_RATE_LIMIT = 100;
		public static final byte SET_CURRENT_CHANEL = 101;
		public static final byte SET_ELECTRODE_MODE = 102;
		public static final byte FECTH_LATEST_EVENTS = 51;
		public static final byte FECTH_LATEST_HEART_RATE = 52;
		public static final byte FECTH_LATEST_ECG = 53;
		public static final byte FECTH_LATEST_VRG = 54;
		public static final byte FECTH_LATEST_VR = 55;
		public static final byte FECTH_HISTORY_EVENTS = 56;
		public static final byte FECTH_HISTORY_HEART_RATE = 57;
		public static final byte FECTH_HISTORY_ECG = 58;

		public static final byte FECTH_HISTORY_RR = 59;

		public static final byte SET_UNCONFIRTABLE = 60;

		/**
		 * notify exception
		 */
		public static final byte FATAL_EXCEPTION_FILE_SYSTEM = 41;
		public static final byte FATAL_EXCEPTION_FORMAT = 40;
		public static final byte FATAL_EXCEPTION_NO_RESPONSE = 42;

		public static final byte EXCEPTION1 = 30;
		public static final byte EXCEPTION9 = 38;
		public static final byte EXCEPTION8 = 37;

		public static final byte EXCEPTION2 = 31;
		public static final byte EXCEPTION3 = 32;
		public static final byte EXCEPTION4 = 33;
		public static final byte EXCEPTION5 = 34;
		public static final byte EXCEPTION6 = 35;
		public static final byte EXCEPTION_FILE = 36;
		public static final byte EXCEPTION10 = 39;

	}
}
