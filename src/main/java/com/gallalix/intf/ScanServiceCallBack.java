/*
 * Callback contract delivering raw byte responses for a service scan through two methods.
 */
package com.gallalix.intf;

public interface ScanServiceCallBack {

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

}
