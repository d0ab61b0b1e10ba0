/*
 * Builds the payload for command 0x91 that sends a Wi-Fi SSID and password to the scale. The
 * constructor stores both strings and calls initializeAuthResponse(). getRealDataBody() encodes
 * them again on every call, each preceded by its own one-byte length.
 */
package com.zalsarel.lib.core.response;

import java.nio.ByteBuffer;

/**
 * 下发wifi的ssid和pwd的命令<br />
 * call getResponseCommandId() get the real commandId<br />
 * call getRealDataBody() get the real parameters for ssid and pwd<br />
 */
public class M2ScaleWifiConfigResponse extends BaseAppResponseV2 {

    private String mSsid;
    private String mPassword;

    public M2ScaleWifiConfigResponse(String ssid, String password) {
        mSsid = ssid;
        mPassword = password;
        initializeAuthResponse();
    }

    @Override
    public byte[] getResponseCommandId() {
        // The second byte is left at its default of 0, so the command id is 0x91 0x00.
        byte[] responseCommandIdBytes = new byte[2];
        responseCommandIdBytes[0] = (byte) 0x91;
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
        // The size is one length byte and the encoded bytes for each string. getBytes() uses the
        // platform default charset. For example, ssid "ab" and password "xyz" give
        // [2,'a','b',3,'x','y','z'], which is 7 bytes.
        ByteBuffer bb = ByteBuffer.allocate(1 + ssid.getBytes().length + 1 + password.getBytes().length);
        // The length is cast to a single byte, so only its low eight bits are written.
        bb.put((byte) ssid.getBytes().length);
        bb.put(ssid.getBytes());
        bb.put((byte) password.getBytes().length);
        bb.put(password.getBytes());
        return bb.array();
    }
}
