/*
 * Callback contract reporting an enable result flag, raw responses and an integer RSSI reading.
 */
package com.gallalix.intf;

public interface DeviceRSSICallBack {

	void ableResult(boolean flag);

	void getRsp(byte[] bs);

	void getRssi(int rssiValue);

}
