/*
 * Connects the generic DeviceInfo API to a bound BluetoothLeService that drives a temperature
 * device. The constructor starts and binds the service; once it is bound, it scans either for new
 * devices or for the stored bound device, depending on the bound state. connectDevice registers a
 * receiver for the service's broadcasts and runs a ten-second scan that connects when an
 * advertised address equals deviceMac. When services are discovered, the receiver reports success,
 * subscribes to the read characteristic and polls real-time temperature every two seconds, sending
 * each parsed reading as JSON to the IDeviceCallback stored by onServicesDiscovered.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodScanCallback;

import com.wellarix.ble.BleBaseInfoUtil;
import com.wellarix.ble.BluetoothLeService;
import com.wellarix.ble.BoundIsarahDevice;
import com.wellarix.entity.SmartDevice;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WellaRixPregnancySdkInfo extends DeviceInfo {

	private String deviceName = "wellarix";
	private String deviceMac = "";

	private SmartDevice mBoundedDevice;
	private BoundIsarahDevice mSmartDeviceBound;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Bound state from checkBoundState: scanAndBound treats 1 and 3 as unbound and 2 as bound; any
	 * other value starts no scan.
	 */
	private int mDeviceBoundState = 0;
	/**
	 * Set true only by the first services-discovered broadcast, so repeated broadcasts neither
	 * report success again nor start a second poll; cleared on disconnect and in
	 * closeBluetoothGatt.
	 */
	private boolean isConnect = false;
	private boolean receiverRegistered = false;
	private BleBroadcastRcv mGattUpdateReceiver = new BleBroadcastRcv();
	/**
	 * The no-argument Handler uses the looper of the constructing thread, so the polling runnable
	 * runs on that thread.
	 */
	private Handler mHandlerGetRtd = new Handler();
	private Runnable mGetRtdRunnable = new Runnable() {
		@Override
		public void run() {
			sendSlave(BleBaseInfoUtil.rRtTemperature1Cmd());
			// The runnable reschedules itself, so polling goes on until removeCallbacks runs on
			// disconnect or close; starting 500 ms after discovery, commands go out at 500, 2500,
			// 4500 ms and so on.
			mHandlerGetRtd.postDelayed(mGetRtdRunnable, 2000);
		}
	};

	public WellaRixPregnancySdkInfo(Context mContext, MMBluetooth mBluetooth) {
		super(mContext, mBluetooth);

		setDeviceName(deviceName);
		setDeviceMac(deviceMac);

		mSmartDeviceBound = BoundIsarahDevice.getInstance(mContext);
		mDeviceBoundState = mSmartDeviceBound.checkBoundState(mContext);
		// An empty SmartDevice stands in when nothing is bound, so connect can still fill in the
		// address and name.
		mBoundedDevice = new SmartDevice();
		// 2: 已绑定设备
		if (mDeviceBoundState == 2) {
			mBoundedDevice = mSmartDeviceBound.getBoundedSmartDevice();
		}

		Intent mIntentService = new Intent();
		mIntentService.setClass(mContext, BluetoothLeService.class);
		// Binding on the application context lets the binding outlive the calling Activity;
		// delectConnectLinstance unbinds with the same context and connection.
		mContext.startService(mIntentService);
		mContext.getApplicationContext().bindService(mIntentService,
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public WellaRixPregnancySdkInfo(Context mContext) {
		this(mContext, null);
	}

	@Override
	public void setDevice(String deviceName, String deviceMac) {
		super.setDevice(deviceName, deviceMac);
		this.setDeviceName(deviceName);
		this.setDeviceMac(deviceMac);
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		// The local copy matters because the scan callback compares advertised addresses against
		// this field, not the base class value.
		this.deviceName = deviceName;
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override
	public void connectDevice(final MMBleGattCallback callback,
			IScanCallback mIScanCallback, Activity activity, View parentView) {
		this.mIScanCallback = mIScanCallback;
		this.callback = callback;

		// The overload with export flags exists from API 33; RECEIVER_NOT_EXPORTED limits the
		// receiver to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
		}
		receiverRegistered = true;
		// The scan window is 10000 ms; when it ends without a connection, onScanTimeout reports
		// failure to the callback.
		scanBluetooth(10000L);
	}

	private MMBleGattCallback callback;

	private void scanBluetooth(final long timeWindow) {
		this.mBluetooth = getBluetooth();
		if (isConnected()) { // 如果已连接则退出扫描
			return;
		}

		// With no MMBluetooth, no scan runs and no timeout fires, so the callback hears nothing.
		if (mBluetooth != null) {

			PeriodScanCallback leScanCallback = new PeriodScanCallback(
					timeWindow) {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {
					String address = device.getAddress();
					// The comparison is exact and case-sensitive; with the default empty
					// deviceMac, no non-empty address matches, so setDeviceMac must run first.
					if (!TextUtils.isEmpty(address)
							&& address.equals(deviceMac)) {
						// The scan is stopped before connecting, so later advertisements of the
						// same device do not trigger connect again.
						mBluetooth.stopScan(null);

						connect(device);

					}
				}

				@Override
				public void onScanTimeout() {
					BleLog.d(TAG, deviceMac + " ：扫描时间结束... " + timeoutMillis);
					// isConnect turns true only on service discovery, so a device found but still
					// connecting when the window ends is still reported as a failure.
					if (!isConnect) {
						callback.onConnectFailure(null);
					}
				}
			};

			mBluetooth.startLeScan(leScanCallback);
		}

	}

	private void connect(BluetoothDevice mDeviceGet) {

		// The device is stored as bound before the service check, so the address is kept even when
		// no connection is attempted.
		mBoundedDevice.setDeviceAddress(mDeviceGet.getAddress());
		mBoundedDevice.setDeviceName(mDeviceGet.getName());
		mSmartDeviceBound.setBoundedSmartDevice(mBoundedDevice);

		// Until onServiceConnected runs, connecting is skipped silently; only the scan timeout can
		// then report failure.
		if (mBluetoothLeService == null) {
			return;
		}
		mBluetoothLeService.boundSelectedDevice(mBoundedDevice);// 与设备绑定

		mBluetoothLeService.stopScan(); // 停止扫描

		mBluetoothLeService.connectBtble();
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder binder) {
			// The binder is cast to the service's own binder type to reach the service instance.
			mBluetoothLeService = ((BluetoothLeService.BtBleBinder) binder).getService();
			// This runs on every service connection, so a rebind starts a fresh scan based on the
			// bound state read in the constructor.
			scanAndBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	// 未绑定(1/3)时扫描新设备，已绑定(2)时自动扫描已绑定设备
	private void scanAndBound() {
		if (mDeviceBoundState == 1
				|| mDeviceBoundState == 3) {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.scanSmartDevices(mContext);
			}
		} else if (mDeviceBoundState == 2) {
			mBluetoothLeService.autoScanSmartDevice(mContext, mBoundedDevice);
		}
	}

	@Override
	public void closeBluetoothGatt() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so it runs only after a connectDevice registered it; a scan alone registers none.
		if (receiverRegistered) {
			mContext.unregisterReceiver(mGattUpdateReceiver);
			receiverRegistered = false;
		}
		if (callback != null)
			callback.onConnectFailure(null);
		mHandlerGetRtd.removeCallbacks(mGetRtdRunnable);
		isConnect = false;
	}

	/**
	 * BleManager drops the instance after this, so the service bound in the constructor is
	 * unbound here. closeBluetoothGatt keeps it: connectDevice with a new MAC closes first and then
	 * connects through the same service, whose connectBtble closes the old link.
	 */
	@Override
	public void delectConnectLinstance() {
		super.delectConnectLinstance();
		mContext.getApplicationContext().unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	/**
	 * Lists every action the receiver may see; actions not handled in onReceive are received and
	 * ignored.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_ADD_DEVICE");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_END_SCAN");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DEVICE_FOUD");

		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE");

		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND");
		intentFilter.addAction("com.wellarix.smartpregnant.ACTION_SET_CHARA");

		return intentFilter;
	}

	private class BleBroadcastRcv extends BroadcastReceiver {
		/**
		 * Both fields are reused across broadcasts, so only the most recent action and extra are
		 * kept.
		 */
		String action = null;
		String parseResult = null;
		private String Tag = "BleBroadcastRcv";

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if ("com.wellarix.smartpregnant.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(Tag, "ACTION_GATT_CONNECTED");
			} else if ("com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(Tag, "ACTION_GATT_DISCONNECTED");
				mHandlerGetRtd.removeCallbacks(mGetRtdRunnable);
				isConnect = false;
			} else if ("com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(Tag, "ACTION_GATT_SERVICES_DISCOVERED");
				if (!isConnect) {
					isConnect = true;

					// The success and discovery callbacks get a null gatt with status codes 2 and
					// 3.
					callback.onConnectSuccess(null, 2);
					callback.onServicesDiscovered(null, 3);

					mHandlerGetRtd.postDelayed(mGetRtdRunnable, 500);
					try {
						// onReceive runs on the main thread for this registration, so this sleep
						// blocks it for 50 ms before the notification is enabled.
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// 订阅温度通知
					if (mBluetoothLeService.getmReadChara() != null) {
						mBluetoothLeService.setCharacteristicNotification(
								mBluetoothLeService.getmReadChara(), true);
					} else {
						// When the read characteristic is missing, failure is reported, but
						// isConnect stays true and the poll scheduled above keeps running.
						callback.onConnectFailure(null);
					}

				}
			} else if ("com.wellarix.smartpregnant.ACTION_DEVICE_FOUD".equals(action)) {

				// The service connects the found device; a false return means no attempt was made
				// and failure is reported at once.
				if (mBluetoothLeService.connectBtble()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					callback.onConnectFailure(null);
				}

			} else if ("com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD"
					.equals(action)) {
				// 未发现设备时不做处理
			} else if ("com.wellarix.smartpregnant.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.d(Tag, "ACTION_DATA_AVAILABLE");
			} else if ("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT"
					.equals(action)) {
				parseResult = intent
						.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
			} else if ("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE"
					.equals(action)) {
				parseResult = intent
						.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
			} else if ("com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT".equals(action)) {
				parseResult = intent
						.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
				Log.d(Tag, "ACTION_DATA_AVAILABLE" + parseResult);
			} else if ("com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE".equals(action)) {
				// For example, an extra of "36.52℃" becomes "36.52", and the callback gets
				// {"deviceType":5,"temperature":"36.52"}; a missing extra gives the string "null"
				// because of the string concatenation.
				parseResult = intent
						.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");

				// 去掉单位
				if (!TextUtils.isEmpty(parseResult)
						&& parseResult.contains("℃")) {
					parseResult = parseResult.replace("℃", "");
				}

				Log.d(Tag, "实时温度" + parseResult);
				// 用json格式返回数据

				JSONObject jsonObj = new JSONObject();

				try {
					jsonObj.put("deviceType", 5);
					jsonObj.put("temperature", "" + parseResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// mIDeviceCallback is set only by onServicesDiscovered(IDeviceCallback), so
				// readings that arrive before that call are dropped.
				if (mIDeviceCallback != null) {
					mIDeviceCallback.onParseCallback(0, jsonObj.toString(),
							true);
				}

			} else if ("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND"
					.equals(action)) {
				parseResult = intent
						.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
			}
		}
	}

	private IDeviceCallback mIDeviceCallback;
	private IScanCallback mIScanCallback;
	private Timer timer;
	/**
	 * Static, so every instance shares the last command sent.
	 */
	private static byte[] sendData;

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (!isConnected()) {// 如果已断开或释放则结束定时器
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				return;
			}

			if (mIDeviceCallback != null) {
				readDataFromCharacteristic(mIDeviceCallback);
			}
		}
	};

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback,
			byte[] cmd) {

	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {

	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

	}

	@Override
	public void stopScanBluetooth() {
		super.stopScanBluetooth();
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
		// Stores the callback that the real-time temperature branch of the receiver delivers JSON
		// to.
		this.mIDeviceCallback = mIDeviceCallback;
	}

	private void sendSlave(byte[] sendData) {
		// Records the command in the shared static field, then asks the service to send it; the
		// reply comes back as the RTD broadcasts handled by the receiver.
		WellaRixPregnancySdkInfo.sendData = sendData;
		mBluetoothLeService.readRtdData(sendData);
	}

	@Override
	public void enableNotificationOfDescriptor(
			IDeviceCallback mIDeviceCallback) {
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback,
			byte[] nofity) {
	}

	@Override
	public void enableNotificationOfCharacteristic(
			IDeviceCallback mIDeviceCallback) {
	}

	@Override
	public String parse(int mChar, String mReceiveData) {
		// Always returns null; parsing for this device happens in the receiver's RTD parse branch
		// instead.
		return null;
	}
}
