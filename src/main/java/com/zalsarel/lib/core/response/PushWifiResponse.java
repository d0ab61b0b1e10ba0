/*
 * Builds the payload for command 0x90 that pushes a Wi-Fi SSID and password to the scale. The body
 * is laid out the same way as the 0x91 command: a one-byte length and then the bytes, first for
 * the SSID and then for the password.
 */
package com.zalsarel.lib.core.response;

import java.nio.ByteBuffer;

/**
 * 向秤推送wifi的ssid和pwd的命令
 */
public class PushWifiResponse extends BaseAppResponseV2 {

    private String mSsid;

    private String mPassword;

    public PushWifiResponse(String ssid, String password) {
        mSsid = ssid;
        mPassword = password;
        initializeAuthResponse();
    }

    @Override
    public byte[] getResponseCommandId() {
        // Only the first byte is set, so the id is 0x90 0x00.
        byte[] responseCommandIdBytes = new byte[2];
        responseCommandIdBytes[0] = (byte) 0x90;
        return responseCommandIdBytes;
    }

    @Override
    public byte[] getRealDataBody() {
        return parseDataResponseBody(mSsid, mPassword);
    }

    /**
     * 数据体格式: [ssid长度][ssid][password长度][password]
     */
    private final byte[] parseDataResponseBody(String ssid, String password) {
        // Example: ssid "n" and an empty password give [1,'n',0], which is 3 bytes, so an empty
        // string still writes its zero length byte.
        ByteBuffer bb = ByteBuffer.allocate(1 + ssid.getBytes().length + 1 + password.getBytes().length);
        bb.put((byte) ssid.getBytes().length);
        bb.put(ssid.getBytes());
        bb.put((byte) password.getBytes().length);
        bb.put(password.getBytes());
        return bb.array();
    }
}
