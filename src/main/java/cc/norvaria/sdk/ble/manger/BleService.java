/*
 * A bound service that runs BLE work for one client. ServiceHandler receives the client's messages
 * on the main looper and calls these methods, and replies go back through clientMessenger. One
 * CoreConnectManger is reused for every connection. deviceSn is the serial that startScan searches
 * for, so disconnect(true), which clears it, ends automatic rescanning. All scan timing goes
 * through scanHandler: scanDevice collects every device it sees, while scanTargetDevice looks for
 * one serial and stops after SCAN_PERIOD. A reconnect thread starts in onCreate and runs while
 * reconnectRunning is true.
 */
package cc.norvaria.sdk.ble.manger;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.MyBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明: BLE服务：按BleConnectionManger发来的消息扫描、连接设备，并把结果回复给客户端信使
 */
public class BleService extends Service {
	/** 扫描时长 */
	static final long SCAN_PERIOD = 6000L;

	/**
	 * Replies are dropped while this is null, for example after removeClient.
	 */
	Messenger clientMessenger;
	/**
	 * A null value means startScan does nothing, so there is no automatic rescan.
	 */
	String deviceSn;
	/**
	 * These flags are volatile because the reconnect thread reads them while the main thread
	 * writes them.
	 */
	volatile boolean connected;
	volatile boolean reconnectRunning;
	volatile boolean reconnectPaused;

	BluetoothAdapter bluetoothAdapter;
	final BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
	final BluetoothAdapter.LeScanCallback targetScanCallback = new TargetDeviceScanCallback(this);
	/**
	 * Cleared at the start of every scanDevice, so each reply lists only the devices seen in that
	 * run.
	 */
	final ArrayList<MyBleDevice> scannedDevices = new ArrayList<>();
	final List<String> scannedAddresses = new ArrayList<>();
	/**
	 * Reset to null at the start of each target scan.
	 */
	BluetoothDevice targetDevice;

