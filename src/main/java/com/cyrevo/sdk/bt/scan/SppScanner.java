/*
 * Runs classic discovery as a link of the scanner chain, driven by broadcasts. Each found device
 * goes to filterDevice. When discovery finishes, it restarts the chain from its head while time
 * remains, or else unregisters the receiver and reports the stored device. Discovery is cut short
 * by a posted stop after scan_duration_once, or after 50 ms once the chain has been told to stop.
 */
package com.cyrevo.sdk.bt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * SPP蓝牙扫描工具
 * 
 */
public class SppScanner extends ABTScanner {
	
	private static final String TAG = "SppScanner";
	private static final SppScanner instance = new SppScanner();
	
	private boolean isRegisterReceivers = false;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            filterDevice(device, "SPP");
	        }
	        // 扫描结束：未到总时长则从队列头部重新扫描，否则结束
	        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	Log.i(TAG, "####SPP蓝牙扫描结束####");
	        	// isScanning is cleared here rather than in stopScan, because the run counts as
	        	// active until the system confirms that discovery ended.
	        	isScanning = false;
	        	if (isStopScanTask) {
	        		// A pending stop takes priority over remaining time, so a run ended by a match
	        		// or by the service finishes at once.
	        		scanFinish();
	        	} else if (!isCanEndScan()) {
	        		startRootScan();
	        	} else {
	        		scanFinish();
	        	}
	        }
		}
	};
	private Runnable stopScanRunnable = new Runnable() {
		
		@Override
		public void run() {
			stopScan();
		}
	};
	
	
	private SppScanner() {}
	
	public static SppScanner getInstance() {
		return instance;
	}
	
	private void scanFinish() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 防止反注册广播失败导致整个App崩溃
				try {
					context.unregisterReceiver(mReceiver);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				isRegisterReceivers = false;
				// Reads the stored device before clearing it; null means no device passed the
				// filter before time ran out or the stop was requested.
				listener.scanFinished(BTCanUseDeviceStore.getInstance().getDevice());
				BTCanUseDeviceStore.getInstance().setDevice(null);		
			}
		});
	}

	@Override
	protected void startScan() {
		Log.i(TAG, String.format("**startSppScan:isScanning:%s", isScanning));
		// 扫描中直接返回
		if (isScanning) {
			// Discovery is already running while a stop is requested, so a quick stop is scheduled
			// and the finished broadcast then ends the run.
			if (isStopScanTask) {
				handler.postDelayed(stopScanRunnable, 50);
			}
			return;
		}
		isScanning = true;
		
		// 注册广播，只注册一次
		if (!isRegisterReceivers) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(mReceiver, filter);
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(mReceiver, filter);
			isRegisterReceivers = true;
		}
		
		// 开始扫描
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.startDiscovery();
			}
		});
		// Even when stopping, discovery is started and then cancelled after 50 ms, so a finished
		// broadcast still arrives and scanFinish reports the result.
		if (isStopScanTask) {
			handler.postDelayed(stopScanRunnable, 50);
		} else {
			handler.postDelayed(stopScanRunnable, scan_duration_once);
		}
		
	}

	@Override
	protected void stopScan() {
		Log.i(TAG, String.format("**stopSppScan:isScanning:%s", isScanning));
		adapter.cancelDiscovery();
		handler.removeCallbacks(stopScanRunnable);
	}
	
	
}
