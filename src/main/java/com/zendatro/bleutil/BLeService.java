/*
 * A bound Android service that owns one GATT connection to the thermometer. Callers bind through
 * LocalBinder, call initialize, then connect, and use read, write and notify only after
 * servicesDiscovered reports true, because characteristic lookup fails until discovery is done.
 * Each kind of result has one callback field holding the most recent listener, and the inner GATT
 * callback sends each event to that listener. A new connect closes the old connection first, so
 * only one device is handled at a time.
 */
package com.zendatro.bleutil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zendatro.bleutil.intf.CharacteristicNotificationCallback;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ReadRemoteRssiCallback;

import java.util.UUID;

/**
 * 连接温度计并收发数据的服务：连接、读、写、通知、信号强度，结果交给各自的回调
 */
public class BLeService extends Service {

	private static final String TAG = BLeService.class.getSimpleName();
	/**
	 * Standard Client Characteristic Configuration descriptor, which has to be written for the
	 * device to start sending notifications.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * The binder returns this service object directly, so it works only for clients in the same
	 * process.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private ConnectLeDeviceStateCallback mConnectCB;
	private ReadCharacteristicCallback mReadCB;
	private CharacteristicNotificationCallback mNotifyCB;
	private ReadRemoteRssiCallback mRssiCB;

	public class LocalBinder extends Binder {
		public BLeService getService() {
			return BLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Must succeed before connect, which refuses to run while the adapter is null.
	 */
	public boolean initialize() {
		mBluetoothAdapter = Tools.getLeAdapter(this);
		return mBluetoothAdapter != null;
	}

	/**
	 * The return value says only whether connectGatt returned an object; the real connection
	 * result arrives later through the state callback.
	 */
	public boolean connect(String address, ConnectLeDeviceStateCallback stateCallback) {
		if (mBluetoothAdapter == null || address == null) {
			Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Stored before connectGatt so that the first state change already reaches this callback.
		mConnectCB = stateCallback;
		// Closing the old connection frees its resources and stops its events from reaching the
		// shared callbacks.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection attempt instead of waiting in the
		// background for the device.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * After close no further callbacks arrive, including the disconnect state change; clearing the
	 * field makes later calls log "not connected" and do nothing.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Returns null when not connected, when the service is missing, or before services have been
	 * discovered.
	 */
	private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID uuid) {
		if (mBluetoothGatt == null) {
			Log.e(TAG, "not connected");
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/**
	 * Does nothing when the characteristic is missing, and the write outcome is not reported to
	 * any callback.
	 */
	public void writeCharacteristic(UUID serviceUuid, UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = getCharacteristic(serviceUuid, uuid);
		if (c != null) {
			c.setValue(value);
			mBluetoothGatt.writeCharacteristic(c);
		}
	}

	/**
	 * Only one read callback is held, so a second read issued before the first returns replaces
	 * the first listener.
	 */
	public void readCharacteristic(UUID serviceUuid, UUID uuid, ReadCharacteristicCallback readCB) {
		BluetoothGattCharacteristic c = getCharacteristic(serviceUuid, uuid);
		if (c != null) {
			mReadCB = readCB;
			mBluetoothGatt.readCharacteristic(c);
		}
	}

	/**
	 * Both steps are needed: setCharacteristicNotification only routes notifications locally, and
	 * the descriptor write tells the device to send them.
	 */
	public void setCharacteristicNotification(UUID serviceUuid, UUID uuid, boolean enable,
			CharacteristicNotificationCallback notifyCB) {
		BluetoothGattCharacteristic c = getCharacteristic(serviceUuid, uuid);
		if (c == null) {
			return;
		}
		mNotifyCB = notifyCB;
		mBluetoothGatt.setCharacteristicNotification(c, enable);
		BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Nothing is read, and the callback is not stored, while not connected.
	 */
	public void getRssiVal(ReadRemoteRssiCallback rssiCallback) {
		if (mBluetoothGatt != null) {
			mRssiCB = rssiCallback;
			mBluetoothGatt.readRemoteRssi();
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any state other than connected is reported as false.
			boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
			if (mConnectCB != null) {
				mConnectCB.result(connected);
			}
			if (connected) {
				// Discovery starts automatically on connect; its result comes back through
				// servicesDiscovered.
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (mConnectCB != null) {
				mConnectCB.servicesDiscovered(status == BluetoothGatt.GATT_SUCCESS);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped, so the read callback hears only successful values.
			if (mReadCB != null && status == BluetoothGatt.GATT_SUCCESS) {
				mReadCB.result(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (mNotifyCB != null) {
				mNotifyCB.result(characteristic.getValue());
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// RSSI is reported only when the read succeeds.
			if (mRssiCB != null && status == BluetoothGatt.GATT_SUCCESS) {
				mRssiCB.rssi(rssi);
			}
		}
	};
}
