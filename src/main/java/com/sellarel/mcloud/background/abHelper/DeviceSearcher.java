/*
 * Declares device discovery by type and address, bracketed by init and uninit calls that take an
 * Android Context.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;

import com.sellarel.mcloud.background.DeviceType;

public interface DeviceSearcher {

	int init(Context context);

	int uninit(Context context);

	int search(DeviceType deviceType, String address);

	boolean isProbable(String deviceAddress);

	int cancel();

	int research(DeviceType deviceType, String address);
}
