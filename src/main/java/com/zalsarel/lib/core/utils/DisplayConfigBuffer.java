/*
 * Wraps a fixed-size heap ByteBuffer that values are appended to in call order, using ByteBuffer's
 * default big-endian order.
 */
package com.zalsarel.lib.core.utils;

import java.nio.ByteBuffer;

/**
 * 显示配置数据体的定长缓冲区，多字节数值高字节在前。
 */
public class DisplayConfigBuffer {

	private ByteBuffer buffer;

	public DisplayConfigBuffer(int size) {
		buffer = ByteBuffer.allocate(size);
	}

	/**
	 * Writing past the size given to the constructor throws BufferOverflowException.
	 */
	public void putByte(byte value) {
		buffer.put(value);
	}

	public void putShort(short value) {
		buffer.putShort(value);
	}

	public void putInt(int value) {
		buffer.putInt(value);
	}

	/**
	 * Returns the whole backing array, so positions not yet written stay zero.
	 */
	public byte[] getBytes() {
		return buffer.array();
	}
}
