/*
 * Holds one scanned Bluetooth device with its advertised name and signal strength, and writes
 * these three fields to a Parcel so a result can pass between Android components. The name is read
 * as a type prefix and an identifier, split at the first underscore; compare, getType and getUUid
 * parse it that way. readFromParcel must read the fields in the same order writeToParcel writes
 * them.
 */
package com.zalvelio.sportwatch.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.util.DeviceFilter2;

public class BluetoothDeviceSearchResult implements Parcelable {
	
	private String name;
	private int rssi;
	private BluetoothDevice device;

	public BluetoothDeviceSearchResult() {};
	
	protected BluetoothDeviceSearchResult(Parcel in) {
		readFromParcel(in);
	}
	
	//比较名称是否相等
	public boolean compare(String namePre, String uuid) {
		if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(namePre)) {
			if(TextUtils.isEmpty(name)) {
				return false;
			}
			String[] strs = name.split("_");
			if(strs.length < 2) {
				return false;
			}
			// Everything after the first underscore is compared as one piece: for the name
			// "G2_AB_12", strs[0] is "G2" and name1 is "AB_12", so compare("G2", "AB_12") returns
			// true.
			String name1 = name.substring(name.indexOf("_")+1);
			if(strs[0].equals(namePre) && name1.equals(uuid)) {
				return true;
			}
		}
		return false;
	}
	
	public String getType() {
		// Expects the name to contain an underscore; with none, indexOf gives -1 and substring(0,
		// -1) throws.
		String namePre = name.substring(0, name.indexOf("_"));
		return namePre;
	}
	public String getUUid() {
		// With no underscore, indexOf gives -1, so the start index is 0 and the whole name is
		// returned.
		return name.substring(name.indexOf("_")+1);
	}
		
	public BluetoothDevice getDevice() {
		return device;
	}
	public String getName() {
		return name;
	}
	public int getRssi() {
		return rssi;
	}

	public boolean isGSerise() {
		if(TextUtils.isEmpty(name)) {
			return false;
		}
		return name.startsWith("G") || name.startsWith("E");
	}
	
	public boolean isAltitudeSetEnable() {
		if(TextUtils.isEmpty(name)) {
			return false;
		}
		return name.startsWith("G2") || name.startsWith("G3");
	}
	
	public boolean isHaveHeartRate() {
		return DeviceFilter2.isSearchDevice(this);
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	//---------------------Parcelable Methods----------------------------
		
	public static final Creator<BluetoothDeviceSearchResult> CREATOR = new BluetoothDeviceSearchResultCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(rssi);
		dest.writeParcelable(device, flags);
	}
	
	//---------------------Parcel Constructor----------------------------
		
	private void readFromParcel(Parcel in) {
		// Reads in the order writeToParcel writes: name, then rssi, then device.
		name = in.readString();
		rssi = in.readInt();
		device = in.readParcelable(BluetoothDevice.class.getClassLoader());
	}
}
