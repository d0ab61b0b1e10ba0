/*
 * Serializes a WAV header from public fields. getHeader writes the fixed four-character tags and
 * the numeric fields into one byte array, in declaration order, with every number little-endian.
 * Callers must fill the non-final fields first, because nothing is computed or checked here.
 */
package com.lanralix.qsleeplib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV 文件头（44 字节，小端序）
 */
public class WaveHeader {

    public final char[] fileID = {'R', 'I', 'F', 'F'};
    public int fileLength;
    public final char[] wavTag = {'W', 'A', 'V', 'E'};
    public final char[] FmtHdrID = {'f', 'm', 't', ' '};
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public final char[] DataHdrID = {'d', 'a', 't', 'a'};
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeChar(bos, fileID);
        writeInt(bos, fileLength);
        writeChar(bos, wavTag);
        writeChar(bos, FmtHdrID);
        writeInt(bos, FmtHdrLeth);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        writeChar(bos, DataHdrID);
        writeInt(bos, DataHdrLeth);
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * Writes the low 16 bits with the low byte first, so 0x1234 gives 0x34 and then 0x12.
     */
    private void writeShort(ByteArrayOutputStream bos, int s) {
        bos.write(s & 0xFF);
        bos.write((s >> 8) & 0xFF);
    }

    /**
     * Written as two little-endian shorts, low half first, so 0x00012345 becomes 45 23 01 00.
     */
    private void writeInt(ByteArrayOutputStream bos, int n) {
        writeShort(bos, n);
        writeShort(bos, n >> 16);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low eight bits, so each char becomes exactly one
     * byte.
     */
    private void writeChar(ByteArrayOutputStream bos, char[] id) {
        for (char c : id) {
            bos.write(c);
        }
    }
}
