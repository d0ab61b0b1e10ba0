/*
 * Turns a received UDP payload into a device id string. setData stores a buffer and its valid
 * length. getDeviceId checks that the first byte is 0xAA, copies the first 9 or 11 bytes, and
 * returns them from index 3 onward as lowercase hex. A single shared instance holds the most
 * recently set data.
 */
package com.galtenex.oem.manager;

/**
 * DeviceId解析工具类
 */
final class DeviceIdParser {

    private static DeviceIdParser instance;
    private byte[] data;
    private int length;

    private DeviceIdParser() {

    }

    static DeviceIdParser getInstance() {
        if (instance == null) {
            instance = new DeviceIdParser();
        }
        return instance;
    }

    void setData(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    private int detectProtocol() {
        if (this.data == null) {
            return 0;
        }
        if ((byte) 0xAA == this.data[0]) {
            return 2;
        }
        return 0;
    }

    /**
     * 解析DeviceId
     */
    String getDeviceId() {
        switch (this.detectProtocol()) {
            case 2:
                return this.parseDeviceId(this.data);
            case 3:
                return this.parseDeviceId(this.data);
            default:
                return null;
        }
        
    }

    private String parseDeviceId(byte[] data) {
        // Replaces the stored buffer with the truncated copy, so a repeat call without new setData
        // works on the shortened array.
        this.data = truncateData(data, this.length);
        return bytesToHex(this.data);
    }
    
    public static byte[] truncateData(byte[] data, int length) {
        byte[] truncatedData = null;
        // A length of 9 or less takes 9 bytes and anything longer takes 11, giving a hex id of 12
        // or 16 characters.
        if (0x09 >= length) {
            truncatedData = new byte[9];
            System.arraycopy(data, 0, truncatedData, 0, 9);
        } else {
            truncatedData = new byte[11];
            System.arraycopy(data, 0, truncatedData, 0, 11);
        }
        return truncatedData;
    }

    private static String bytesToHex(byte[] b) {
        if (b == null || b.length <= 0) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        // Skips the first three bytes and pads each byte to two digits, for example 0x0A becomes
        // "0a".
        for (int i = 3; i < b.length; i++) {
            String tempHex = Integer.toHexString(b[i] & 0xFF);
            if (tempHex.length() < 2) {
                s.append(0);
            }
            s.append(tempHex);
        }
        return s.toString();
    }


}
