/*
 * Wraps a two-byte blood pressure array from BytesConfig, with byte 0 as diastolic and byte 1 as
 * systolic, each read back unsigned as 0 to 255.
 */
package com.garmetor.wristband.bean.config;

public class BloodPressureConfig extends BytesConfig {

    public BloodPressureConfig() {
    }

    public BloodPressureConfig(byte[] bytes) {
        super(bytes);
    }

    public int getDiastolicPressure() {
        return values[0] & 0xFF;
    }

    public int getSystolicPressure() {
        return values[1] & 0xFF;
    }

    @Override
    int limitLength() {
        return 2;
    }

    public void setDiastolicPressure(int bp) {
        // Keeps only the low eight bits, so 300 is stored as 44.
        values[0] = (byte) bp;
    }

    public void setSystolicPressure(int bp) {
        values[1] = (byte) bp;
    }
}
