/*
 * Runs a BLE scan for scan_duration_once milliseconds as one link of the scanner chain, sends each
 * result through filterDevice, and always hands control to the next scanner when it stops.
 */
package com.cyrevo.sdk.bt.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * BLE蓝牙扫描工具
 * 
 */
@SuppressLint("NewApi")
public class BleScanner extends ABTScanner {
	
	private static final String TAG = "BleScanner";
	private static final BleScanner instance = new BleScanner();
	
	
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			filterDevice(device, "BLE");
		}
	};
	private Runnable stopScanRunnable = new Runnable() {
		
		@Override
		public void run() {
			stopScan();
		}
	};
	
	
	private BleScanner() {}
	
	public static BleScanner getInstance() {
		return instance;
	}
	
	
	@Override
	protected void startScan() {
		Log.i(TAG, String.format("**startBleScan:isScanning:%s", isScanning));
		// 扫描中直接返回
		if (isScanning) {
			return;
		}
		
		// 需要停止扫描
		if (isStopScanTask) {
			// 进入下一个扫描
			nextScan();
			return;
		}
		
		// Reached only when idle with no stop pending; when a stop is pending, the branch above
		// skips BLE so the last scanner can end the run and report.
		isScanning = true;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.startLeScan(leScanCallback);
			}
		});
		// Timed stop; stopScan removes it so that an early stop caused by a match does not fire a
		// second time.
		handler.postDelayed(stopScanRunnable, scan_duration_once);
	}

	@Override
	protected void stopScan() {
		Log.i(TAG, String.format("**stopBleScan:isScanning:%s", isScanning));
		adapter.stopLeScan(leScanCallback);
		handler.removeCallbacks(stopScanRunnable);
		isScanning = false;
		nextScan();
	}
	
	
}
