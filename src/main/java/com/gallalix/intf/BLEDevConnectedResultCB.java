/*
 * Callback contract reporting a connection result flag and raw response byte arrays.
 */
package com.gallalix.intf;

public interface BLEDevConnectedResultCB {
	void connResult(boolean flag);

	void getByteRuselt(byte[] bytes);

	void getRsp(byte[] bs);
}
