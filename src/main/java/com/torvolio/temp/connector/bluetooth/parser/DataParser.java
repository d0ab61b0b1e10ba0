/*
 * Contract for decoding raw packets: read the type and last-packet flag from a header, then turn
 * payloads into a serial, a hardware version, one temperature or a temperature list.
 */
package com.torvolio.temp.connector.bluetooth.parser;

import com.torvolio.temp.connector.bean.TempDataBean;

import java.util.List;

public interface DataParser {

    int getDataType(byte[] bytes);

    boolean isLastPacket(byte[] bytes);

    String parseSerial(byte[] value);

    String parseHardVersion(byte[] value);

    float parseTemp(byte[] value);

    List<TempDataBean> parseTempList(byte[] value);
}
