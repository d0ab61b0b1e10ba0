/*
 * Scans for BLE advertisements that carry the BleScannerJB service UUID, parses the first
 * manufacturer data entry of each, and passes the result to one listener. startScan and stopScan
 * use mScanning to ignore repeated calls. Single and batched results both go through
 * onDeviceFound. That method drops any result that lacks a device, record or listener, fails the
 * address filter, or has an unknown version or too little data. The version string is built from
 * the manufacturer ID's two bytes, low byte first.
 */
package com.zalsarel.lib.core.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.SparseArray;

import com.zalsarel.lib.core.BleScannerJB;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOManafactureBase;
import com.zalsarel.lib.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 扫描带A400服务的秤广播，解析第一个厂商数据。
 * 厂商ID的两个字节（广播中的顺序）是协议版本的两个字符："MO"、"M1"、"M2"。
 */
public class MODeviceScanner {

	public interface DeviceScanListener {
		void onDeviceScanned(String address, String version, DTOManafactureBase deviceManafacture);
	}

	private ScanFilter mScanFilter;
	private DeviceScanListener mListener;
	private boolean mScanning;

	/**
	 * The context is neither stored nor used.
	 */
	public MODeviceScanner(Context context) {
	}

	public void setScanFilter(ScanFilter filter) {
		mScanFilter = filter;
	}

	public void setDeviceScanListener(DeviceScanListener listener) {
		mListener = listener;
	}

	/**
	 * Immediate and batched results both go through onDeviceFound, so every filter applies to each
	 * of them.
	 */
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			onDeviceFound(result.getDevice(), result.getScanRecord());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				onDeviceFound(result.getDevice(), result.getScanRecord());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			Trace.e("MODeviceScanner scan failed: " + errorCode);
			// Clearing the flag after a failure lets the next startScan start again.
			mScanning = false;
		}
	};

	public void startScan() {
		// A second call while scanning returns here, so the callback is never registered twice.
		if (mScanning) {
			return;
		}
		// A report delay of 0 delivers each result at once through onScanResult.
		ScanSettings settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setReportDelay(0)
				.build();
		List<no.nordicsemi.android.support.v18.scanner.ScanFilter> filters = new ArrayList<>();
		filters.add(new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder()
				.setServiceUuid(BleScannerJB.MO_CON_SERVICE_UUID).build());
		BluetoothLeScannerCompat.getScanner().startScan(filters, settings, mScanCallback);
		mScanning = true;
	}

	public void stopScan() {
		// A stop while not scanning returns early; otherwise the flag is cleared before the
		// scanner is stopped.
		if (!mScanning) {
			return;
		}
		mScanning = false;
		BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
	}

	private void onDeviceFound(BluetoothDevice device, ScanRecord scanRecord) {
		// Results are dropped while no listener is set, so set the listener before starting.
		if (device == null || scanRecord == null || mListener == null) {
			return;
		}
		// With no filter set, every address passes.
		if (mScanFilter != null && !mScanFilter.accept(device.getAddress())) {
			return;
		}
		SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
		if (manufacturerData == null || manufacturerData.size() == 0) {
			return;
		}
		// Only the first entry is used, and other manufacturer entries in the same advertisement
		// are ignored.
		int manufacturerId = manufacturerData.keyAt(0);
		byte[] data = manufacturerData.get(manufacturerId);
		// The low byte becomes the first character, so an ID with low byte 'M' and high byte '1'
		// yields "M1".
		String version = "" + (char) (manufacturerId & 0xFF) + (char) ((manufacturerId >> 8) & 0xFF);
		DTOManafactureBase manafacture;
		// The match ignores case, so "mo" also passes. MO needs at least 12 bytes and M1 and M2
		// need at least 16. A shorter payload or any other version is dropped.
		if ("MO".equalsIgnoreCase(version) && data.length >= 12) {
			manafacture = ScanUtils.parserMOManufacturerFromAdvertisement(data);
		} else if ("M1".equalsIgnoreCase(version) && data.length >= 16) {
			manafacture = ScanUtils.parserManufacturerFromAdvertisement(data);
		} else if ("M2".equalsIgnoreCase(version) && data.length >= 16) {
			manafacture = ScanUtils.parserM2ManufacturerFromAdvertisement(data);
		} else {
			return;
		}
		mListener.onDeviceScanned(device.getAddress(), version, manafacture);
	}
}
