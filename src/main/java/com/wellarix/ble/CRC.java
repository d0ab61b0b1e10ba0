/*
 * Computes an 8-bit CRC over a byte range, most significant bit first, with no reflection and no
 * final XOR; offset and len must stay inside the array.
 */
package com.wellarix.ble;

/**
 * 帧校验：CRC-8（多项式 x^8+x^2+x+1，即0x07，初值0）
 */
public class CRC {

    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0;
        // Each byte is XORed into the register and then shifted out bit by bit, and & 0xFF keeps
        // the register at 8 bits. For the single byte 0x01, seven shifts give 0x80 and the eighth
        // gives 0x07, so the CRC is 0x07. An empty range (len 0) returns 0.
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ 0x07) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }
}
