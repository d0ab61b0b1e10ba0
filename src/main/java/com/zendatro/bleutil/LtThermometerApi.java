/*
 * Wraps the BLE adapter and a bound BLeService in a singleton for scanning thermometer
 * advertisements and talking to a connected device. getInstance stores the adapter and binds the
 * service; the service reference arrives later in mServiceConnection, and until then the
 * connection and GATT wrappers do nothing. Device scans and temperature scans share
 * mLeScanCallback and the mScanning flag; onLeScan parses each advertisement with ParseByte,
 * reports matching names to the device-scan callback and sends readings from the chosen address to
 * the temperature callback, all through mHandler.
 */
package com.zendatro.bleutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.gallalix.bluetooth.HexUtils;
import com.zendatro.bleutil.intf.CharacteristicNotificationCallback;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.OnScanLeDeviceCallback;
import com.zendatro.bleutil.intf.OnScanTemperatureCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ReadRemoteRssiCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

/**
 * Functions：代表温度计的API,我们扫描到的设备会代表一个温度计,
 *        通过它我们可以操作这些设备
 *        通过getInstance函数来获取实例 ，也就是你选的那个温度计
 */
public class LtThermometerApi {

	protected static final String TAG = LtThermometerApi.class.getSimpleName();
	private static BluetoothAdapter mBleAdapter;

	private static LtThermometerApi util = new LtThermometerApi();
	/**
	 * Constructors:给外面提供单例的实现
	 */
	private LtThermometerApi() {
		
	}

	protected boolean mScanning;//代表是否在扫描
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it; because util is
	 * built during static initialization, that is the thread that first loads this class, and
	 * every callback below runs there.
	 */
	private Handler mHandler = new Handler();
	private OnScanLeDeviceCallback mScanLeDevCB;//暴露在外面的：扫描完成的回调函数
	private static BLeService mBluetoothLeService;//服务，主要用于连接设备，发送和接收数据
	/**
	 * Returns the same instance on every successful call; each call binds the service again with
	 * the given Context, and every scan method needs the adapter stored here.
	 */
	public static LtThermometerApi getInstance(Context c) {
		if (!Tools.checkIsBLE(c)) {//手机不支持BLE设备
			Log.e(TAG, "not BLE device");
			return null;
		}
		mBleAdapter = Tools.getLeAdapter(c);
		if (mBleAdapter == null) {
			Log.e(TAG, "BLeAdapter is null");
			return null;
		}
		Intent gattServiceIntent = new Intent(c, BLeService.class);//启动服务
		c.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		return util;
	}

