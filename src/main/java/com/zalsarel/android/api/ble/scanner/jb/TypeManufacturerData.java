/*
 * Holds one manufacturer-specific advertisement element: a 16-bit manufacturer id and the bytes
 * that follow it, with a toString that prints the payload as dash-separated hex.
 */
package com.zalsarel.android.api.ble.scanner.jb;

public class TypeManufacturerData  extends AdElement {

    int		manufacturer;
    byte[]	payload;

    public TypeManufacturerData(byte[] packet, int start, int length) {
        // The id is little-endian, so bytes 4C 00 give 0x004C. length covers the two id bytes plus
        // the payload, so the payload gets length - 2 bytes.
        manufacturer = (packet[start] & 0xff) | ((packet[start + 1] & 0xff) << 8);
        payload = new byte[length - 2];
        System.arraycopy(packet, start + 2, payload, 0, payload.length);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("Manufacturer data (manufacturer: " + hex16(manufacturer) + "): ");
        for (int i = 0; i < payload.length; i++) {
            if (i > 0)
                buf.append("-");
            buf.append(hex8(payload[i] & 0xff));
        }
        return new String(buf);
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public byte[]	getBytes() {
        return payload;
    }
}
