/*
 * Implements DataParser by reading a one-byte header whose low seven bits give the data type and
 * whose high bit marks the last packet, then decoding payloads as strings or through BleUtils
 * temperature helpers.
 */
package com.torvolio.temp.connector.bluetooth.parser;

import com.torvolio.temp.connector.bean.TempDataBean;
import com.torvolio.temp.connector.bluetooth.utils.BleUtils;

import java.util.List;

public final class BleDataParser implements DataParser
{

    @Override
    public int getDataType(byte[] bytes)
    {
        byte type = bytes[0];
        // Drops the last-packet bit, so a header of 0x9A gives type 0x1A, which is 26.
        return type & 0x7F;
    }

    @Override
    public boolean isLastPacket(byte[] bytes)
    {
        // Set bit 7 means last packet, so 0x9A gives true and 0x1A gives false.
        byte type = bytes[0];
        //1001 1010
        //1000 0000
        return (type & 0x80) != 0;
    }

    @Override
    public String parseSerial(byte[] value)
    {
        // Decodes with the platform default charset, as does parseHardVersion.
        return new String(value);
    }

    @Override
    public String parseHardVersion(byte[] value)
    {
        return new String(value);
    }

    @Override
    public float parseTemp(byte[] value)
    {
        return BleUtils.parseTemp(value);
    }

    @Override
    public List<TempDataBean> parseTempList(byte[] value)
    {
        Integer length = value.length;
        String hexStr = BleUtils.bytesToHexString(value);
        // The list comes from BleUtils.parseTempV1_5 on the whole array.
        return BleUtils.parseTempV1_5(value);
    }
}