	final CoreConnectInterface coreConnectCallback = new BleServiceCallback(this);
	private CoreConnectManger coreConnectManger;
	private Messenger serviceMessenger;
	private final Handler scanHandler = new Handler(Looper.getMainLooper());
	/**
	 * Single Runnable instances, so removeCallbacks cancels exactly the delayed finish or stop
	 * that is pending.
	 */
	private final Runnable scanFinishTask = new ScanFinishTask(this);
	private final Runnable stopScanTask = new StopScanTask(this);
	private BluetoothStateReceiver stateReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Client messages reach ServiceHandler through this Messenger, whose binder onBind
		// returns.
		serviceMessenger = new Messenger(new ServiceHandler(this, (byte) 0));
		stateReceiver = new BluetoothStateReceiver(this);
		registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// Set before the thread starts so its loop sees true from the first pass.
		reconnectRunning = true;
		new ReconnectThread(this, (byte) 0).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Cleared first so the reconnect thread winds down. Then scans and timers stop, the
		// receiver is unregistered, and the connection is torn down with the serial forgotten.
		reconnectRunning = false;
		stopScan();
		unregisterReceiver(stateReceiver);
		disconnect(true);
		super.onDestroy();
	}

	void sendClientMessage(Message msg) {
		if (clientMessenger == null) {
			return;
		}
		try {
			clientMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	void removeClient() {
		clientMessenger = null;
	}

	/**
	 * 扫描SCAN_PERIOD后以消息110回复扫描到的设备
	 */
	void scanDevice() {
		// Stops any running scan and its pending timers before clearing the lists. The start is
		// then posted and the finish is scheduled 6000 ms later.
		stopScan();
		scannedDevices.clear();
		scannedAddresses.clear();
		scanHandler.post(new StartScanTask(this));
		scanHandler.postDelayed(scanFinishTask, SCAN_PERIOD);
	}

	/**
	 * 扫描序列号为sn的设备，扫描结束时找到则连接
	 */
	void scanTargetDevice(String sn) {
		deviceSn = sn;
		targetDevice = null;
		// Cancels an earlier pending stop and restarts the scan, so a repeated call opens a new
		// 6-second window instead of stacking stops.
		scanHandler.removeCallbacks(stopScanTask);
		bluetoothAdapter.stopLeScan(targetScanCallback);
		bluetoothAdapter.startLeScan(targetScanCallback);
		scanHandler.postDelayed(stopScanTask, SCAN_PERIOD);
	}

	void startScan() {
		// Only rescans when a serial is remembered and no device is connected.
		if (deviceSn != null && !connected) {
			scanTargetDevice(deviceSn);
		}
	}

	void stopScan() {
		// Cancels both delayed tasks and stops both scan callbacks.
		scanHandler.removeCallbacks(scanFinishTask);
		scanHandler.removeCallbacks(stopScanTask);
		bluetoothAdapter.stopLeScan(scanCallback);
		bluetoothAdapter.stopLeScan(targetScanCallback);
	}

	void reconnectDevice(String sn) {
		scanTargetDevice(sn);
	}

	/**
	 * 消息12绑定连接扫描到的设备，消息32重新连接
	 */
	void handleClientRequest(Message msg) {
		// msg.obj must be a MyBleDevice. Its MAC address gives the remote device and its serial
		// goes into the new DeviceInfo.
		MyBleDevice device = (MyBleDevice) msg.obj;
		stopScan();
		CoreConnectManger manager = prepareConnect(bluetoothAdapter.getRemoteDevice(device.getMacAddress()), device.getDeviceSn());
		// what 12 bonds; any other value, such as 32, reconnects.
		if (msg.what == 12) {
			manager.bond();
		} else {
			manager.reConnect();
		}
	}

	void connectDevice(BluetoothDevice device, String sn) {
		prepareConnect(device, sn).reConnect();
	}

	private CoreConnectManger prepareConnect(BluetoothDevice device, String sn) {
		DeviceInfo info = new DeviceInfo(sn);
		// Created once, then updated in place, so every connection shares this manager and
		// coreConnectCallback.
		if (coreConnectManger == null) {
			coreConnectManger = new CoreConnectManger(this, device, info, coreConnectCallback);
		} else {
			coreConnectManger.updateDevice(device, info);
		}
		return coreConnectManger;
	}

	/**
	 * 用户断开：不再自动重连
	 */
	void cancelConnect(Message msg) {
		disconnect(true);
	}

	/**
	 * @param forget 是否忘记序列号（停止自动重连）
	 */
	void disconnect(boolean forget) {
		// With forget false, deviceSn is kept so startScan can still look for the device.
		if (forget) {
			deviceSn = null;
		}
		if (coreConnectManger != null) {
			coreConnectManger.destory();
			// Nulled after destroy, so the forwarding methods below do nothing until a new
			// connection is prepared.
			coreConnectManger = null;
		}
		connected = false;
	}

	void loadRunningDeviceBattery() {
		// Each of these forwarding methods is ignored while no manager exists.
		if (coreConnectManger != null) coreConnectManger.fetchPowerLevel();
	}

	/**
	 * 获取设备工作模式
	 */
	void transferData() {
		if (coreConnectManger != null) coreConnectManger.fetchCoreMode();
	}

	void updateSwitchState(boolean open) {
		if (coreConnectManger != null) coreConnectManger.switchEcgChannel(open);
	}

	void informDownloadEcgData(boolean open) {
		if (coreConnectManger != null) coreConnectManger.switchDataChannel(open);
	}

	void stopTextEcgData(boolean open) {
		if (coreConnectManger != null) coreConnectManger.switchMeasureChannel(open);
	}

	/**
	 * 改名
	 */
	void writeCommand(Message msg) {
		if (coreConnectManger != null) coreConnectManger.deviceReName((String) msg.obj);
	}

	/**
	 * 让设备进入升级模式
	 */
	void informConnectCore(Message msg) {
		if (coreConnectManger != null) coreConnectManger.startOta();
	}

	void reqOTAData(Message msg) {
		if (coreConnectManger != null) coreConnectManger.startDfu((String) msg.obj);
	}

	void loadDiscoverService(boolean paused) {
		// Only stored here. The reconnect thread reads it through the volatile field.
		reconnectPaused = paused;
	}
}
