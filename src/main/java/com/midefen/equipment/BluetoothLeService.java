/*
 * Bound Android service that keeps one GATT connection in mBluetoothGatt and turns its callbacks
 * into broadcasts. A client binds, takes the instance from LocalBinder, calls initialize, then
 * calls connect. Connection changes, successful discovery, reads and notifications then arrive on
 * mGattCallback and leave as broadcast Intents. connect replaces the connection, close drops it,
 * and unbinding closes it.
 */
package com.midefen.equipment;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * GATT connection of DeviceHandleForBle: connects one device and broadcasts its state and data
 * (com.example.bluetooth.le.ACTION_GATT_* / ACTION_DATA_AVAILABLE with EXTRA_DATA). EXTRA_DATA holds
 * the characteristic's bytes, but for the weight scale's result, which comes as the weight text.
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * The standard client characteristic configuration descriptor; the remote device starts or
	 * stops sending notifications or indications only when this descriptor is written.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// 体重秤的测量结果
	private final static UUID SCALE_RESULT = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The current connection. It is null before connect and after close, and each operation below
	 * does nothing while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the GATT connection when clients unbind, so it does not outlive its users.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
				// Service discovery starts as soon as the link is up, and
				// ACTION_GATT_SERVICES_DISCOVERED follows only if discovery succeeds; other states
				// and the status argument are not broadcast.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The older callback signature forwards the characteristic's stored value to the newer
			// overload, so both paths share the status check and broadcastData.
			onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(characteristic, value);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastData(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastData(characteristic, value);
		}
	};

	private void broadcastUpdate(Intent intent) {
		sendBroadcast(intent);
	}

	private void broadcastData(BluetoothGattCharacteristic characteristic, byte[] data) {
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		// Only the scale result characteristic is decoded; any other characteristic's bytes go out
		// unchanged as a byte-array extra.
		if (SCALE_RESULT.equals(characteristic.getUuid())) {
			// 体重为第4、5字节（高位在前），单位0.1kg，如 0x02 0xBC 为 70.0
			if (data != null && data.length > 5) {
				// This needs at least six bytes, and a shorter or null value still sends
				// ACTION_DATA_AVAILABLE, only without EXTRA_DATA. Example: bytes 4 and 5 of 0x01
				// 0xF4 make 500, which is sent as the text 50.0.
				intent.putExtra(EXTRA_DATA, String.valueOf(((data[4] & 0xFF) << 8 | (data[5] & 0xFF)) / 10.0));
			}
		} else {
			intent.putExtra(EXTRA_DATA, data);
		}
		broadcastUpdate(intent);
	}

	public boolean initialize() {
		// Returns false when the system has no Bluetooth manager or adapter; connect refuses to
		// run until this has succeeded.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			return false;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// 同一设备重连
		if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
			// Same address as the open connection: the existing BluetoothGatt object is reused and
			// asked to reconnect, instead of a new one being created.
			return mBluetoothGatt.connect();
		}
		// A different device, so the old connection is released first and only one GATT object is
		// ever kept.
		close();
		// autoConnect is false, so this is a direct attempt. The outcome arrives later in
		// onConnectionStateChange, and true here only means the attempt was started.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// The object is kept, so a later connect to the same address can reuse it.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null && characteristic != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null && characteristic != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * 打开或关闭特征值的通知（没有通知属性的用指示）
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null || characteristic == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// This only enables local delivery of the characteristic; the descriptor write below is
		// what tells the device. When the descriptor is absent, nothing is written.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			if (!enabled) {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			} else {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			}
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// Returns null, not an empty list, when there is no connection; after connect the list
			// fills only once discovery has finished.
			return null;
		}
		return mBluetoothGatt.getServices();
	}
}
