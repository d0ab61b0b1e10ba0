/*
 * Keeps one GATT connection to a wristband and sends it commands one at a time. connect starts a
 * callback chain: connection, service discovery, then enabling notifications through the client
 * config descriptor. write accepts commands only after that descriptor write succeeds. Every GATT
 * callback is reposted to the main looper, so the queue and the busy and ready flags are changed
 * there. Incoming notifications are copied and handed to DataProcessing together with the current
 * ICallback.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * 手环的蓝牙连接：连接，发现服务，打开通知，按顺序写指令，收到的数据交给 DataProcessing。
 * 手环的服务 6e400001-b5a3-f393-e0a9-e50e24dcca9e，APP 写 6e400002-...，手环通知 6e400003-...
 * 结果在主线程通过 ICallback 回调：20 已连接，6 通知已打开（可以发指令），19 已断开
 */
public class BluetoothLeService {
	public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/** setRssiHandler 的 Handler 收到的信号强度消息，arg1 为 rssi */
	public static final int RSSI_MSG = 0x1000;
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Holds the application context, so a passed-in Activity is not retained.
	 */
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Commands waiting to be written; the head is removed only once the stack accepts its write.
	 */
	private final ArrayDeque<byte[]> writes = new ArrayDeque<>();
	private ICallback callback;
	private Handler rssiHandler;
	private BluetoothGatt gatt;
	/**
	 * Set only after notifications were enabled successfully; write refuses commands until then.
	 */
	private boolean ready;
	/**
	 * True while one characteristic write is in flight; onCharacteristicWrite clears it.
	 */
	private boolean writing;

	BluetoothLeService(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	public void setRssiHandler(Handler handler) {
		rssiHandler = handler;
	}

	public void readRssi() {
		BluetoothGatt g = gatt;
		if (g != null) {
			g.readRemoteRssi();
		}
	}

	boolean connect(String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			return false;
		}
		// Drops any earlier connection and its queue before the new attempt.
		disconnect();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		gatt = device.connectGatt(context, false, gattCallback);
		return gatt != null;
	}

	void disconnect() {
		BluetoothGatt g = gatt;
		// gatt is cleared before closing, so callbacks already posted for this connection fail
		// their g == gatt checks and do nothing.
		gatt = null;
		ready = false;
		writing = false;
		writes.clear();
		if (g != null) {
			g.disconnect();
			g.close();
		}
	}

	/**
	 * 写一条指令，前一条写完才写下一条；没有连接时不写，返回 false
	 */
	boolean write(final byte[] command) {
		if (!ready) {
			return false;
		}
		// The queue is touched only on the main thread, the same thread that handles write
		// completions.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				writes.add(command);
				next();
			}
		});
		// true means queued, not yet written.
		return true;
	}

	private void next() {
		// Only one write may be outstanding at a time, so the next command waits for the previous
		// completion.
		if (writing || gatt == null || writes.isEmpty()) {
			return;
		}
		BluetoothGattService service = gatt.getService(SERVICE);
		BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(WRITE);
		if (c == null) {
			// Without the write characteristic no queued command can be sent, so the queue is
			// dropped.
			writes.clear();
			return;
		}
		c.setValue(writes.peek());
		// If the stack refuses the write, the command stays at the head and is tried again on the
		// next write completion or RSSI reading.
		writing = gatt.writeCharacteristic(c);
		if (writing) {
			writes.poll();
		}
	}

	private void result(final boolean ok, final int status) {
		if (callback != null) {
			callback.OnResult(ok, status);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Events from a connection that has since been replaced or closed are ignored.
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
						result(true, 20);
						// Status 20 goes out before discovery; commands are accepted only after
						// status 6.
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						disconnect();
						result(false, 19);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothGattService service = g == gatt ? g.getService(SERVICE) : null;
					BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(NOTIFY);
					BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
					// Without the notify characteristic, its config descriptor or local
					// notification, the link is unusable and is torn down with status 19.
					if (d == null || !g.setCharacteristicNotification(c, true)) {
						disconnect();
						result(false, 19);
						return;
					}
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(d);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only the first descriptor result of a connection is reported, as status 6
					// with ok telling whether notifications are on.
					if (g == gatt && !ready) {
						ready = status == BluetoothGatt.GATT_SUCCESS;
						result(ready, 6);
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Cleared before next so the following queued command can go out at once.
					writing = false;
					if (callback != null) {
						callback.onCharacteristicWriteCallback(status);
					}
					next();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// The value is copied on the callback thread, because the next notification can
			// overwrite the characteristic before the posted task runs.
			final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					DataProcessing.getInstance(context).receive(value, callback);
				}
			});
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			Handler h = rssiHandler;
			// Sent straight from the callback thread, only for successful reads, with the rssi in
			// arg1.
			if (h != null && status == BluetoothGatt.GATT_SUCCESS) {
				h.sendMessage(Message.obtain(h, RSSI_MSG, rssi, 0));
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Also gives a command whose write was refused another try.
					next();
				}
			});
		}
	};
}
