package com.sinocare.protocols;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) protocol versions; the code is the byte the
 * handshake sends.
 */
public enum ProtocolVersion {
    WL_1(1), WL_WEIXIN_AIR(2);

    private final int code;

    ProtocolVersion(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
