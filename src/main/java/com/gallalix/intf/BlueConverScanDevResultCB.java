/*
 * Callback contract for scan results: each device's name, address and RSSI, raw byte responses,
 * scan end and a no-device flag.
 */
package com.gallalix.intf;

public interface BlueConverScanDevResultCB {

	void getResult(String deviceName, String deviceAddress,int rssi);

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

	void isBLEScanEND();

	void isNoBLEDevice(boolean bool);

}
