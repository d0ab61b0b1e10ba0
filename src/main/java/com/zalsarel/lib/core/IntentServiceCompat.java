/*
 * Runs one request against a scale each time the service is started. It connects to the device
 * named in the requestInfo extra, discovers the service, enables notifications and sends the
 * command built for the request type, one frame per confirmed write. Incoming notifications are
 * gathered into a BluetoothRequest until complete, parsed by ResponseParser and passed to the
 * static mCallback, with history and log records acknowledged. mFinished ensures only the first
 * completion or error is reported; the link is then closed and the service stops itself.
 */
package com.zalsarel.lib.core;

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
import android.os.IBinder;

import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.DisplayConfigResponse;
import com.zalsarel.lib.core.response.HistoryRecordResponse;
import com.zalsarel.lib.core.response.PushWifiResponse;
import com.zalsarel.lib.core.response.ResponseParser;
import com.zalsarel.lib.core.response.ScaleClearResponse;
import com.zalsarel.lib.core.response.ScaleLogResponse;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.utils.Trace;

import java.util.UUID;

/**
 * 蓝牙连接服务：按 "requestInfo" 连接目标秤（A400服务），打开通知，
 * 把请求对应的命令分成20字节的帧写给秤；秤发来的数据帧拼成 BluetoothRequest 后解析。
 * 命令写完即请求完成，断开连接。结果经静态的 mCallback 回调。
 */
public class IntentServiceCompat extends Service {

