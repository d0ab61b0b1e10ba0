/*
 * Runs the watch link on the main thread: BLE scanning, one GATT connection, and a queue of
 * BaseAction requests run one at a time. Scan results pass the filter and are reported once per
 * address. connect opens GATT, finds SERVICE_UUID and turns on NOTIFY through its config
 * descriptor; only a successful descriptor write sets connected and starts the queue. Each action
 * fills a 20-byte request that goes to WRITE and then waits for NOTIFY packages under a 5 s
 * timeout, and onActionEnd starts the next action. A lost link fails the running and queued
 * actions and, if asked, reconnects after 3 s.
 */
package com.zalvelio.sportwatch.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.callback.OnDeviceConnectListener;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.ConsoleLog;
import com.zalvelio.sportwatch.ble.util.DeviceFilter2;
import com.zalvelio.sportwatch.ble.util.Logger2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * 手表的搜索、连接与请求：请求（BaseAction）一个接一个执行，写到 WRITE 特征值，手表的包从 NOTIFY 通知上来。
 * 所有状态只在主线程上改动。
 */
public final class BLEManager {
	/**
	 * Every lookup goes through SERVICE_UUID: NOTIFY carries the watch's packages and WRITE takes
	 * requests and direct writes.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE to this descriptor, and the connection
	 * is reported only after that write succeeds.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 等手表下一个包的时间 */
	private static final long RESPONSE_TIMEOUT = 5000;
	/**
	 * Wait between an unexpected loss and the next connect attempt; closeGatt cancels the pending
	 * attempt, so disconnect or a new connect stops it.
	 */
	private static final long RECONNECT_DELAY = 3000;

	/**
	 * connect passes this to connectGatt, so initApplication must be called before any connect.
	 */
	private static Application application;
	private static BLEManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnDeviceConnectListener> globalListeners = new ArrayList<OnDeviceConnectListener>();
	private final Queue<BaseAction<?>> actions = new ArrayDeque<BaseAction<?>>();
	/**
	 * Addresses already reported in the running search; startSearch clears it, so each device is
	 * reported once per search.
	 */
	private final Set<String> found = new HashSet<String>();
	private BaseAction<?> current;
	/**
	 * Set by the first valid package of the current action; the timeout uses it to finish a
	 * multi-package action rather than fail it.
	 */
	private boolean currentAnswered;
	private BluetoothLeScanner scanner;
	private OnBluetoothDeviceSearchListener searchListener;
	private BluetoothGatt gatt;
	private BluetoothDeviceSearchResult connecting;
	private OnDeviceConnectListener connectListener;
	private boolean autoReconnect;
	/**
	 * True only from a successful descriptor write until closeGatt; write and runNext refuse to
	 * run while it is false.
	 */
	private boolean connected;
	private Runnable reconnectTask;

	public static void initApplication(Application app) {
		application = app;
	}

	public static Context getContext() {
		return application;
	}

	public static synchronized BLEManager getInstance() {
		if (instance == null) {
			instance = new BLEManager();
		}
		return instance;
	}

	public void debugMode(boolean enabled) {
		Logger2.setLogEnabled(enabled);
		ConsoleLog.setEnabled(enabled);
	}

