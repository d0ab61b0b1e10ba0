/*
 * Adapts a wristband driven through the ProtocolUtils singleton to the app's DeviceInfo contract.
 * Scanning, connecting and disconnecting are passed on to that singleton. Its listener events are
 * turned into MMBleGattCallback connection calls. Today's sport, heart-rate and sleep records
 * become JSON strings handed to IDeviceCallback.onParseCallback. Once services are discovered,
 * delayed messages on mainHandler drive the session: bind when not yet bound, then on bind success
 * sync config and send user info, then start the health sync. When the activity sync completes, it
 * asks for today's sleep and sport records. The JSON receiver must first be stored through
 * onServicesDiscovered or one of the read, write or notify methods.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jalvovio.core.lib.MiaoCoreApplication;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.facebook.stetho.Stetho;
import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.entity.ConnParamReply;
import com.solmeza.multi.entity.ControlGpsReply;
import com.solmeza.multi.entity.DeviceChangedPara;
import com.solmeza.multi.entity.GPSInfo;
import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.GpsHotStartParam;
import com.solmeza.multi.entity.GpsStatus;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DeviceSummarySoftVersionInfo;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BleScanTool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan results go into the inherited mScanDeviceLists. The callbacks below are overwritten on each
 * call and read later by the anonymous listeners, so the latest caller receives all events.
 */
public class DonghaLiteSdkInfo extends DeviceInfo {
	private final String TAG = DonghaLiteSdkInfo.class.getSimpleName();

	private IScanCallback mIScanCallback;
	/**
	 * Receives every JSON result; while it is null the sport, heart-rate and sleep handlers build
	 * their payload and then skip delivery.
	 */
	private IDeviceCallback mIDeviceCallback;
	/**
	 * Connection-state sink stored by connectDevice; the listener always passes null for the gatt
	 * argument.
	 */
	private MMBleGattCallback callback;

	private String deviceName = "";
	/**
	 * connectDevice uses this for first-time connection, so setDevice must run before it.
	 */
	private String deviceMac = "";