	/**
	 * Both characteristics are looked up in the service found under
	 * BleScannerJB.MO_CON_SERVICE_UUID.
	 */
	public static final UUID UUID_WRITE = UUID.fromString("0000a401-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_NOTIFY = UUID.fromString("0000a402-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Static, so one listener is shared by all starts; it must be set before starting for progress
	 * to be reported.
	 */
	public static ConnectionCallback mCallback;

	private ConnectRequestInfo mRequestInfo;
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BaseAppResponseV2 mResponse;
	/**
	 * The incoming message being assembled; null between messages.
	 */
	private BluetoothRequest mReceiving;
	/**
	 * Set by the first onComplete or onError; later results, acknowledgements and errors are
	 * dropped.
	 */
	private boolean mFinished;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !(intent.getSerializableExtra("requestInfo") instanceof ConnectRequestInfo)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A new start drops any link left from an earlier request before the state is reset.
		close();
		mFinished = false;
		mReceiving = null;
		mRequestInfo = (ConnectRequestInfo) intent.getSerializableExtra("requestInfo");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			// -7: no adapter, or Bluetooth is off.
			onError(-7);
			return START_NOT_STICKY;
		}
		if (mCallback != null) {
			mCallback.onConnecting(mRequestInfo.getCommandType());
		}
		// The address is upper-cased because getRemoteDevice accepts only upper-case hex
		// addresses.
		BluetoothDevice device = adapter.getRemoteDevice(mRequestInfo.getTargetDevice().toUpperCase());
		mGatt = device.connectGatt(this, false, mGattCallback);
		if (mGatt == null) {
			onError(-9);
		}
		return START_NOT_STICKY;
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Trace.d("IntentServiceCompat state " + newState + " status " + status);
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				// -8: the stack refused to start discovery.
				if (!gatt.discoverServices()) {
					onError(-8);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect before the request finishes is reported as -9; after finishing,
				// mFinished suppresses it.
				onError(-9);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				// -1 means discovery failed, -2 a missing service or characteristic, and -5 that
				// notifications could not be enabled.
				onError(-1);
				return;
			}
			BluetoothGattService service = gatt.getService(BleScannerJB.MO_CON_SERVICE_UUID.getUuid());
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID_NOTIFY);
			mWriteCharacteristic = service == null ? null : service.getCharacteristic(UUID_WRITE);
			if (notify == null || mWriteCharacteristic == null) {
				onError(-2);
				return;
			}
			if (!gatt.setCharacteristicNotification(notify, true)) {
				onError(-5);
				return;
			}
			BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CCC);
			if (descriptor == null) {
				// With no config descriptor the command goes out at once, with notification
				// enabled only locally.
				startCommand();
				return;
			}
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!gatt.writeDescriptor(descriptor)) {
				onError(-5);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				onError(-5);
				return;
			}
			// The command starts only after the scale has notifications on, so no early reply is
			// missed.
			startCommand();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				onError(-6);
				return;
			}
			if (mResponse == null) {
				return;
			}
			// Frames of one command are written strictly in order, each after the previous write
			// is confirmed.
			if (mResponse.hasMoreFrame()) {
				writeNextFrame();
			} else {
				// 命令写完即完成；应答写完后继续接收后续数据
				boolean ack = mResponse instanceof HistoryRecordResponse || mResponse instanceof ScaleLogResponse;
				// Cleared so that reply can send the next acknowledgement.
				mResponse = null;
				if (!ack) {
					onComplete();
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only notifications from the notify characteristic are assembled.
			if (UUID_NOTIFY.equals(characteristic.getUuid())) {
				onFrameReceived(characteristic.getValue());
			}
		}
	};

	private void startCommand() {
		// Only these three request types write a command; the rest wait for data the scale sends
		// by itself.
		switch (mRequestInfo.getCommandType()) {
		case request_scale_clear:
			mResponse = new ScaleClearResponse(mRequestInfo.isAutoZero());
			break;
		case request_config_wifi:
			String[] wifi = mRequestInfo.getWifiParameter();
			mResponse = new PushWifiResponse(wifi[0], wifi[1]);
			break;
		case request_config_display:
			mResponse = new DisplayConfigResponse(mRequestInfo.getDisplayConfigParameter());
			break;
		default:
			// 其余命令只接收秤主动发来的数据
			return;
		}
		writeNextFrame();
	}

	private void writeNextFrame() {
		// Callers must have set mResponse and mWriteCharacteristic before this runs.
		mWriteCharacteristic.setValue(mResponse.getNextFrame());
		if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
			onError(-6);
		}
	}

	private void onFrameReceived(byte[] frame) {
		if (frame == null || frame.length == 0) {
			return;
		}
		if (mReceiving == null) {
			// A first frame shorter than eight bytes is dropped; only a frame of at least eight
			// bytes starts a new message.
			if (frame.length < 8) {
				return;
			}
			mReceiving = new BluetoothRequest(frame);
		} else {
			mReceiving.appendFrame(frame);
		}
		// Later frames are appended until the request reports that none are missing.
		if (mReceiving.hasMoreFrame()) {
			return;
		}
		BluetoothRequest request = mReceiving;
		mReceiving = null;
		// Parsed from the body's sub-command, the body itself and the request type of this
		// connection.
		Object data = ResponseParser.postDataTransferComplete(request.getSubCommandFromBodyInt(),
				request.getContentBody(), mRequestInfo.getCommandType());
		// With no callback set, parsed data is dropped and nothing is acknowledged.
		if (mCallback == null) {
			return;
		}
		if (data instanceof HistoryRecord) {
			mCallback.onReadHistoryData((HistoryRecord) data);
			// Each record is acknowledged with its own sequence number, and acknowledgements do
			// not complete the request, so the link stays open for the next record.
			reply(new HistoryRecordResponse(((HistoryRecord) data).getDataSequence()));
		} else if (data instanceof ScaleLogEntity) {
			mCallback.onReadScaleLog((ScaleLogEntity) data);
			reply(new ScaleLogResponse(((ScaleLogEntity) data).getDataSequence()));
		} else if (data instanceof VersionPowerInfo) {
			// Version data is only reported, not acknowledged.
			mCallback.onReadVersionData((VersionPowerInfo) data);
		}
	}

	private void reply(BaseAppResponseV2 response) {
		// An acknowledgement is dropped while a command is still being written or after the
		// request has ended.
		if (mResponse == null && !mFinished) {
			mResponse = response;
			writeNextFrame();
		}
	}

	private void onComplete() {
		if (mFinished) {
			return;
		}
		mFinished = true;
		close();
		if (mCallback != null) {
			mCallback.onRequestCompletely();
		}
		stopSelf();
	}

	private void onError(int code) {
		if (mFinished) {
			return;
		}
		mFinished = true;
		close();
		Trace.e("IntentServiceCompat error " + code);
		if (mCallback != null) {
			mCallback.onConnectError(code);
		}
		stopSelf();
	}

	private void close() {
		if (mGatt != null) {
			// mGatt is cleared before disconnect and close, so later calls find nothing left to
			// close.
			BluetoothGatt gatt = mGatt;
			mGatt = null;
			gatt.disconnect();
			gatt.close();
		}
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}
}
