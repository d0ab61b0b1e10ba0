package cn.galvilio.icdevicemanager.common;

import java.util.Arrays;

/**
 * Byte buffer read from the front (ReadByte, Skip) and written at the end (WriteData, WriteByte).
 */
public class ICStreamBuffer {

    private byte[] buffer;
    private int length;
    private int readPos;

    private ICStreamBuffer(byte[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
    }

    public static ICStreamBuffer createWithData(byte[] data) {
        // The data is copied, so later changes to the caller's array do not reach the buffer. Null
        // data throws.
        return new ICStreamBuffer(Arrays.copyOf(data, data.length), data.length);
    }

    public static ICStreamBuffer createWithSize(int size) {
        return new ICStreamBuffer(new byte[Math.max(size, 1)], 0);
    }

    /** The next byte as 0-255, or null when all bytes are read. */
    public Integer ReadByte() {
        if (readPos >= length) {
            return null;
        }
        return buffer[readPos++] & 0xFF;
    }

    public void Skip(int count) {
        // Clamped to length, so skipping past the end makes ReadByte return null instead of moving
        // readPos beyond the data.
        readPos = Math.min(length, readPos + count);
    }

    public void WriteData(byte[] data) {
        ensure(length + data.length);
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
    }

    public void WriteByte(byte value) {
        ensure(length + 1);
        buffer[length++] = value;
    }

    /** The bytes written so far. */
    public byte[] GetBuffer() {
        return Arrays.copyOf(buffer, length);
    }

    /**
     * Only the positions are reset. The array keeps its size and old bytes, which later writes
     * overwrite.
     */
    public void Clear() {
        length = 0;
        readPos = 0;
    }

    private void ensure(int size) {
        if (size > buffer.length) {
            // Grows to at least double, so a run of single-byte writes costs amortized O(1) each.
            // For example, capacity 4 needing 5 grows to 8.
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }
}
