/*
 * Keeps raw advertisement bytes and reads the first device name from them, or null when none is
 * found.
 */
package com.dravanex.qnble.scanner;

/**
 * 广播的原始数据，及从中读出的设备名（AD类型 0x08/0x09）。
 */
public class ScanRecord {

    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getLocalName() {
        int i = 0;
        while (bytes != null && i + 1 < bytes.length) {
            int length = bytes[i] & 0xFF;
            // Each element is a length byte, then a type byte and length-1 data bytes; a zero
            // length or an element that runs past the end ends the search. For
            // {2,1,6,5,9,'a','b','c','d'} the first element is skipped and "abcd" is returned.
            if (length == 0 || i + length >= bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xFF;
            if (type == 0x08 || type == 0x09) {
                return new String(bytes, i + 2, length - 1);
            }
            i += length + 1;
        }
        return null;
    }
}
