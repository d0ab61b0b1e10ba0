/*
 * Walks BLE advertising data as length-type structures, keeping the complete local name (type
 * 0x09) and, from manufacturer data (type 0xFF), a battery byte and a signed little-endian 16-bit
 * temperature. An exception from a bad length stops parsing, leaving any field not yet found at
 * null or 0.
 */
package com.zendatro.bleutil;

/**
 * 解析扫描到的广播数据
 *
 */
public class ParseByte {
    private String devname=null;
    private int temperature=0;
    private byte battery=0;

    public ParseByte(byte[] scanRecord){
        try {
            int i = 0;
            byte b1, b2, b3;
            while (i < scanRecord.length - 1) {
                b1 = scanRecord[i];
                b2 = scanRecord[i + 1];
                if (b2 == 0x09) {
                    byte[] nameBs = new byte[b1 - 1];
                    System.arraycopy(scanRecord, i + 2, nameBs, 0, nameBs.length);
                    devname = new String(nameBs);
                    i += b1;
                } else if (b2 == (byte) 0xFF) {
                    i += b1;
                    b2 = scanRecord[i - 1];
                    b3 = scanRecord[i];
                    temperature = ((b3 & 0xFF) * 256) + (b2 & 0xFF);
                    if (temperature > 32768) {
                        temperature = temperature - 65535 - 1;
                    }
                    battery = scanRecord[i - 2];
                }
                else {
                    i += b1;
                }
                i++;
            }
        }catch (Exception e){

        }
    }

    public byte getBattery() {
        return battery;
    }

    public String getDevname() {
        return devname;
    }

    public int getTemperature() {
        return temperature;
    }

}
