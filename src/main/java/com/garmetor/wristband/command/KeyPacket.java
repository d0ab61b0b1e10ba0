/*
 * Frames a payload behind a three-byte header: a key byte, then a nine-bit payload length. The top
 * bit of the length sits in bit 0 of the second byte and its low eight bits fill the third. encode
 * writes this layout, and parse reads it back into a KeyPacket whose payload is a newly allocated
 * copy.
 */
package com.garmetor.wristband.command;

public class KeyPacket {

    private static final String TAG = "KeyPacket";
    private static final boolean DEBUG = false;

    public static final int HEADER_LENGTH = 3;

    private byte key;
    private int payloadLength;
    private byte[] payload;

    private KeyPacket() {

    }

    public static KeyPacket parse(byte[] raw) {

        if (raw.length < HEADER_LENGTH) return null;

        KeyPacket packet = new KeyPacket();

        packet.key = raw[0];
        // Only bit 0 of raw[1] is kept, so the length ranges from 0 to 511; raw[1]=0x01 and
        // raw[2]=0x2C give 0x12C = 300.
        packet.payloadLength = (raw[1] << 8) & 0x100;
        packet.payloadLength |= raw[2] & 0xff;

        // Returns null when the buffer holds fewer bytes than the header claims; bytes beyond the
        // declared length are ignored.
        if (raw.length < packet.payloadLength + HEADER_LENGTH) {
            return null;
        }

        packet.payload = new byte[packet.payloadLength];
        System.arraycopy(raw, HEADER_LENGTH, packet.payload, 0, packet.payloadLength);

        return packet;
    }

    public static byte[] encode(byte key, byte[] payload) {
        byte[] raw;
        if (payload != null) {
            raw = new byte[payload.length + HEADER_LENGTH];
            System.arraycopy(payload, 0, raw, HEADER_LENGTH, payload.length);
            raw[0] = key;
            // Only the ninth bit of the length is stored, so the header matches the payload size
            // only for payloads up to 511 bytes.
            raw[1] = (byte) ((payload.length >> 8) & 1);
            raw[2] = (byte) (payload.length & 0xff);
        } else {
            // A null payload encodes as the bare header with a length of zero.
            raw = new byte[]{key, 0, 0};
        }

        return raw;
    }

    public byte getKey() {
        return key;
    }

    public void setKey(byte key) {
        this.key = key;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "key: " + key + ", payloadLength: " + payloadLength;
    }
}
