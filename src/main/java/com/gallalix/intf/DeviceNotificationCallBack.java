/*
 * Callback contract reporting a notification enable result flag plus raw byte responses.
 */
package com.gallalix.intf;

public interface DeviceNotificationCallBack {

	void ableResult(boolean flag);

	void getRsp(byte[] bs);

	void getByteRuselt(byte[] bs);

}
