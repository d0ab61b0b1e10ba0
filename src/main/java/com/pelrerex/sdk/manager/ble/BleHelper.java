/*
 * Singleton that holds the single GATT connection. connectDevice closes any old link and starts a
 * new one. The GATT callback then discovers services and enables TX notifications by writing the
 * descriptor. Only when that write succeeds is the link marked connected and the listeners told.
 * Listeners are filtered to those whose master is the current owner, so data and state reach only
 * the owning manager. sendData blocks its caller on the instance lock until the write callback
 * signals or one second passes.
 */
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 底层蓝牙：一次只连一台设备，属于发起连接的管理器（master）。设备的串口服务下，
 * RX 特征写入数据，TX 特征通知设备发来的数据；打开通知后报告已连接。
 */
public class BleHelper {
	private static final String TAG = "BleHelper";
	public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Client characteristic configuration descriptor; writing the enable-notification value to it
	 * makes the device send TX notifications.
	 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Milliseconds that sendData waits for the write callback.
	 */
	private static final int WRITE_TIMEOUT = 1000;

	private static BleHelper sInstance;

	private final Context mContext;
	/**
	 * Main-looper handler that runs the connect timeout.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IDeviceCallback> mListeners = new ArrayList<>();
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mRxCharacteristic;
	private DeviceManager mMaster;
	private String mBtAddress = "";
	/**
	 * Volatile so that isConnected, which is not synchronized, sees updates made on the GATT
	 * callback thread.
	 */
	private volatile boolean mConnected;
	/**
	 * Set by onCharacteristicWrite and read by sendData under the instance lock; wait and
	 * notifyAll on this object link the two.
	 */
	private boolean mWriteDone;
	/**
	 * Callback of the pending setMtu request, taken and cleared by onMtuChanged.
	 */
	private IResultCallback mMtuCallback;

	/**
	 * Posted by connectDevice; if the descriptor write has not completed in time, it closes the
	 * link, which reports DISCONNECT.
	 */
	private final Runnable mConnectTimeout = new Runnable() {
		@Override
		public void run() {
			SdkLog.log(TAG + " connect timeout " + mBtAddress);
			close();
		}
	};

