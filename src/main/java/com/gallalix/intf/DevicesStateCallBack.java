/*
 * Callback contract delivering raw byte responses about device state through two byte-array
 * methods.
 */
package com.gallalix.intf;

public interface DevicesStateCallBack {

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

}
