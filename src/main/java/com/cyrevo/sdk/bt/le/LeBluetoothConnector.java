/*
 * Runs one BLE GATT link to the scale and reports each stage to the InnerBTListener. After
 * connect, link-up triggers service discovery; the service and both characteristics are checked,
 * notifications are enabled through the CCCD, and only that write's success marks the link
 * connected. Notifications are forwarded as raw frames, writes go to the stored characteristic,
 * and a drop clears state and reports disconnected or connectFailed by whether that step had
 * finished.
 */
package com.cyrevo.sdk.bt.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.cyrevo.sdk.bt.BluetoothAdapterGetter;
import com.cyrevo.sdk.bt.BluetoothConnector;
import com.cyrevo.sdk.bt.InnerBTListener;

import java.util.UUID;

/**
 * 低功耗蓝牙连接（cyrevo hs 01）：服务 FFF0 下，FFF1 通知秤发来的帧，FFF2 写入指令。
 * 连接成功、打开通知后报告可读写。
 */
public class LeBluetoothConnector implements BluetoothConnector {

	private static final String TAG = "LeBluetoothConnector";
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing it makes the scale push
	 * FFF1 notifications.
	 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private final InnerBTListener listener;
	/**
	 * Cleared only when the disconnecting GATT is this same object, so a late callback from an
	 * older link cannot null a newer handle.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private String name;
	private String address;
	/**
	 * Set only after the notification descriptor write succeeds, so it means ready to exchange
	 * frames, not merely linked.
	 */
	private boolean connected;

	public LeBluetoothConnector(Context context, InnerBTListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				listener.connecting(name, address);
				// connecting is reported at link-up; success waits for discovery and the
				// descriptor write.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A drop before the CCCD write finished counts as a failed connect rather than a
				// disconnect.
				boolean wasConnected = connected;
				connected = false;
				writeCharacteristic = null;
				g.close();
				if (gatt == g) {
					gatt = null;
				}
				if (wasConnected) {
					listener.disconnected(name, address);
				} else {
					listener.connectFailed(name, address);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			// Any missing piece makes the link unusable, so the connector disconnects, which
			// returns through the disconnected branch as connectFailed.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null
					|| service.getCharacteristic(WRITE_UUID) == null || service.getCharacteristic(NOTIFY_UUID) == null) {
				Log.i(TAG, "no scale service on " + address);
				g.disconnect();
				return;
			}
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// Stored before the descriptor write so it is ready the moment connected flips.
			writeCharacteristic = service.getCharacteristic(WRITE_UUID);
			g.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// The !connected guard makes success fire once even if another descriptor write
			// completes later.
			if (status == BluetoothGatt.GATT_SUCCESS && !connected) {
				connected = true;
				listener.connectSuccess(name, address);
				listener.readWriteStatus(true, true);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			listener.notificationData(name, characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				listener.writeDataSuccess(name, characteristic.getValue());
			} else {
				listener.writeDateFailed(name, characteristic.getValue());
			}
		}
	};

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connect(String deviceAddress, boolean retry) {
		BluetoothAdapter adapter = BluetoothAdapterGetter.getAdapter(context);
		BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
		address = deviceAddress;
		name = device.getName();
		listener.connectStart(name, address);
		// retry becomes connectGatt's autoConnect flag; a null GATT means the request was refused
		// and no callback will come, so failure is reported here.
		gatt = device.connectGatt(context, retry, gattCallback);
		if (gatt == null) {
			listener.connectFailed(name, address);
		}
	}

	@Override
	public void disconnect() {
		if (gatt != null) {
			// Only requests the drop; state is cleared and the listener told in
			// onConnectionStateChange.
			gatt.disconnect();
		}
	}

	@Override
	public boolean write(byte[] bytes) {
		// Writes are refused until the descriptor step has marked the link connected.
		if (!connected || gatt == null || writeCharacteristic == null) {
			return false;
		}
		writeCharacteristic.setValue(bytes);
		// The return only says the write was queued; its outcome arrives in onCharacteristicWrite.
		return gatt.writeCharacteristic(writeCharacteristic);
	}

	@Override
	public String getConnectedDeviceAddress() {
		return connected ? address : null;
	}
}
