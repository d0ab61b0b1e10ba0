/*
 * Frames and unframes command packets: one command-id byte, then a byte whose upper four bits
 * carry the version, then a run of key packets. parsePacket walks the body by handing the unread
 * tail to KeyPacket.parse until the bytes run out or a key packet fails to parse. buildPacket puts
 * the two-byte header in front of an already encoded key packet.
 */
package com.garmetor.wristband.command;

import java.util.ArrayList;
import java.util.List;

/**
 *  cmdId          1 byte
 *  version        upper 4 bits of the second byte
 *  followed by the key packets
 */

public class CmdPacket {

    private static final String TAG = "CmdPacket";
    private static final boolean DEBUG_ENABLED = false;

    private static final int DEFAULT_VERSION = 0;
    private static final int HEADER_LENGTH = 1 + 1;

    private byte cmdId;
    private int version;
    private List<KeyPacket> items;

    private CmdPacket() {

    }

    public static int defaultVersion() {
        return DEFAULT_VERSION;
    }

    public static CmdPacket parsePacket(byte[] value) {

        if (value.length < HEADER_LENGTH) return null;

        CmdPacket packet = new CmdPacket();

        packet.cmdId = value[0];
        // The low four bits of byte 1 are ignored, and the mask removes sign extension, so 0x30
        // gives version 3.
        packet.version = (value[1] >> 4) & 0xF;

        packet.items = new ArrayList<>();

        // The do-while runs at least once, so a packet of exactly two bytes hands an empty array
        // to KeyPacket.parse. Each parsed item uses up its payload length plus 3 bytes. Example: 9
        // bytes leave 7 after the header, and one item with a 4-byte payload brings remaining to
        // 0, which ends the loop.
        int remaining = value.length - HEADER_LENGTH;
        do {
            byte[] bytes = new byte[remaining];
            System.arraycopy(value, value.length - remaining, bytes, 0, remaining);
            KeyPacket item = KeyPacket.parse(bytes);
            // A parse failure returns the packet with the items gathered so far rather than null,
            // so items is never null after parsePacket.
            if (item == null) {
                return packet;
            }
            packet.items.add(item);
            remaining -= item.getPayloadLength() + 3;
        } while (remaining > 0);

        return packet;

    }

    public static byte[] buildPacket(byte cmdId, byte[] packet) {
        byte[] data = new byte[packet.length + HEADER_LENGTH];
        data[0] = cmdId;
        // The version goes in the upper nibble; with the default version 0, byte 1 is always 0.
        data[1] = (byte) ((defaultVersion() << 4) & 0xFF);
        System.arraycopy(packet, 0, data, 2, packet.length);
        return data;
    }

    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setItems(List<KeyPacket> items) {
        this.items = items;
    }

    public List<KeyPacket> getItems() {
        return items;
    }

    public int getVersion() {
        return version;
    }

    public byte getCmdId() {
        return cmdId;
    }

    @Override
    public String toString() {
        return "cmdId: " + cmdId + ", version: " + version;
    }

}
