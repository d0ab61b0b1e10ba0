/*
 * Encodes a notification as a fixed 20-byte name field, then a two-byte big-endian content length,
 * then the content bytes. The content is capped at 400 bytes. Both strings are converted with the
 * platform's default charset.
 */
package com.garmetor.wristband.command;

import android.text.TextUtils;

import com.garmetor.wristband.bean.WristbandNotification;

public class NotificationPacket {
    public static byte[] encode(WristbandNotification notification) {
        byte[] content = TextUtils.isEmpty(notification.getContent())
                ? null : notification.getContent().getBytes();
        byte[] name = TextUtils.isEmpty(notification.getName())
                ? null : notification.getName().getBytes();
        int contentLength = content == null ? 0 : content.length;
        if (contentLength > 400) {
            contentLength = 400;
        }

        // Example: 450 content bytes are capped to 400, giving a 422-byte packet whose length
        // bytes are 0x01 0x90.
        int packetSize = 22 + contentLength;
        byte[] packet = new byte[packetSize];
        int nameLength;

        // With no name the field stays all zeros. A name shorter than 20 bytes is padded with
        // spaces (0x20), and a longer one is cut at 20.
        if (name != null) {
            nameLength = name.length > 20 ? 20 : name.length;
            System.arraycopy(name, 0, packet, 0, nameLength);
            if (nameLength < 20) {
                for (int i = nameLength; i < 20; i++) {
                    packet[i] = 0x20;
                }
            }
        }

        packet[20] = (byte) ((contentLength >> 8) & 0xff);
        packet[21] = (byte) (contentLength & 0xff);

        if (content != null) {
            System.arraycopy(content, 0, packet, 22, contentLength);
        }

        return packet;
    }
}
