/*
 * Restarts the phone's Bluetooth: disables the default adapter, polls on the main thread until it
 * reads as off, enables it, polls until it reads as on, then calls the listener. Polls run every
 * 500 ms, and each phase gives up after 20 of them. If the adapter never responds, the listener is
 * called about 20 s after start.
 */
package com.solmeza.multi.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Switches the phone's Bluetooth off and on again, then reports onFinished (also when the switch
 * does not follow within MAX_CHECKS checks).
 */
public class ReOpenPhoneBluetoothSwitchTask {

	public interface ITaskStateListener {
		void onFinished();
	}

	private static final long CHECK_INTERVAL_MS = 500;
	private static final int MAX_CHECKS = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ITaskStateListener listener;
	/**
	 * Reset at the start of each phase so the off and on waits each get their own 20 polls.
	 */
	private int checks = 0;

	public void start(ITaskStateListener listener) {
		this.listener = listener;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		DFULog.i("IDO_BLE_DFU", "[ReOpenPhoneBluetoothSwitchTask] close bluetooth");
		adapter.disable();
		waitFor(false);
	}

	private void waitFor(final boolean enabled) {
		checks = 0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				checks++;
				// checks is incremented before the test, so the twentieth poll, 10 s into a phase,
				// ends that phase even if the state never changed.
				if (adapter.isEnabled() != enabled && checks < MAX_CHECKS) {
					handler.postDelayed(this, CHECK_INTERVAL_MS);
				} else if (!enabled) {
					DFULog.i("IDO_BLE_DFU", "[ReOpenPhoneBluetoothSwitchTask] open bluetooth");
					adapter.enable();
					waitFor(true);
				} else {
					listener.onFinished();
				}
			}
		}, CHECK_INTERVAL_MS);
	}
}
