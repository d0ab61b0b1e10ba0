/*
 * Entry point that builds the scan chain and starts or stops it from the head. On API 18 and above
 * the chain is BLE then SPP; below that it is SPP alone. init must be called before startScan or
 * stopScan, because both use the scanners and the listener it sets.
 */
package com.cyrevo.sdk.bt.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cyrevo.sdk.bt.IDeviceFilter;
import com.cyrevo.sdk.bt.InnerScanListener;

/**
 * 用于扫描蓝牙设备的服务
 * 
 */
@SuppressLint("NewApi")
public class BluetoothScanService {
	
	private static final String TAG = "BluetoothScanService";
	private static final BluetoothScanService instance = new BluetoothScanService();
	
	private InnerScanListener listener;
	private BleScanner bleScanner;
	private SppScanner sppScanner;
	
	private BluetoothScanService() {}
	
	public static BluetoothScanService getInstance() {
		return instance;
	}
	
	private boolean isCanLeScan() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	
	/**
	 * 初始化蓝牙扫描服务
	 * @param context
	 * @param scanTime
	 * @param deviceFilter
	 * @param scanListener
	 */
	public void init(Context context, int scanTime, IDeviceFilter deviceFilter, InnerScanListener scanListener) {
		if (isCanLeScan()) {
			bleScanner = BleScanner.getInstance();
			sppScanner = SppScanner.getInstance();
			
			// BLE is initialised first so that it sets SPP's prevScanner before SPP computes its
			// per-turn duration.
			bleScanner.init(scanTime, context, sppScanner, deviceFilter, scanListener);
			sppScanner.init(scanTime, context, null, deviceFilter, scanListener);
		} else {
			bleScanner = null;
			
			sppScanner = SppScanner.getInstance();
			sppScanner.init(scanTime, context, null, deviceFilter, scanListener);
		}
		listener = scanListener;
	}
	
	/**
	 * 开始扫描蓝牙设备
	 */
	public void startScan() {
		
		// Clears any device left over from an earlier run, so scanFinished reports only this run's
		// match.
		BTCanUseDeviceStore.getInstance().setDevice(null);
		
		// 从队列头部开始执行扫描
		Log.i(TAG, "*startScan");
		if (bleScanner != null) {
			// If a scan is already running anywhere in the chain, nothing happens and scanStart is
			// not reported.
			if (bleScanner.isInScanning()) {
				return;
			}
			bleScanner.resetAllScanState();
			bleScanner.startScan();
		} else {
			if (sppScanner.isInScanning()) {
				return;
			}
			
			sppScanner.resetAllScanState();
			sppScanner.startScan();
		}
		
		listener.scanStart();
	}
	
	/**
	 * 停止扫描
	 */
	public void stopScan() {
		// 从队列头部开始执行停止扫描
		if (bleScanner != null) {
			if (bleScanner.isInScanning()) {
				Log.i(TAG, "*stopBleScanQueue");
				// The flag is set before stopping so that the chain runs on to its end and
				// finishes instead of starting another turn.
				bleScanner.setAllStopScanTaskFlag();
				bleScanner.stopScan();
			}
		} else {
			if (sppScanner.isInScanning()) {
				Log.i(TAG, "*stopSppScanQueue");
				sppScanner.setAllStopScanTaskFlag();
				sppScanner.stopScan();
			}
		}
	}
	
	
}
