/*
 * Process-wide singleton holding the device the filter accepted during the current scan; it is
 * cleared when a scan starts and after the result is reported.
 */
package com.cyrevo.sdk.bt.scan;

import android.bluetooth.BluetoothDevice;

public class BTCanUseDeviceStore {

	private static final BTCanUseDeviceStore instance = new BTCanUseDeviceStore();
	private BluetoothDevice device;
	
	private BTCanUseDeviceStore() {}
	
	public static BTCanUseDeviceStore getInstance() {
		return instance;
	}
	
	
	public BluetoothDevice getDevice() {
		return device;
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	
}
