package com.zendatro.bleutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 验证设备蓝牙状态工具类
 *
 */
@SuppressLint("NewApi")
public class Tools {

	/**
	 * True only if getLeAdapter finds an adapter.
	 */
	public static boolean checkIsBLE(Context context) {
		return getLeAdapter(context) == null ? false : true;
	}

	/**
	 * Returns null when the BLE feature, the Bluetooth service or the adapter is missing.
	 */
	public static BluetoothAdapter getLeAdapter(Context context) {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return null;
		}
		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through
		// BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			return null;
		}
		final BluetoothAdapter mBleAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBleAdapter == null) {
			return null;
		}
		return mBleAdapter;
	}

	/**
	 * Uses the default adapter rather than BluetoothManager. When Bluetooth is off, it starts the
	 * system enable prompt and returns false; the outcome comes back through onActivityResult with
	 * requestCode.
	 */
	public static boolean isBluetoothOpen(Activity act, int requestCode) {
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			return false;
		}
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			act.startActivityForResult(intent, requestCode);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same as isBluetoothOpen, but it expects getLeAdapter to return an adapter. Call it only
	 * after checkIsBLE is true, because a null adapter throws here.
	 */
	public static boolean isBLEOpen(Activity act, int requestCode) {
		BluetoothAdapter mBleAdapter = getLeAdapter(act);
		if (!mBleAdapter.isEnabled()) {
			// Ensures Bluetooth is enabled on the device. If Bluetooth is not
			// currently enabled,
			// fire an intent to display a dialog asking the user to grant
			// permission to enable it.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			act.startActivityForResult(enableBtIntent, requestCode);
			return false;
		}
		return true;
	}
}
