/*
 * Rebuilds BluetoothDeviceSearchResult objects from a Parcel through the protected constructor,
 * which reads the fields back, and allocates typed arrays for Android's Parcelable machinery.
 */
package com.zalvelio.sportwatch.ble.callback;

import android.os.Parcel;
import android.os.Parcelable;

final class BluetoothDeviceSearchResultCreator implements Parcelable.Creator<BluetoothDeviceSearchResult>{

	@Override
	public BluetoothDeviceSearchResult[] newArray(int size) {
		return new BluetoothDeviceSearchResult[size];
	}

	@Override
	public BluetoothDeviceSearchResult createFromParcel(Parcel source) {
		return new BluetoothDeviceSearchResult(source);
	}
	
}
