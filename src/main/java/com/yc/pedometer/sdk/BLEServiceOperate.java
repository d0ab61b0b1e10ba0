/*
 * Single shared entry point for scanning for and connecting to the band. The first getInstance
 * call builds the BluetoothLeService that WriteCommandToBLE later writes through, so connecting
 * and sending commands share one service. Scan results pass from the system adapter through
 * scanCallback to whichever DeviceScanInterfacer is set at that moment. connect stops any running
 * scan before handing the address to the service.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * SDK入口：扫描手环，连接和断开。蓝牙连接是 BluetoothLeService，getInstance 时即已启动
 */
public class BLEServiceOperate {
	private static BLEServiceOperate instance;
	private final Context context;
	private final BluetoothLeService service;
	private DeviceScanInterfacer scanListener;
	private ServiceStatusCallback serviceStatusCallback;

	/**
	 * Only the device and RSSI are forwarded; the raw scan record is dropped, and results that
	 * arrive while no listener is set are lost.
	 */
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (scanListener != null) {
				scanListener.LeScanCallback(device, rssi);
			}
		}
	};

	private BLEServiceOperate(Context context) {
		// Holding the application context keeps this long-lived singleton from pinning the
		// caller's activity.
		this.context = context.getApplicationContext();
		service = new BluetoothLeService(this.context);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized BLEServiceOperate getInstance(Context context) {
		if (instance == null) {
			instance = new BLEServiceOperate(context);
		}
		return instance;
	}

	/**
	 * Needs both a default adapter and the system LE feature; if either is missing, the result is
	 * false.
	 */
	public boolean isSupportBle4_0() {
		return BluetoothAdapter.getDefaultAdapter() != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public void setDeviceScanListener(DeviceScanInterfacer listener) {
		scanListener = listener;
	}

	public void setServiceStatusCallback(ServiceStatusCallback callback) {
		serviceStatusCallback = callback;
	}

	public BluetoothLeService getBleService() {
		return service;
	}

	/**
	 * Does nothing when the phone has no Bluetooth adapter, and no error reaches the caller.
	 */
	public void startLeScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.startLeScan(scanCallback);
		}
	}

	public void stopLeScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
	}

	public boolean connect(String mac) {
		stopLeScan();
		// The result is the service's own answer to the connect request.
		return service.connect(mac);
	}

	public void disConnect() {
		service.disconnect();
	}
}
