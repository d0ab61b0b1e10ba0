/*
 * Pairs a byte array with a one-byte type tag.
 */
package com.brarivik.s_ecg_module.bean;

public class SECGBTData {
    private byte dataType;
    private byte[] data;

    /**
     * Takes the type from the first byte, so an array starting with 5 gives type 5. A null or
     * empty array leaves the type at 0 and stores the array as given.
     */
    public SECGBTData(byte[] data) {
        this.data = data;
        if (data != null && data.length != 0) {
            this.dataType = data[0];
        }
    }

    public SECGBTData(byte dataType, byte[] data) {
        this.dataType = dataType;
        this.data = data;
    }

    public byte getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }
}
