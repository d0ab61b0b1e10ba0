/*
 * Callback contract receiving each scanned device's address, name, RSSI, then scan completion.
 */
package com.gallalix.intf;

public interface BluetoothScanDevicesCB {
	void scanResult(String address,String name,int rssi);
	void scanEnd();
}
