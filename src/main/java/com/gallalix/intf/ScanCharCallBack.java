/*
 * Callback contract delivering raw byte responses for a characteristic scan through two methods.
 */
package com.gallalix.intf;

public interface ScanCharCallBack {

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

}