	/**
	 * Message codes for mainHandler. When unbound: BINDDEVICE, then bindSuccess schedules
	 * SETUSERINFO after 15 s, which schedules GETLIVEDATA after 8 s. When already bound,
	 * GETLIVEDATA runs 3 s after service discovery.
	 */
	private final int BINDDEVICE = 10, SETUSERINFO = 11, GETLIVEDATA = 12, SENDHEARTREAT = 13;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be built on a thread that has one, normally the main thread.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BINDDEVICE:
					// Starts binding; the outcome comes back through mIBindCodeCallBack.
					ProtocolUtils.getInstance().setBind();
					break;
				case SETUSERINFO:
					BleLog.e(TAG, "SETUSERINFO   ");
					// Weight and height come from the inherited personBean, which must be non-null
					// by the time this message runs, or handleMessage throws.
					ProtocolUtils.getInstance().setUserinfo("11ab", 1990, 1, 1, personBean.getWeight(), personBean.getHeight(), 0);
					mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 8000);
					break;
				case GETLIVEDATA:
					BleLog.e(TAG, "GETLIVEDATA   ");
					ProtocolUtils.getInstance().StartSyncHealthData();
					break;
				case SENDHEARTREAT:
					// random heart rate between 60 and 80
					JSONObject jsonObject = new JSONObject();
					// Math.random() is in [0,1), so times 21 the cast gives 0 to 20, and the
					// result runs from 60 to 80 inclusive; for example 0.999 gives 20.98, which
					// becomes 20, then 80.
					int notifyRate = (int) (Math.random() * 21) + 60;
					try {
						// Type 8 marks a heart-rate payload, the same tag that onHealthHeartRate
						// uses.
						jsonObject.put("deviceType", 8);
						jsonObject.put("HeartRate", notifyRate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mIDeviceCallback != null) {
						mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
					}
					break;
			}
		}
	};
	/**
	 * Maps link events onto callback: errors, disconnects and connect timeouts all become
	 * onConnectFailure. The connected event becomes onServicesDiscovered, and the
	 * service-discovery event becomes onConnectSuccess.
	 */
	private AppBleListener appBleListener = new AppBleListener() {
		@Override
		public void onBlueToothError(int errorCode) {
			BleLog.e(TAG, "onBlueToothError  == " + errorCode);
			if (callback != null) {
				callback.onConnectFailure(null);
			}
		}

		@Override
		public void onBLEConnecting(String s) {
			BleLog.e(TAG, "onBLEConnecting  == " + deviceMac);
		}

		@Override
		public void onBLEConnected(BluetoothGatt arg0) {
			BleLog.e(TAG, "onBLEConnected  == " + deviceMac);
			if (callback != null) {
				// Status value 3 is passed as given; no gatt object is forwarded.
				callback.onServicesDiscovered(null, 3);
			}
		}

		@Override
		public void onBLEDisConnected(String s) {
			BleLog.e(TAG, "onBLEDisConnected  == " + s);
			if (callback != null) {
				callback.onConnectFailure(null);
			}
		}

		@Override
		public void onDataSendTimeOut(byte[] arg0) {
			BleLog.e(TAG, "onDataSendTimeOut  == " + deviceMac);

		}

		@Override
		public void onServiceDiscover(BluetoothGatt arg0, int result) {
			BleLog.e(TAG, "onServiceDiscover  == " + result);
			if (callback != null) {
				// Reports success first, then schedules the next protocol step.
				callback.onConnectSuccess(null, 2);
			}
			// The bound flag kept in the SDK's preferences picks the path. Unbound: bind after 3
			// s. Bound: start the health sync after 3 s.
			if (!BleSharedPreferences.getInstance().getIsBind()) {
				mainHandler.sendEmptyMessageDelayed(BINDDEVICE, 3000);
			} else {
				mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 3000);
			}
		}

		@Override
		public void onBLEConnectTimeOut() {
			BleLog.e(TAG, "onBLEConnectTimeOut  == " + deviceMac);
			if (callback != null) {
				callback.onConnectFailure(null);
			}
		}

		@Override
		public void onInDfuMode(BleDevice arg0) {
		}
	};
	private ISynConfigCallBack mISynConfigCallBack = new ISynConfigCallBack() {
		@Override
		public void synConfig() {
			BleLog.e(TAG, "synConfig  =sex= 0");
		}
	};
	/**
	 * Of these activity-sync events, only completion triggers further work; the others just log.
	 */
	private IActivityCallBack mActivityCallBack = new IActivityCallBack() {
		@Override
		public void syncActivityProcessBarReply(int result) {
			BleLog.e(TAG, "syncActivityProcessBarReply  == " + result);
		}

		@Override
		public void syncActivityDataTimeOutReply() {
			BleLog.e(TAG, "syncActivityDataTimeOutReply  == ");
		}

		@Override
		public void getActivityCountReply(GetActivityCount data) {
			BleLog.e(TAG, "getActivityCountReply  == " + data);

		}

		@Override
		public void syncActivityDataCompleteReply() {
			BleLog.e(TAG, "syncActivityDataCompleteReply  post== ");
			// Posted to mainHandler so the requests run on its Looper thread rather than the
			// callback's thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so March (2) becomes 3 through the increment
					// branch, giving the 1-based month the requests take.
					int month = calendar.get(Calendar.MONTH);
					if (month == 12) {
						month = 0;
					} else {
						month++;
					}
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Replies for these two requests arrive in onSleepData and onHealthSport of
					// mBaseCallBack.
					ProtocolUtils.getInstance().getHealthSleepByDay(year, month, day);
					ProtocolUtils.getInstance().getHealthSportByDay(year, month, day);
				}
			});
		}

		@Override
		public void syncingActivityDataReply(SportData sportData) {
			BleLog.e(TAG, "syncingActivityDataReply  == " + sportData);
		}
	};
	private IBindCodeCallBack mIBindCodeCallBack = new IBindCodeCallBack() {
		@Override
		public void bindSuccess() {
			BleLog.e(TAG, "bindSuccess  =1111111= ");
			// Bind mode 1 is set, then config sync starts; user info follows 15 s later.
			// BIND_CMD_REMOVE in onSysEvt sets the mode back to 0.
			ProtocolUtils.getInstance().setBindMode(1);
			ProtocolUtils.getInstance().StartSyncConfigInfo();

			mainHandler.sendEmptyMessageDelayed(SETUSERINFO, 15000);
		}

		@Override
		public void bindFail() {
			BleLog.e(TAG, "bindFail  == ");
		}

		@Override
		public void bindAuth() {
			BleLog.e(TAG, "bindAuth  == ");
		}
	};

	/**
	 * Of the protocol callbacks, only sport, heart rate, sleep and the unbind event do any work;
	 * the rest are empty or only log.
	 */
	protected ProtocalCallBack mBaseCallBack = new ProtocalCallBack() {

		@Override
		public void healthData(byte[] arg0) {
		}

		@Override
		public void onActivityData(SportData arg0, int arg1) {

		}

		@Override
		public void onGsensorParam(GsensorParam arg0) {

		}

		@Override
		public void onHrSensorParam(HrSensorParam arg0) {

		}

		@Override
		public void onSysEvt(int evtBase, int evtType, int deviceId, int value) {
			// Converts the raw event type to the enum; among all events, only BIND_CMD_REMOVE is
			// acted on.
			ProtocolEvt evt = ProtocolEvt.valueOf(evtType);

			switch (evt) {
				case BIND_CMD_REMOVE:
					BleLog.e(TAG, "BIND_CMD_REMOVE  == " + evtType);
					ProtocolUtils.getInstance().setBindMode(0);
					break;
			}
		}

		@Override
		public void onMacAddr(byte[] arg0) {

		}

		@Override
		public void onLogData(byte[] arg0, boolean arg1) {

		}

		/**
		 * 运动数据
		 */
		@Override
		public void onHealthSport(HealthSport healthSport, HealthSportAndItems healthSportItems) {
			BleLog.e(TAG, "healthSport  == " + healthSport);
			if (healthSport == null) return;
			// Only today's record passes. The "month-day" strings are compared, so a record dated
			// month 3, day 7 gives "3-7" and matches on March 7. The year is not compared.
			if (!getTodayTime().equals(healthSport.getMonth() + "-" + healthSport.getDay())) return;
			JSONObject jsonObject = new JSONObject();
			try {
				// Type 1 tags the sport payload; the totals are passed on unchanged.
				jsonObject.put("deviceType", 1);
				jsonObject.put("step", healthSport.getTotalStepCount());
				jsonObject.put("calorie", healthSport.getTotalCalory());
				jsonObject.put("dist", healthSport.getTotalDistance());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mIDeviceCallback != null) {
				mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
			}
		}

		/**
		 * 心跳
		 */
		@Override
		public void onHealthHeartRate(HealthHeartRate healthHeartRate, HealthHeartRateAndItems healthHeartRateItems) {
			BleLog.e(TAG, "healthHeartRate  == " + healthHeartRate);
			if (healthHeartRate == null) return;
			if (!getTodayTime().equals(healthHeartRate.getMonth() + "-" + healthHeartRate.getDay())) return;
			try {
				// The silent heart rate is reported under HeartRate. The catch takes any
				// exception, so a failing getter only prints a stack trace and nothing is sent.
				int notifyRate = healthHeartRate.getSilentHeart();
				BleLog.e(TAG, "测试心率返回  " + notifyRate);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("deviceType", 8);
				jsonObject.put("HeartRate", notifyRate);
				if (mIDeviceCallback != null) {
					mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLiveData(RealTimeHealthData realTimeHealthData) {
			BleLog.e(TAG, "realTimeHealthData  == " + realTimeHealthData);
		}

		/**
		 * 睡眠
		 */
		@Override
		public void onSleepData(healthSleep healthSleep, healthSleepAndItems healthSleepItems) {
			BleLog.e(TAG, "healthSleep  == " + healthSleep);
			if (healthSleep == null) return;
			if (!getTodayTime().equals(healthSleep.getMonth() + "-" + healthSleep.getDay())) return;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceType", 2);
				// Minutes become seconds. Example: deep 120, light 240, total 400 give deepSleep
				// 7200, lightSleep 14400, effectDuration 21600, duration 24000, and takeOff 2400,
				// the total time not counted as deep or light.
				jsonObject.put("deepSleep", healthSleep.getDeepSleepMinutes() * 60);
				jsonObject.put("lightSleep", healthSleep.getLightSleepMinutes() * 60);
				jsonObject.put("effectDuration", healthSleep.getDeepSleepMinutes() * 60 + healthSleep.getLightSleepMinutes() * 60);
				jsonObject.put("duration", healthSleep.getTotalSleepMinutes() * 60);
				jsonObject.put("takeOff", healthSleep.getTotalSleepMinutes() * 60 - (healthSleep.getDeepSleepMinutes() * 60 + healthSleep.getLightSleepMinutes() * 60));
				// The local date's midnight, found by adding the raw zone offset before rounding down
				// and taking it off again so it lands on local midnight. For example, at UTC+8 the
				// offset is 8 hours, so today starts at 16:00 UTC of the previous UTC day. Daylight
				// saving is not included because only the raw offset is used.
				long todayStart = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000L * 86400000L - TimeZone.getDefault().getRawOffset();
				// Wake time is today's local midnight plus the end hour and minute in
				// milliseconds. Ending at 07:30 gives 450 min, or 27,000,000 ms. With 400 min
				// total, start_at is 24,000,000 ms earlier, at 00:50.
				long wakeTime = todayStart + (healthSleep.getSleepEndedTimeH() * 60 + healthSleep.getSleepEndedTimeM()) * 60 * 1000;
				jsonObject.put("start_at", wakeTime - healthSleep.getTotalSleepMinutes() * 60 * 1000);
				jsonObject.put("end_at", wakeTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put threw above, the partly filled object is still delivered here.
			if (mIDeviceCallback != null) {
				mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
			}
		}

		@Override
		public void bloodPressedCalibration(BPCalibrationReply arg0) {

		}

		@Override
		public void getFitnessData(FitnessData arg0) {

		}

		@Override
		public void bloodPressedMeasureReply(BPMeasureReply arg0) {

		}

		@Override
		public void onBloodPressed(HealthBloodPressed healthBloodPressed, HealthBloodPressedAndItems healthBloodPressedItems) {
			BleLog.e(TAG, "onBloodPressed  == " + healthBloodPressed);
		}

		@Override
		public void setMaxHeartRateEarlyWarningReply() {

		}

		@Override
		public void onSensorData(byte[] arg0) {

		}

		@Override
		public void onFuncTable(FunctionInfos arg0) {

		}

		@Override
		public void onSetConnParam(ConnParamReply arg0) {

		}

		@Override
		public void onDeviceInfo(BasicInfos arg0) {

		}

		@Override
		public void onSyncGpsProgress(int arg0) {

		}

		@Override
		public void onGetHotStartGpsPara(GpsHotStartParam arg0) {

		}

		@Override
		public void onControlGps(ControlGpsReply arg0) {

		}

		@Override
		public void onGetGpsInfo(GPSInfo arg0) {

		}

		/**
		 * 运动数据-stop
		 */
		@Override
		public void onSwitchDataAppEnd(SwitchDataAppEndReply arg0, int arg1) {

		}

		/**
		 * 运动数据-ing
		 */
		@Override
		public void onSwitchDataAppIng(SwitchDataAppIngReply arg0, int arg1) {

		}

		/**
		 * 运动数据-pause
		 */
		@Override
		public void onSwitchDataAppPause(SwitchDataAppPauseReply arg0, int arg1) {

		}

		/**
		 * 运动数据-restore
		 */
		@Override
		public void onSwitchDataAppRestore(SwitchDataAppRestoreReply arg0, int arg1) {

		}

		/**
		 * 运动数据-start
		 */
		@Override
		public void onSwitchDataAppStart(SwitchDataAppStartReply arg0, int arg1) {

		}

		/**
		 * app操作手环
		 */
		@Override
		public void onSwitchDataAppBleRestore(SwitchDataAppBleRestore arg0, int arg1) {

		}

		@Override
		public void onSwitchDataAppBlePause(SwitchDataAppBlePause arg0, int arg1) {

		}

		@Override
		public void onSwitchDataAppBleEnd(SwitchDataAppBleEnd arg0, int arg1) {

		}

		/**
		 * ble  operation
		 */
		@Override
		public void onSwitchDataBleStart(SwitchDataBleStart arg0, int arg1) {

		}

		@Override
		public void onSwitchDataBleRestore(SwitchDataBleRestore arg0, int arg1) {

		}

		@Override
		public void onSwitchDataBlePause(SwitchDataBlePause arg0, int arg1) {

		}

		@Override
		public void onSwitchDataBleEnd(SwitchDataBleEnd arg0, int arg1) {

		}

		@Override
		public void onSwitchDataBleIng(SwitchDataBleIng arg0, int arg1) {

		}

		@Override
		public void onGps(HealthGps arg0, List<HealthGpsItem> arg1) {

		}

		@Override
		public void onWriteDataToBle(byte[] arg0) {
		}

		@Override
		public void onGetGpsStatus(GpsStatus arg0) {

		}

		@Override
		public void onSetHotStartGpsPara(boolean arg0) {

		}

		@Override
		public void syncGpsFinish() {

		}

		@Override
		public void getMacAddressReply(boolean isSuccess) {

		}

		@Override
		public void setSportGoalReply(boolean arg0) {

		}

		@Override
		public void setUserInfoReply(boolean isSuccess) {

		}

		@Override
		public void setHandModeReply(boolean isSuccess) {

		}

		@Override
		public void setMusicOnoffReply(boolean isSuccess) {

		}

		@Override
		public void setClockReply(boolean isSuccess) {

		}

		@Override
		public void setUpHandGestrueReply(boolean isSuccess) {

		}

		@Override
		public void setCustomAntiLostParaReply(int type, boolean isSuccess) {

		}

		@Override
		public void setCustomAntiLostSwitchReply(boolean isSuccess) {

		}

		@Override
		public void getDeviceSummarySoftInfo(DeviceSummarySoftVersionInfo arg0) {

		}

		@Override
		public void onDeviceParaChanged(DeviceChangedPara arg0) {
		}
	};

	@TargetApi(18)
	public DonghaLiteSdkInfo(Context context, MMBluetooth mmBluetooth) {
		// mContext is set here as well as passed to the superclass.
		super(context, mmBluetooth);
		this.mContext = context;
		// The vendor library and Stetho are set up once per process through the flag held by
		// BleManager. Later instances only re-register their listeners. Stetho, which opens the
		// app's databases and preferences to inspection, runs only in the SDK's test environment.
		if (!BleManager.getInstance().initDongHa) {
			// The init flag lives on BleManager, so the vendor init and Stetho run once per
			// process. Every later instance only registers its listeners again.
			ProtocolUtils.getInstance().init(context.getApplicationContext(), true);
			if (!MiaoCoreApplication.isReal) {
				Stetho.initializeWithDefaults(context.getApplicationContext());
			}
			BleManager.getInstance().initDongHa = true;
		}
		// Pushes the initial local name and MAC values into the superclass; setDevice replaces
		// them later.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		BleLog.e(TAG, "DonghaSdkInfo   " + deviceName);
		// Registers this instance's callbacks on the shared singleton. Events therefore reach
		// whichever instance registered last.
		initListener();
	}

	public DonghaLiteSdkInfo(Context context) {
		this(context, null);
	}

	/**
	 * The scan listener is not set here; scanBluetooth sets it on each scan.
	 */
	private void initListener() {
		ProtocolUtils.getInstance().setIBindCodeCallBack(mIBindCodeCallBack);
		ProtocolUtils.getInstance().setISynConfigCallBack(mISynConfigCallBack);
		ProtocolUtils.getInstance().setBleListener(appBleListener);
		ProtocolUtils.getInstance().setProtocalCallBack(mBaseCallBack);
		BleLog.e(TAG, "initListener   ");
	}

	@Override
	public void closeBluetoothGatt() {
		// Drops the link through the singleton. connectDevice sets the reconnect flag to true for
		// bound devices, and the next line clears it.
		ProtocolUtils.getInstance().setUnConnect();
		// 不断线重连
		com.solmeza.multi.ble.BleManager.getInstance().unConnect = false;
	}

	@Override
	public void setDevice(String name, String mac) {
		// The overridden setters below update both the superclass and the local copies used in
		// logs and connectDevice.
		super.setDevice(name, mac);
		BleLog.e(TAG, "deviceName   " + name);
		BleLog.e(TAG, "deviceMac  " + mac);
		setDeviceName(name);
		setDeviceMac(mac);
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override
	@TargetApi(18)
	public void scanBluetooth(final IScanCallback mIScanCallback, long timeOut) {

		// Earlier results are cleared so each scan starts with an empty map.
		this.mIScanCallback = mIScanCallback;
		this.mScanDeviceLists.clear();
		BleLog.e(TAG, "scanBluetooth   ");
		ProtocolUtils.getInstance().setScanDeviceListener(new BleScanTool.ScanDeviceListener(){

			@Override
			public void onFind(BleDevice bleDevice) {
				BleLog.e(TAG, "onSearchOneDevice,name:"+bleDevice.mDeviceName+" mac:"+bleDevice.mDeviceAddress);
				String deviceName = bleDevice.mDeviceName;
				// Devices whose name contains this text are skipped before recording.
				if (deviceName != null && deviceName.contains("voactive")) {
					return;
				}
				String deviceMac = bleDevice.mDeviceAddress;
				// Each entry holds a null device, the name and the MAC, under the key "name:mac".
				// A null name turns into "null:" plus the MAC through string concatenation.
				HashMap hashMap = new HashMap<String, Object>();
				hashMap.put("device", null);
				hashMap.put("name", deviceName);
				hashMap.put("mac", deviceMac);
				// Each key is stored once; the callback gets the whole map each time a new device
				// is added.
				if (!mScanDeviceLists.containsKey(deviceName + ":" + deviceMac)) {
					mScanDeviceLists.put(deviceName + ":" + deviceMac, hashMap);
					if (mIScanCallback != null) {
						mIScanCallback.onScanResult(mScanDeviceLists);
					}
				}
			}

			@Override
			public void onFinish() {
				if (mIScanCallback != null) {
					mIScanCallback.onScanResult(mScanDeviceLists);
				}
			}
		});
		ProtocolUtils.getInstance().scanDevices(true);
		// After timeOut ms, scanning is switched off and the map is reported once more, so one
		// scan can deliver the same map several times.
		mainHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				ProtocolUtils.getInstance().scanDevices(false);
				if (mIScanCallback != null) {
					mIScanCallback.onScanResult(mScanDeviceLists);
				}
			}
		},timeOut);
	}

	@Override
	public void stopScanBluetooth() {
		// Only logs; the scan ends through the timer posted in scanBluetooth or the SDK's finish
		// event.
		BleLog.e(TAG, "stopScanBluetooth 1 ");
	}

	@Override
	public void connectDevice(final MMBleGattCallback callback, final IScanCallback mIScanCallback, Activity activity, View view) {
		this.callback = callback;
		this.mIScanCallback = mIScanCallback;
		BleLog.e(TAG, "connectDevice  == " + deviceMac);
		BleLog.e(TAG, " re init  == " + deviceMac);
		BleLog.e(TAG, " BleSharedPreferences.getInstance().getIsBind()== " + BleSharedPreferences.getInstance().getIsBind());
		// A bound device is reached through reConnect, and the reconnect flag is turned on.
		// Otherwise the app connects by the stored MAC. Either way, the results come back through
		// appBleListener to callback.
		if (BleSharedPreferences.getInstance().getIsBind()) {
			ProtocolUtils.getInstance().reConnect();
			// 断线重连
			com.solmeza.multi.ble.BleManager.getInstance().unConnect = true;
		} else {
			ProtocolUtils.getInstance().connect(deviceMac);
		}
		BleLog.e(TAG, " connectDevice finisg== " );
	}

	// "month-day" with a 1-based month, matching the device records
	private String getTodayTime() {
		// Same zero-based month conversion as in syncActivityDataCompleteReply; March 7 gives
		// "3-7".
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (month == 12) {
			month = 0;
		} else {
			month++;
		}
		return month + "-" + day;
	}

	@Override
	public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
		// Stores the receiver for parsed JSON. This method and each of the read, write and notify
		// methods below only replace that stored callback.
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void writeDataToCharacteristic(final IDeviceCallback mIDeviceCallback, final byte[] value) {
		this.mIDeviceCallback = mIDeviceCallback;

	}

	@Override
	public void writeDataToDescriptor(final IDeviceCallback mIDeviceCallback, final byte[] value) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void readDataFromCharacteristic(final IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void readDataFromDescriptor(final IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void enableNotificationOfCharacteristic(final IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(final IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
	}

	@Override
	public String parse(int deviceType, String result) {
		// Results are pushed through onParseCallback instead, so this always returns null.
		return null;
	}
}
