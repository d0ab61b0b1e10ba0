/*
 * Declares how raw BLE characteristic bytes become hardware version, serial, readings, battery
 * level and ECG samples.
 */
package com.torvolio.ecgcard.connector.data.parse;

import java.util.List;

public interface IBleDataParse {
    String parseHardVersion(byte[] data);

    String parseSerial(byte[] data);

    int parseBFRData(byte[] data);

    int parseBattery(byte[] data);

    int parseDoubleTouchData(byte[] data);

    List<Float> parseEcgData(byte[] data);
}
