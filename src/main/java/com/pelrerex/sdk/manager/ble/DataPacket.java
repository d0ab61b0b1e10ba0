/*
 * Frame codec. fill builds an outgoing frame from msg into buffer. check validates a received
 * frame in buffer by its length and checksum. parse splits a received frame into head and a msg
 * made by the subclass's createBody and decoded by it. fill and check both work on the shared
 * buffer, so each packet instance holds one frame at a time.
 */
package com.pelrerex.sdk.manager.ble;

import java.nio.ByteBuffer;

/**
 * 蓝牙数据包。帧格式（多字节为大端序）：
 * 帧类型 1（0 应答，1 设置，2 请求，3 响应）| 包序号 1 | 消息类型 1 | 内容长度 2 | 内容 | 校验和 2（之前各字节之和）| 结束标志 "$_@-" 4。
 * 设备的响应内容以结果码 rspCode 开头（0 为成功）。子类按消息类型解析内容（见 BasePacketBody.decode）。
 */
public abstract class DataPacket {
	public static final int END_FLAG = 0x245F402D;
	/**
	 * Bytes before the body: type, sequence, message type and two length bytes.
	 */
	public static final int HEAD_LENGTH = 5;
	private static final int MAX_LENGTH = 4096;

	public BasePacketHead head;
	public BasePacketBody msg;
	public ByteBuffer buffer = ByteBuffer.allocate(MAX_LENGTH);

	/**
	 * 按帧类型与包序号把 msg 编成帧，放入 buffer（position 0，limit 为帧长）
	 */
	public void fill(byte frameType, byte senquence) {
		if (head == null) {
			head = new BasePacketHead();
		}
		head.type = frameType;
		// Stored unsigned, so sequence byte -1 becomes 255.
		head.senquence = (short) (senquence & 0xFF);
		byte[] body = msg.content == null ? new byte[0] : msg.content.getBytes();
		buffer.clear();
		// Example: an empty body gives 5 header bytes, 2 checksum bytes and 4 end bytes, 11 in
		// all.
		buffer.put(frameType).put(senquence).put((byte) msg.type).putShort((short) body.length).put(body);
		// The checksum covers every byte written so far, header and body, and is cut to 16 bits.
		buffer.putShort(checksum(buffer, buffer.position()));
		buffer.putInt(END_FLAG);
		// flip sets the limit to the frame length and the position to 0, ready for sending.
		buffer.flip();
	}

	/**
	 * 校验收到的整帧（0 到 limit）：长度与校验和
	 */
	public boolean check() {
		int length = buffer.limit();
		// 11 bytes is the smallest frame: header, checksum and end flag with an empty body.
		if (length < HEAD_LENGTH + 6) {
			return false;
		}
		int bodyLength = buffer.getShort(3) & 0xFFFF;
		// The length must equal header plus body plus 6 exactly, and the stored checksum sits 6
		// bytes from the end, before the end flag. Example: a body length of 3 needs a 14-byte
		// frame, with the checksum at index 8.
		return length == HEAD_LENGTH + bodyLength + 6
				&& buffer.getShort(length - 6) == checksum(buffer, length - 6);
	}

	/**
	 * 解析整帧（0 到 limit）的帧头与内容
	 */
	public boolean parse(ByteBuffer frame) {
		if (head == null) {
			head = new BasePacketHead();
		}
		head.type = frame.get(0);
		head.senquence = (short) (frame.get(1) & 0xFF);
		// Absolute gets leave the frame's position unchanged.
		byte[] body = new byte[frame.getShort(3) & 0xFFFF];
		for (int i = 0; i < body.length; i++) {
			body[i] = frame.get(HEAD_LENGTH + i);
		}
		msg = createBody(frame.get(2));
		msg.body = body;
		try {
			// A body too short for the decoder, such as an empty response with no result code,
			// throws here, and parse returns false.
			msg.content = msg.decode(head.type, ByteBuffer.wrap(body));
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	/**
	 * 收到的消息内容由子类按消息类型解析
	 */
	protected abstract BasePacketBody createBody(byte msgType);

	private static short checksum(ByteBuffer frame, int end) {
		int sum = 0;
		for (int i = 0; i < end; i++) {
			sum += frame.get(i) & 0xFF;
		}
		// Sum of unsigned bytes, cut to 16 bits; for example, bytes 0xFF and 0x02 give 257.
		return (short) sum;
	}

	/**
	 * 帧头：帧类型与包序号
	 */
	public static class BasePacketHead {
		private static byte sSenquence;

		public byte type;
		public short senquence;

		/**
		 * 下一个包序号（0~255 循环）
		 */
		public static synchronized byte getSenquence() {
			// Post-increment of a byte wraps from 127 to -128; fill masks the value back into 0 to
			// 255.
			return sSenquence++;
		}
	}

	/**
	 * 消息：类型、原始内容与解析后的内容
	 */
	public static class BasePacketBody {
		public short type;
		public BasePacket content;
		public byte[] body = new byte[0];

		public BasePacketBody(byte type, BasePacket content) {
			// The type is stored unsigned, from 0 to 255.
			this.type = (short) (type & 0xFF);
			this.content = content;
		}

		/**
		 * 原始内容，每个字节按无符号数
		 */
		public short[] getPacketBody() {
			short[] data = new short[body.length];
			for (int i = 0; i < body.length; i++) {
				data[i] = (short) (body[i] & 0xFF);
			}
			return data;
		}

		/**
		 * 解析收到的内容；默认：响应帧为只有结果码的 BaseRspPack，其余为原样内容
		 */
		protected BasePacket decode(byte frameType, ByteBuffer body) {
			if (frameType == 3) {
				return new BaseRspPack(body);
			}
			return new CommonReq(body.array());
		}
	}

	/**
	 * 消息内容基类，getBytes 为要发送的内容
	 */
	public static class BasePacket {
		public byte[] getBytes() {
			return new byte[0];
		}
	}

	/**
	 * 响应内容：以结果码开头
	 */
	public static class BaseRspPack extends BasePacket {
		public byte rspCode;

		public BaseRspPack(ByteBuffer body) {
			// Reads the first byte; an empty body throws here.
			rspCode = body.get();
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "{rspCode=" + rspCode + "}";
		}
	}

	/**
	 * 原样发送的内容
	 */
	public static class CommonReq extends BasePacket {
		private final byte[] body;

		public CommonReq(byte[] body) {
			this.body = body == null ? new byte[0] : body;
		}

		@Override
		public byte[] getBytes() {
			return body;
		}
	}

	/**
	 * 升级概要基类
	 */
	public static class BaseUpdateSummary extends BasePacket {
	}

	/**
	 * 升级数据块：在固件中的偏移、长度与数据
	 */
	public static class UpdateDetail extends BasePacket {
		public final int offset;
		public final short length;
		public final byte[] data;

		public UpdateDetail(int offset, short length, byte[] data) {
			this.offset = offset;
			this.length = length;
			this.data = data;
		}

		@Override
		public byte[] getBytes() {
			// Layout, big-endian: a 4-byte offset, a 2-byte length, then the data.
			return ByteBuffer.allocate(6 + data.length).putInt(offset).putShort(length).put(data).array();
		}
	}
}