	// ---------------- 搜索 ----------------

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult scan) {
			String name = scan.getDevice().getName();
			if (name == null && scan.getScanRecord() != null) {
				name = scan.getScanRecord().getDeviceName();
			}
			BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
			result.setDevice(scan.getDevice());
			result.setName(name);
			result.setRssi(scan.getRssi());
			// The filter runs before found.add, so a rejected device is not recorded; add returns
			// false for a repeat address, which drops duplicates.
			if (searchListener != null && DeviceFilter2.isSearchDevice(result)
					&& found.add(scan.getDevice().getAddress())) {
				searchListener.onSearch(OnBluetoothDeviceSearchListener.SEARCH_FOUND, result);
			}
		}
	};

	public void startSearch(OnBluetoothDeviceSearchListener listener) {
		// Stops any earlier scan and drops its listener before the new one takes over.
		stopSearch();
		searchListener = listener;
		found.clear();
		// SEARCH_START is reported even when Bluetooth is off, and then no scan starts and nothing
		// more is reported.
		listener.onSearch(OnBluetoothDeviceSearchListener.SEARCH_START, null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (scanner != null) {
			scanner.startScan(scanCallback);
		} else {
			Logger2.error("bluetooth is off, no search");
		}
	}

	public void stopSearch() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
		searchListener = null;
	}

	// ---------------- 连接 ----------------

	public void registerGlobalListener(OnDeviceConnectListener listener) {
		if (!globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	public void removeGlobalListener(OnDeviceConnectListener listener) {
		globalListeners.remove(listener);
	}

	/**
	 * @param reconnect 意外断开后是否自动重连
	 */
	public void connect(BluetoothDeviceSearchResult result, OnDeviceConnectListener listener, boolean reconnect) {
		// Drops any earlier connection, cancels a pending reconnect and fails the earlier link's
		// queued actions before the new attempt.
		closeGatt();
		connecting = result;
		connectListener = listener;
		autoReconnect = reconnect;
		gatt = result.getDevice().connectGatt(application, false, gattCallback);
		if (gatt == null) {
			onConnectResult(OnDeviceConnectListener.DEVICE_CONNECT_FAIL);
		}
	}

	public void disconnect() {
		autoReconnect = false;
		// Counts a GATT that is still connecting too, so a manual disconnect during an attempt
		// also reports DEVICE_CONNECT_FAIL; clearing autoReconnect first stops lost from
		// scheduling a retry.
		boolean wasConnected = gatt != null;
		closeGatt();
		if (wasConnected) {
			onConnectResult(OnDeviceConnectListener.DEVICE_CONNECT_FAIL);
		}
	}

	private void closeGatt() {
		handler.removeCallbacks(timeout);
		if (reconnectTask != null) {
			handler.removeCallbacks(reconnectTask);
		}
		connected = false;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		failActions();
	}

	private void onConnectResult(int status) {
		if (connectListener != null) {
			connectListener.onConnect(status, connecting);
		}
		// Iterates a copy so a listener may register or remove listeners from inside onConnect.
		for (OnDeviceConnectListener l : new ArrayList<OnDeviceConnectListener>(globalListeners)) {
			l.onConnect(status, connecting);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			// GATT callbacks are reposted to the main thread; the g != gatt check drops events
			// from a GATT that closeGatt has already replaced or closed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						lost();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService service = g.getService(SERVICE_UUID);
					BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
					BluetoothGattDescriptor descriptor = notify == null ? null
							: notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					// Any missing piece (service, NOTIFY, descriptor) or a refused notification
					// setup counts as a loss, which may start a reconnect.
					if (descriptor == null || !g.setCharacteristicNotification(notify, true)) {
						Logger2.error("watch service not found");
						lost();
						return;
					}
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(descriptor);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						lost();
						return;
					}
					connected = true;
					onConnectResult(OnDeviceConnectListener.DEVICE_CONNECTED);
					runNext();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			// The bytes are copied on the callback thread, so the posted task parses this package
			// and not what the characteristic holds later.
			final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPackage(value);
				}
			});
		}
	};

	private void lost() {
		final BluetoothDeviceSearchResult device = connecting;
		final boolean reconnect = autoReconnect;
		closeGatt();
		onConnectResult(OnDeviceConnectListener.DEVICE_CONNECT_FAIL);
		if (reconnect && device != null) {
			// The task reads connectListener when it runs and passes reconnect true, so it retries
			// every RECONNECT_DELAY until a connection holds or disconnect is called.
			reconnectTask = new Runnable() {
				@Override
				public void run() {
					connect(device, connectListener, true);
				}
			};
			handler.postDelayed(reconnectTask, RECONNECT_DELAY);
		}
	}

	/**
	 * 写给手表，供通知转发等直接写的地方使用
	 */
	public boolean write(byte[] data) {
		// Returns false while not connected, or if the service or WRITE is missing; otherwise
		// returns writeCharacteristic's result.
		BluetoothGattService service = gatt == null || !connected ? null : gatt.getService(SERVICE_UUID);
		BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(WRITE_UUID);
		if (c == null) {
			Logger2.error("write while not connected");
			return false;
		}
		Logger2.logInfo("write " + ByteUtils2.toHex(data));
		c.setValue(data);
		return gatt.writeCharacteristic(c);
	}

	// ---------------- 请求 ----------------

	public void execute(final BaseAction<?> action) {
		// Posting keeps the queue on the main thread whatever thread calls execute.
		handler.post(new Runnable() {
			@Override
			public void run() {
				actions.add(action);
				runNext();
			}
		});
	}

	private void runNext() {
		// While not connected, queued actions fail at once, so an action executed before the
		// descriptor write succeeds never runs.
		if (current != null || actions.isEmpty() || !connected) {
			if (!connected) {
				failActions();
			}
			return;
		}
		current = actions.poll();
		currentAnswered = false;
		current.reset();
		current.start();
		// Always 20 bytes; bytes that fillRequest leaves unset stay zero.
		byte[] request = new byte[20];
		current.fillRequest(request);
		send(current, request);
	}

	public void send(BaseAction<?> action, byte[] request) {
		// Public so an action can send follow-up requests; a call from an action that is not
		// current is ignored, a failed write fails the action, and a sent request restarts the
		// timeout.
		if (action != current) {
			return;
		}
		if (!write(request)) {
			action.fail();
			return;
		}
		waitResponse();
	}

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (current == null) {
				return;
			}
			Logger2.error("no more packages for " + current);
			// Example: a multi-package action gets three packages and then 5 s of silence, so it
			// finishes; with no package at all it fails.
			if (current.isMultiPackage() && currentAnswered) {
				current.finish();
			} else {
				current.fail();
			}
		}
	};

	private void waitResponse() {
		// Removing first keeps one pending timeout, so each call restarts the full 5 s.
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, RESPONSE_TIMEOUT);
	}

	private void onPackage(byte[] data) {
		Logger2.logInfo("package " + ByteUtils2.toHex(data));
		BaseAction<?> action = current;
		// Packages with no running action or rejected by isResponseValid are dropped and do not
		// restart the timeout.
		if (action == null || !action.isResponseValid(data)) {
			return;
		}
		currentAnswered = true;
		action.parseResponse(data);
		// parseResponse may end the action itself; otherwise a single-package action finishes on
		// its first valid package and a multi-package one waits again.
		if (action.isEnded()) {
			return;
		}
		if (action.isMultiPackage()) {
			waitResponse();
		} else {
			action.finish();
		}
	}

	/**
	 * 由 BaseAction 结束时调用，开始下一个请求
	 */
	public void onActionEnd(BaseAction<?> action) {
		// Only the current action advances the queue; runNext is posted, so the next action starts
		// after the ending call returns.
		if (action == current) {
			current = null;
			handler.removeCallbacks(timeout);
			handler.post(new Runnable() {
				@Override
				public void run() {
					runNext();
				}
			});
		}
	}

	private void failActions() {
		BaseAction<?> running = current;
		// current is cleared before fail, so an onActionEnd call from that action finds it no
		// longer current and starts nothing.
		current = null;
		if (running != null) {
			running.fail();
		}
		while (!actions.isEmpty()) {
			actions.poll().fail();
		}
	}
}
