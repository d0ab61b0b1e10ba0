/*
 * Callback contract delivering raw byte responses for a characteristic read through two methods.
 */
package com.gallalix.intf;

public interface ReadCharCallBack {

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

}