	private static ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BLeService.LocalBinder) service).getService();
			Log.e("", "onServiceConnected   mBluetoothLeService :"+mBluetoothLeService);
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				return;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {// 搜索到bluetooth设备时的调用(过滤设备)
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.e(TAG, HexUtils.bytesToHexString(scanRecord));
			final ParseByte parsByte=new ParseByte(scanRecord);
			final String fullname = parsByte.getDevname();//管理芯片的名字
			final int temperature = parsByte.getTemperature();//温度
			final byte battery=parsByte.getBattery();
			final String devAddr = device.getAddress();
			Log.e(TAG, device.getName()+"   "+devAddr+"     fullname:"+fullname+"     temp:"+temperature);
			// 如果是热敏温度板块设备
			if (!TextUtils.isEmpty(fullname) && (fullname.contains("LinkTC") || fullname.contains("RuihTC"))) {
				if (mScanLeDevCB != null) {// 外面的扫描通过设备的回调,用来添加搜索到的设备
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again because stopScanLeDevice may clear the callback
							// between posting and running.
							if (mScanLeDevCB != null) {
								mScanLeDevCB.onScanResult(fullname, devAddr);
							}
						}
					});
				}
				
				// Only advertisements from the address given to scanTemperature produce readings;
				// while it is null, scans report names only.
				if (!TextUtils.isEmpty(mScanTempDeviceAddr)
						&& mScanTempDeviceAddr.equals(devAddr)) {
					tempCallBack(devAddr, battery, temperature);
				}
			}
		}
		private void tempCallBack(final String devAddr,final byte battery, int temp) {
			// Any reading cancels all pending no-temperature timeouts; scanTempRunnable posts a
			// new one on its next run.
			mHandler.removeCallbacks(noTempRunnable);
			// The raw value is in hundredths of a degree, rounded half-up to one decimal: 3452
			// becomes 34.5.
			double temperatureDouble = new BigDecimal(temp / 100.0)
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 33.5 到 LT 之间的读数逐步补偿，最多补 0.6，且不超过 LT
			if (temperatureDouble > 33.5 && temperatureDouble < LT) {
				// addnum only grows, by 0.1 per in-range reading, so the first six such readings
				// add 0.1 up to 0.6 and later ones add ADDTEMP. For example, 34.5 as the first
				// reading gives 34.6, while 36.5 with the offset at 0.6 gives 37.1, which is
				// clamped to 36.9.
				if (addnum >= 0.6) {
					temperatureDouble = temperatureDouble + ADDTEMP;
				} else {
					addnum = addnum + 0.1;
					temperatureDouble = temperatureDouble + addnum;
				}
				if (temperatureDouble >= LT) {
					temperatureDouble = LT;
				}
			}
			// With Locale.US symbols the separator is a dot, so parseDouble accepts the text
			// whatever the default locale; this also trims floating residue to one decimal.
			final double t = Double.parseDouble(doubleformat.format(temperatureDouble));
			// Captured locally so the posted task still reports even if stopScanTemperature clears
			// mScanTempCB before it runs.
			final OnScanTemperatureCallback callback = mScanTempCB;
			if (callback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onScanTemperatureResult(devAddr, t, battery);
					}
				});
			}
		}
	};

	private Runnable stopScanLeRunnable = new Runnable() {
		@Override
		public void run() {
			stopScanLeDevice();
		}
	};

	private long SCAN_PERIOD = 2000;
	private static final long SCAN_STOP_TIME = 10000;
	/**
	 * Runs every SCAN_PERIOD ms and starts the LE scan if it is not running. Each run also
	 * schedules a no-temperature timeout after SCAN_PERIOD * 30, e.g. 2000 ms -> 60 s, unless a
	 * reading cancels it first.
	 */
	private Runnable scanTempRunnable = new Runnable() {
		@Override
		public void run() {
			// A device scan that is already running is reused rather than restarted, since both
			// modes share mLeScanCallback.
			if (!mScanning) {
				mScanning = true;
				mBleAdapter.startLeScan(mLeScanCallback);
			}
			mHandler.postDelayed(noTempRunnable, SCAN_PERIOD * 30);             
			mHandler.postDelayed(this, SCAN_PERIOD);
		}
	};
	private Runnable noTempRunnable = new Runnable() {
		@Override
		public void run() {
			// stopScanTemperature then cancels the repeating loop, so this fires at most once per
			// scan.
			if (mScanTempCB != null) {
				mScanTempCB.OnNoTemperature();
			}
			stopScanTemperature();
		}
	};

	/**
	 * @param scanCallback
	 *            到达设备时开始回调函数
	 */
	public void scanLeDevice(OnScanLeDeviceCallback scanCallback) {
		mScanLeDevCB = scanCallback;
		// A repeat call restarts the adapter scan and the 10 s stop timer, keeping only the newest
		// callback.
		mHandler.removeCallbacks(stopScanLeRunnable);
		if (mScanning) {
			mScanning = false;
			mBleAdapter.stopLeScan(mLeScanCallback);
		}
		mScanning = true;
		mBleAdapter.startLeScan(mLeScanCallback);
		mHandler.postDelayed(stopScanLeRunnable, SCAN_STOP_TIME);
	}

	/**
	 * @param time
	 *            扫描刷新时间
	 */
	public void setScanTemperaturePeriod(long time) {
		// scanTempRunnable reads this on every run, so a new period also changes the
		// no-temperature timeout from its next run.
		SCAN_PERIOD = time;
	}
	
	private String mScanTempDeviceAddr;
	private OnScanTemperatureCallback mScanTempCB;
	/**
	 * Pending runs are cleared before posting, so a repeat call replaces the target and callback
	 * instead of starting a second loop.
	 */
	public void scanTemperature(String deviceAddr,
			OnScanTemperatureCallback tempCallback) {
		mScanTempCB = tempCallback;
		mScanTempDeviceAddr = deviceAddr;
		mHandler.removeCallbacks(scanTempRunnable);
		mHandler.removeCallbacks(noTempRunnable);
		mHandler.post(scanTempRunnable);
	}

	public boolean isScanning() {
		return mScanning;
	}

	/**
	 * If a temperature scan is active, scanTempRunnable restarts the adapter scan on its next run,
	 * because mScanning is now false.
	 */
	public void stopScanLeDevice() {
		mHandler.removeCallbacks(stopScanLeRunnable);
		mScanning = false;
		mBleAdapter.stopLeScan(mLeScanCallback);
		if (mScanLeDevCB != null) {
			mScanLeDevCB.onScanEnd();
		}
		mScanLeDevCB = null;
	}

	/**
	 * Clearing the address makes onLeScan stop forwarding readings. Pending no-temperature
	 * timeouts are removed here.
	 */
	public void stopScanTemperature() {
		mHandler.removeCallbacks(scanTempRunnable);
		mHandler.removeCallbacks(noTempRunnable);
		mScanning = false;
		mBleAdapter.stopLeScan(mLeScanCallback);
		mScanTempCB = null;
		mScanTempDeviceAddr = null;
	}

	/**
	 * Does nothing, and never notifies stateCallBack, while the service is not yet bound.
	 */
	public void connectToLe(String address,
			ConnectLeDeviceStateCallback stateCallBack) {
		Log.e("", "connectToLe   connect:"+mBluetoothLeService);
		if (mBluetoothLeService != null) {
			Log.e("", "connectToLe   connect");
			mBluetoothLeService.connect(address, stateCallBack);
		}
	}

	public void connConfirm(){
		write(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID, BLEcommend.CMD_CONFIRM);
	}
	
	/* 用于关闭gatt，断开连接等操作 */
	public void disConnectLe() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
	}

	public void write(UUID serviceUuid, UUID uuid, byte[] value) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.writeCharacteristic(serviceUuid, uuid, value);
		}
	}

	public void read(UUID serviceUuid, UUID uuid,
			ReadCharacteristicCallback readCB) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.readCharacteristic(serviceUuid, uuid, readCB);
		}
	}

	public void notification(UUID serviceUuid, UUID uuid, boolean enable,
			CharacteristicNotificationCallback notifyCB) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.setCharacteristicNotification(serviceUuid, uuid,
					enable, notifyCB);
		}
	}

	public void readRssi(ReadRemoteRssiCallback rssiCallback) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.getRssiVal(rssiCallback);
		}
	}
	private DecimalFormat doubleformat=new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	private double LT = 36.9;
	private double addnum = 0;
	private final double ADDTEMP = 0.6;
}
