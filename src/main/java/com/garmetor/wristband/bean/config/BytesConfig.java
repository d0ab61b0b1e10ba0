/*
 * Base for fixed-length byte settings: the subclass fixes the size through limitLength and can
 * fill defaults in initDefault, and its typed getters and setters edit the same array that
 * getBytes returns. Both hooks run inside this constructor, before any subclass constructor body,
 * so they must rely only on static constants.
 */
package com.garmetor.wristband.bean.config;

import android.support.annotation.Nullable;

import com.garmetor.wristband.util.BitUtils;
import com.garmetor.wristband.bean.BytesEnabled;

abstract class BytesConfig implements BytesEnabled {

    protected byte[] values;

    public BytesConfig() {
        this(null);
    }

    public BytesConfig(byte[] bytes) {
        values = bytes;
        // A null or wrong-length input is swapped for a zeroed array of the right size, and the
        // original bytes go to initDefault so a subclass can salvage parts of them; a
        // correct-length input is kept as the very same array.
        if (values == null || values.length != limitLength()) {
            values = new byte[limitLength()];
            initDefault(bytes);
        }
        if (values == null || values.length != limitLength()) {
            throw new InstantiationError("Error Config length");
        }
    }

    // Bits are counted from the last byte upwards
    void setBit(int bit, boolean set) {
        // Bit 0 is the lowest bit of the last byte: in a five-byte array, bit 10 maps to index
        // 5-1-1=3, bit 2; bit numbers of length*8 or more give a negative index and throw.
        int i = values.length - bit / 8 - 1;
        int b = bit % 8;

        int v = values[i] & 0xFF;

        if (set) {
            values[i] = (byte) BitUtils.addFlag(v, 1 << b);
        } else {
            values[i] = (byte) BitUtils.removeFlag(v, 1 << b);
        }
    }

    boolean getBit(int bit) {
        int i = values.length - bit / 8 - 1;
        int b = bit % 8;

        int v = values[i] & 0xFF;

        return BitUtils.hasFlag(v, 1 << b);
    }

    @Override
    public byte[] getBytes() {
        // Returns the live array, so later setter calls change what a caller already holds.
        return values;
    }

    protected void initDefault(@Nullable byte[] bytes) {
    }

    abstract int limitLength();
}
