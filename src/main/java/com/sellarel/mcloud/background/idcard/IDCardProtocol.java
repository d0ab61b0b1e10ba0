/*
 * Builds request frames for an ID card reader and turns the reader's byte stream back into
 * replies. pack maps a command number to a fixed frame. unpack is fed each chunk read from the
 * reader together with the command that was sent, and keeps incomplete data in pending between
 * calls, so one instance must serve one reader stream in order. A complete frame whose check byte
 * matches becomes one Reply, and a successful basic-info reply is further split into the text
 * fields of an IDInfo.
 */
package com.sellarel.mcloud.background.idcard;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 身份证阅读器（CVR-100B）的帧：AA AA AA 96 69, 长度（2字节，高位在前，从下一字节数到校验字节）,
 * 请求为 命令 参数, 回复为 SW1 SW2 SW3 数据; 末字节为长度到数据各字节的异或。
 * 命令 1 找卡 (20 01), 2 选卡 (20 02), 3 读基本信息 (30 01)。回复的 status 为 SW3（0x9F 找卡成功,
 * 0x90 成功），读基本信息的数据为 文字长度(2) 照片长度(2) 文字 照片，文字为 UCS-2 小端的定长字段。
 */
public class IDCardProtocol {

	private static final byte[] HEADER = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };

	// 一次读到的可能只是帧的一部分
	private byte[] pending = new byte[0];

	/**
	 * Unknown command numbers give null, so the caller has nothing to send for them.
	 */
	public byte[] pack(Command2 cmd) {
		switch (cmd.command) {
		case 1:
			return frame(0x20, 0x01);
		case 2:
			return frame(0x20, 0x02);
		case 3:
			return frame(0x30, 0x01);
		default:
			return null;
		}
	}

	private byte[] frame(int command, int parameter) {
		byte[] frame = new byte[HEADER.length + 5];
		System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
		// frame[5], the high length byte, stays 0 from array creation; the length 3 counts
		// command, parameter and check byte.
		frame[6] = 3;
		frame[7] = (byte) command;
		frame[8] = (byte) parameter;
		// The check covers both length bytes and the body: for find card it is 0x00 ^ 0x03 ^ 0x20
		// ^ 0x01 = 0x22.
		frame[9] = (byte) (frame[5] ^ frame[6] ^ frame[7] ^ frame[8]);
		return frame;
	}

	public int getTimeout(int command) {
		return 3000;
	}

	public boolean isValid(int cmd, int sid) {
		return cmd == sid;
	}

	/**
	 * 一帧完整后给出它的回复（命令为所发的命令），未完整时留待下次。
	 */
	public Reply[] unpack(int cmd, byte[] bytes) {
		// Leftover bytes from earlier reads go first, so a frame split across reads is rebuilt in
		// order.
		byte[] data = new byte[pending.length + bytes.length];
		System.arraycopy(pending, 0, data, 0, pending.length);
		System.arraycopy(bytes, 0, data, pending.length, bytes.length);
		int start = indexOfHeader(data);
		if (start < 0 || data.length < start + HEADER.length + 2) {
			// With no header found, only the last four bytes are kept, enough for a header cut off
			// after four of its five bytes; with a header but no complete length field, everything
			// is kept and searched again next time.
			pending = start < 0 ? Arrays.copyOfRange(data, Math.max(0, data.length - HEADER.length + 1), data.length) : data;
			return null;
		}
		int body = start + HEADER.length + 2;
		int length = (data[body - 2] & 0xFF) << 8 | (data[body - 1] & 0xFF);
		// Example: a header at 0 gives body 7, so a length of 0x0004 needs at least 11 bytes
		// before the frame is complete.
		if (data.length < body + length) {
			pending = data;
			return null;
		}
		// The buffer is emptied whether the frame turns out good or bad, so a bad frame is not
		// retried.
		pending = new byte[0];
		byte check = 0;
		// XOR runs from the high length byte up to, but not including, the last byte, which is the
		// transmitted check.
		for (int i = body - 2; i < body + length - 1; i++) {
			check ^= data[i];
		}
		// Fewer than four counted bytes cannot hold SW1, SW2, SW3 and the check byte.
		if (length < 4 || check != data[body + length - 1]) {
			Log.e("IDCardProtocol", "bad frame " + IOUtils.bytesToHexString(data));
			return null;
		}
		Reply reply = new Reply();
		reply.command = cmd;
		// body + 2 is SW3; SW1 and SW2 are not kept.
		reply.status = data[body + 2];
		// Data lies between SW3 and the check byte: length minus three status bytes minus one
		// check byte.
		reply.detail = new byte[length - 4];
		System.arraycopy(data, body + 3, reply.detail, 0, reply.detail.length);
		if (cmd == 3 && reply.status == (byte) 0x90) {
			reply = parseInfo(reply);
		}
		return new Reply[] { reply };
	}

	private static int indexOfHeader(byte[] data) {
		outer: for (int i = 0; i + HEADER.length <= data.length; i++) {
			for (int k = 0; k < HEADER.length; k++) {
				if (data[i + k] != HEADER[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * 文字段：姓名 15 字, 性别 1, 民族 2, 出生 8, 住址 35, 公民身份号码 18, 签发机关 15, 有效期起 8, 止 8,
	 * 其余保留。detail 换为 IDInfo 的文字。
	 */
	private IDInfo parseInfo(Reply reply) {
		IDInfo info = new IDInfo();
		info.command = reply.command;
		info.status = reply.status;
		byte[] d = reply.detail;
		// The stated text length is capped at what follows the two length words, so a short frame
		// decodes only the bytes present; fewer than four bytes gives empty text.
		int textLength = d.length < 4 ? 0 : Math.min((d[0] & 0xFF) << 8 | (d[1] & 0xFF), d.length - 4);
		info.length = textLength;
		String text;
		try {
			text = new String(d, 4, textLength, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			text = "";
		}
		int[] widths = { 15, 1, 2, 8, 35, 18, 15, 8, 8 };
		String[] fields = new String[widths.length];
		for (int i = 0, at = 0; i < widths.length; at += widths[i], i++) {
			// Fields start at running offsets 0, 15, 16, 18, 26, 61, 79, 94 and 102; a field
			// starting past the text is empty, and one cut short keeps the part present, trimmed
			// of padding.
			fields[i] = at >= text.length() ? "" : text.substring(at, Math.min(at + widths[i], text.length())).trim();
		}
		info.name = fields[0];
		info.sex = fields[1];
		info.nation = fields[2];
		info.birthday = fields[3];
		info.addr = fields[4];
		info.id = fields[5];
		info.makeBy = fields[6];
		info.timeStart = fields[7];
		info.timeEnd = fields[8];
		// detail no longer holds the raw bytes but IDInfo's toString encoded in the platform
		// default charset.
		info.detail = info.toString().getBytes();
		return info;
	}
}