	private BleHelper(Context context) {
		// Keeps the application context rather than the one passed in, which may be an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance.
	 */
	public static synchronized BleHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BleHelper(context);
		}
		return sInstance;
	}

	public synchronized void registListener(IDeviceCallback callback) {
		// A duplicate registration is ignored, so each listener gets one delivery per event.
		if (!mListeners.contains(callback)) {
			mListeners.add(callback);
		}
	}

	public synchronized void unRegistListener(IDeviceCallback callback) {
		mListeners.remove(callback);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public String getBtAddress() {
		return mBtAddress;
	}

	public DeviceManager getMaster() {
		return mMaster;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// Falls back to the default adapter when the system service is unavailable.
		return manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
	}

	public boolean isBluetoothOpen() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isSupportBle() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 连接设备，timeOut 毫秒内未连上则断开并报告 DISCONNECT
	 */
	public synchronized boolean connectDevice(String address, int timeOut, DeviceManager master) {
		BluetoothAdapter adapter = getAdapter();
		// With an invalid address or no adapter, nothing is closed and false is returned.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// Closes any previous link first, which reports DISCONNECT to the previous master's
		// listeners before ownership moves.
		close();
		mMaster = master;
		mBtAddress = address;
		BluetoothDevice device = adapter.getRemoteDevice(address);
		mGatt = device.connectGatt(mContext, false, mGattCallback);
		if (mGatt == null) {
			return false;
		}
		// A timeout of 0 or less posts nothing, so the attempt lasts until the stack reports a
		// state change.
		if (timeOut > 0) {
			mHandler.postDelayed(mConnectTimeout, timeOut);
		}
		return true;
	}

	/**
	 * 断开 deviceMgr 的连接；force 为 false 时只断开它正在用的连接
	 */
	public synchronized void disconnect(DeviceManager deviceMgr, boolean force) {
		// Only the current owner closes the link; a call from a non-owner returns without effect
		// whether or not force is set.
		if (deviceMgr == null || (!force && deviceMgr != mMaster)) {
			return;
		}
		if (deviceMgr == mMaster) {
			close();
		}
	}

	private synchronized void close() {
		// Cancels the pending timeout so it cannot close a later connection.
		mHandler.removeCallbacks(mConnectTimeout);
		BluetoothGatt gatt = mGatt;
		// The field is cleared before disconnecting, so GATT callbacks that arrive for the old
		// object fail their gatt != mGatt checks.
		mGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		mRxCharacteristic = null;
		mConnected = false;
		// DISCONNECT is reported only when a GATT object was open, so closing twice reports once.
		if (gatt != null) {
			notifyState(CONNECTION_STATE.DISCONNECT);
		}
	}

	private void notifyState(CONNECTION_STATE state) {
		// listeners() returns a copy, so a callback may register or unregister without disturbing
		// this loop.
		for (IDeviceCallback callback : listeners()) {
			callback.onStateChanged(callback.getMaster(), state);
		}
	}

	private synchronized List<IDeviceCallback> listeners() {
		List<IDeviceCallback> list = new ArrayList<>();
		for (IDeviceCallback callback : mListeners) {
			// Only listeners of the current owner are returned; others registered on the singleton
			// hear nothing.
			if (callback.getMaster() == mMaster) {
				list.add(callback);
			}
		}
		return list;
	}

	/**
	 * 写入一段数据（≤20 字节），等待写入完成
	 */
	public synchronized boolean sendData(byte[] data, IDeviceManager sender) {
		// Fails at once when not connected, when the caller is not the owner, or before services
		// have been discovered.
		if (!mConnected || sender != mMaster || mRxCharacteristic == null) {
			return false;
		}
		// Reset before the write so this call waits for its own completion signal.
		mWriteDone = false;
		mRxCharacteristic.setValue(data);
		if (!mGatt.writeCharacteristic(mRxCharacteristic)) {
			return false;
		}
		// wait releases the instance lock, letting onCharacteristicWrite enter its synchronized
		// block and call notifyAll. The loop handles spurious wakeups and recomputes the remaining
		// time, using at least 1 ms because wait(0) would wait forever.
		long end = System.currentTimeMillis() + WRITE_TIMEOUT;
		while (!mWriteDone && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and reports failure.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// True only if the write callback reported success within WRITE_TIMEOUT.
		return mWriteDone;
	}

	/**
	 * 设置 MTU，结果（成功时为新的 MTU）交给 callback
	 */
	public synchronized void setMtu(int mtu, IResultCallback callback) {
		CallbackData data = new CallbackData();
		data.setCallbackType(IDeviceManager.METHOD_SET_MTU);
		// When not connected or the stack refuses the request, status -1 is delivered at once
		// through callback.
		if (!mConnected || !mGatt.requestMtu(mtu)) {
			data.setStatus((short) -1);
			if (callback != null) {
				callback.onResultCallback(data);
			}
			return;
		}
		// A second setMtu before onMtuChanged replaces this callback, so only the latest caller
		// gets the result.
		mMtuCallback = callback;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Ignores events from a GATT object that has since been closed or replaced.
			if (gatt != mGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// This is a link-level connection only; mConnected stays false until notifications
				// are on.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A drop at any stage, including during discovery, closes the link and reports
				// DISCONNECT.
				close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_UUID);
			BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_UUID);
			// A failed discovery, a missing service or either characteristic missing ends the
			// attempt.
			if (status != BluetoothGatt.GATT_SUCCESS || tx == null || rx == null) {
				SdkLog.log(TAG + " no data service on " + mBtAddress);
				close();
				return;
			}
			mRxCharacteristic = rx;
			gatt.setCharacteristicNotification(tx, true);
			BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The connection completes in onDescriptorWrite once the device acknowledges this
			// write.
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Once connected, any later descriptor write is ignored, so CONNECTED is reported once
			// per link.
			if (gatt != mGatt || mConnected) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				close();
				return;
			}
			mHandler.removeCallbacks(mConnectTimeout);
			mConnected = true;
			notifyState(CONNECTION_STATE.CONNECTED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications from other characteristics or from a stale GATT object are dropped.
			if (gatt != mGatt || !TX_UUID.equals(characteristic.getUuid())) {
				return;
			}
			byte[] value = characteristic.getValue();
			// Each listener of the owner receives the same array.
			for (IDeviceCallback callback : listeners()) {
				callback.handleData(value);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (BleHelper.this) {
				// Wakes the thread blocked in sendData; the flag is false when the write failed.
				mWriteDone = status == BluetoothGatt.GATT_SUCCESS;
				BleHelper.this.notifyAll();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// Takes and clears the pending callback first, so each result is delivered once.
			IResultCallback callback = mMtuCallback;
			mMtuCallback = null;
			if (callback != null) {
				CallbackData data = new CallbackData();
				data.setCallbackType(IDeviceManager.METHOD_SET_MTU);
				// Status is 0 on success and -3 when the stack reports failure; -1 comes from
				// setMtu when the request could not start.
				data.setStatus(status == BluetoothGatt.GATT_SUCCESS ? (short) 0 : (short) -3);
				data.setResult(mtu);
				callback.onResultCallback(data);
			}
		}
	};
}
