package com.solmeza.multi.nativeprotocol;

/**
 * Result codes of the native protocol calls and of device replies; 0 is success.
 */
public enum ProtocolError {
    SUCCESS(0),
    ERROR(-1);

    private final int code;

    ProtocolError(int code) {
        this.code = code;
    }

    /**
     * Returns the protocol code, not the ordinal: ERROR gives -1 although its ordinal is 1.
     */
    public int toIndex() {
        return code;
    }

    /**
     * Every code other than a listed one counts as ERROR.
     */
    public static ProtocolError valueOf(int code) {
        for (ProtocolError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        // An unknown code such as -5 becomes ERROR, so the original value is lost and toIndex then
        // gives -1.
        return ERROR;
    }
}
