/*
 * Adapts a watch SDK's singleton BLE manager to the DeviceInfo contract: it scans, can connect to
 * one MAC, then pulls the newest step and heart-rate files and reports them as JSON. Scanning and
 * connecting share scanDevice, whose delayed main-thread task stops the search and reports either
 * the device list or a connect failure. After a connect succeeds, the global listener syncs the
 * time and starts an asynchronous chain of requests, with totalStep and isEzonS carried between
 * steps in fields. Results go to whichever IDeviceCallback was last handed in through the
 * callback-setting overrides. The heart-rate result ends the chain by calling closeBluetoothGatt,
 * which disconnects and unregisters the listener.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.BluetoothLERequest;
import com.zalvelio.sportwatch.ble.BluetoothLERequestExt;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMDataHolder;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepCountDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBleProgressListener;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.callback.OnDeviceConnectListener;
import com.zalvelio.sportwatch.ble.callback.OnSyncTimeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EzonSdkInfo extends DeviceInfo{

	private final String TAG = EzonSdkInfo.class.getSimpleName(); 

	private IScanCallback mIScanCallback;
	private IDeviceCallback mIDeviceCallback;

	private String deviceName = "";
	private String deviceMac = "";

	/**
	 * True while a connect request is in progress (set by connectDevice, cleared by
	 * scanBluetooth); it makes a search hit with a matching MAC start a connection instead of
	 * being listed.
	 */
	private boolean connectDevice = false;
	/**
	 * Set once a matching device is found during a connect scan and reset by every scanDevice
	 * call, so the timeout can tell a miss from a hit.
	 */
	private boolean isConnecting = false;
	/**
	 * Taken from the name of the most recent search hit (prefix S or C); in connect mode the
	 * listener returns right after the match, so the matched device's value is the one passed to
	 * the step requests.
	 */
	private boolean isEzonS = false;
	/**
	 * Runs the scan timeout on the main thread; only one timeout stays pending because scanDevice
	 * clears the queue before posting.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Reused across syncs: each summary callback clears and refills its list and only the last
	 * entry is fetched.
	 */
	private List<FileStepSummaryHolder> stepData = new ArrayList<FileStepSummaryHolder>();
	private List<FileBPMNameHolder> bpmData = new ArrayList<FileBPMNameHolder>();

	/**
	 * Written by parseStepData and read by getStepCountData, so the step file must be parsed
	 * before the totals request reports.
	 */
	private int totalStep = 0;

	private MMBleGattCallback callback;
	/**
	 * Lets the first non-zero connect status after connectDevice pass without a failure callback;
	 * later ones report onConnectFailure.
	 */
	private boolean firstNotice = true;
	public EzonSdkInfo(Context context){
		this(context, null);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public EzonSdkInfo(Context mContext, MMBluetooth mBluetooth) {
		super(mContext, mBluetooth);
		this.mContext = mContext;
		// Pushes this class's initial name and MAC values up to the base class so both copies
		// start out equal.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		
		// The application context is cast to Application, so the context passed in must belong to
		// an Application; debug mode is then switched on for the SDK singleton.
		BLEManager.initApplication((Application)mContext.getApplicationContext());
		BLEManager.getInstance().debugMode(true);
	}

	@Override
	public void closeBluetoothGatt() {
		super.closeBluetoothGatt();
		// Disconnects the SDK singleton and unregisters the listener added by connectDevice, so a
		// later connect registers it afresh.
		BLEManager.getInstance().disconnect();
		BLEManager.getInstance().removeGlobalListener(listener);
	}

	@Override
	public void setDevice(String deviceName, String deviceMac) {
		super.setDevice(deviceName, deviceMac);
		BleLog.e(TAG, "deviceName   " + deviceName);
		BleLog.e(TAG, "deviceMac  " + deviceMac);
		// Keeps the local copies that the search listener compares against in step with the base
		// class.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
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

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void scanBluetooth(final IScanCallback mIScanCallback, final long miaomiaoce08ScanTime) {
		// A plain scan lists every hit; the flag is cleared so a leftover connect mode does not
		// connect instead of listing.
		connectDevice = false;
		this.mIScanCallback = mIScanCallback;
		mScanDeviceLists.clear();

		// miaomiaoce08ScanTime is the delay in milliseconds before the search is stopped and the
		// results are delivered.
		scanDevice(miaomiaoce08ScanTime);

	}

	private void scanDevice(final long miaomiaoce08ScanTime) {
		isConnecting = false;
		BLEManager.getInstance().startSearch(searchLis);
		// Removing every pending message cancels a timeout left from an earlier scan, which would
		// otherwise stop this search early.
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BLEManager.getInstance().stopSearch();
				// In connect mode with no match, the connect callback gets a failure; otherwise,
				// including a connect scan that did find its device, the scan callback receives
				// the collected list.
				if(connectDevice && !isConnecting) {
					// 此种情况说明 没有搜索到设备 此时需要callback到connect信息
					if(callback != null)
						callback.onConnectFailure(null);
				}else{
					if (mIScanCallback != null)
						mIScanCallback.onScanResult(mScanDeviceLists);
				}
			}
		}, miaomiaoce08ScanTime);
		
	}

	private OnBluetoothDeviceSearchListener searchLis = new OnBluetoothDeviceSearchListener(){

		@Override
		public void onSearch(int status, BluetoothDeviceSearchResult result) {
			// Status 0 only logs and status 1 carries a found device; any other value is ignored.
			switch (status) {
			case 0:
				BleLog.i(TAG, "准备搜索");
				break;
			case 1:
				BleLog.i(TAG, "设备"+result.getDevice().getName());	
				BleLog.i(TAG, "设备"+result.getDevice().getAddress());	
				String deviceName = result.getName();
				if(deviceName.startsWith("S") || deviceName.startsWith("C")){
					isEzonS = true;
				}else{
					isEzonS = false;
				}
				String mac = result.getDevice().getAddress();

				if(connectDevice){
					// Matching uses contains, so deviceMac only has to occur within the reported
					// address; the first matching hit stops the search and connects, and the
					// return keeps it out of the list.
					if(mac != null && mac.contains(deviceMac)){
						isConnecting = true;
						BLEManager.getInstance().stopSearch();
						// The per-call listener does nothing; the connect outcome is handled by
						// the global listener registered in connectDevice.
						BLEManager.getInstance().connect(result, new OnDeviceConnectListener(){

							@Override
							public void onConnect(int status, BluetoothDeviceSearchResult result) {

							}}, true);
						return ;
					}
				}

				HashMap map = new HashMap<>();
				map.put("device", null);
				map.put("name", deviceName);
				map.put("mac", mac);
				// The key combines name and MAC, so a device seen again within one scan is stored
				// once and keeps its first entry.
				if(!mScanDeviceLists.containsKey(deviceName+":"+mac)){
					mScanDeviceLists.put(deviceName+":"+mac, map);
				}
				break;
			}

		}

	};

	public void stopScanBluetooth(){
		BleLog.e(TAG, "stopScanBluetooth 1 ");
	}

	@Override
	public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity activity, View connect) {
		this.callback = callback;
		this.mIScanCallback = mIScanCallback;
		connectDevice = true;
		firstNotice = true;
		// Connect mode reuses the scan with a fixed 10-second window; the device is connected from
		// inside the search listener once its MAC shows up.
		scanDevice(10000);
		// Registered after the scan starts; closeBluetoothGatt removes it again.
		BLEManager.getInstance().registerGlobalListener(listener);
	}

	private OnDeviceConnectListener listener = new OnDeviceConnectListener(){

		@Override
		public void onConnect(int status, BluetoothDeviceSearchResult result) {
			// Status 0 means connected; any other status is handled as a failure.
			if(status == 0){
				BleLog.i(TAG, "连接成功");
				if(callback != null){
					callback.onConnectSuccess(null, BluetoothGatt.STATE_CONNECTED);
					//在搜索设备的时候按照此设备会顺利的连接成功并且会绘制相关的特征值等待  但是实际上不会走这些方法 而是
					//在外部实现的读取有效数据
					callback.onServicesDiscovered(null, 3);
					// Time sync runs first, and its callback starts the data chain whether or not
					// the sync succeeded.
					BluetoothLERequestExt.syncTime(true, new OnSyncTimeListener(){

						@Override
						public void onSyncTime(boolean isSuccess) {
							BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");
							getDataList();
						}

					});

				}
			}else{
				BleLog.i(TAG, "连接失败");
				if(callback != null && !firstNotice){
					callback.onConnectFailure(null);
				}
				firstNotice = false;
			}
		}

	};

	/**
	 * Each step in the sync chain starts only from the previous one's callback: step summaries,
	 * latest step file, step totals, heart-rate summaries, latest heart-rate file, then close. An
	 * empty summary list or a non-zero key ends the chain there; at the step summaries that also
	 * closes the connection.
	 */
	private void getDataList() {
		// isEzonS here is the value set by the matched device's search hit.
		BluetoothLERequest.getStepSummaryList(isEzonS, new OnBleRequestCallback<List<FileStepSummaryHolder>>(){

			@Override
			public void onCallback(int key, List<FileStepSummaryHolder> value) {
				if(key == 0){
					stepData.clear();
					if(value != null)
						stepData.addAll(value);

					//获取最新的一次记录
					if(stepData.size() > 0){
						getStepData(stepData.get(stepData.size() -1));
						return;
					}
				}
				closeBluetoothGatt();
			}
		});
	}


	private void getStepData(final FileStepSummaryHolder summaryHolder) {
		BluetoothLERequest.getStepData(summaryHolder, isEzonS, new OnBleRequestCallback<FileStepDataHolder>(){

			@Override
			public void onCallback(int key, FileStepDataHolder value) {
				if(key == 0){
					// parseStepData must run before getStepCountData because it sets totalStep,
					// which the totals step uses for distance.
					parseStepData(value);
					getStepCountData(summaryHolder);
				}else{
					BleLog.i(TAG, "tipFail=======");
				}
			}}, new OnBleProgressListener(){

				@Override
				public void onStart() {
					BleLog.i(TAG, "同步中..");
				}

				@Override
				public void onProgress(int key) {
					BleLog.i(TAG, "计步数据同步进度." + key +"%");
				}

				@Override
				public void onEnd(boolean isSuccess) {
					BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");

				}

			});
	}

	private void getStepCountData(FileStepSummaryHolder summaryHolder) {
		BluetoothLERequest.getStepCountData(summaryHolder, new OnBleRequestCallback<FileStepCountDataHolder>(){

			@Override
			public void onCallback(int key, FileStepCountDataHolder value) {
				if(key == 0){
					// The distance reported by the watch is only logged; the JSON carries a value
					// computed from height and steps.
					int distance = value.getDistance();
					//从BLE返回到此处要÷10
					int calorie = value.getKcal()/10;
					BleLog.i(TAG, "distance  ====" + distance);	
					BleLog.i(TAG, "kcal   =====" + calorie);	
					// 按身高估算步长得出的距离
					int dist = (int)( 7.0 * personBean.getHeight()/  14.0 ) * totalStep / 100;
					if(calorie == 0){
						// Fallback for when the watch reports no calories: with dist 8500 this
						// gives round(287.65) = 288.
						calorie = (int)Math.round(dist * 0.033840625);
					}

					JSONObject jsonObject = new JSONObject();
					try {
						// deviceType 1 marks a step record; insertBPM uses 8 for heart rate.
						jsonObject.put("deviceType", 1);
						jsonObject.put("step", totalStep);
						jsonObject.put("calorie", calorie);
						jsonObject.put("dist", dist);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(mIDeviceCallback != null)
						mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
				}else{
					BleLog.i(TAG, "getStepCountData   同步失败");	

				}
				// The heart-rate sync follows whether or not the totals request succeeded.
				getHeartRateData();
			}

		});

	}

	private void parseStepData(FileStepDataHolder data){

		String fileDate = data.getFileStepSummaryHolder().getFileDate();
		int timezone = data.getFileStepSummaryHolder().getTimezone();

		HashMap<String, List<Integer>> map = data.getReviceMap();
		int step = 0;
		int totalTime = 0;
		int startTime = -1;
		try {
			// 获取 index
			int stepIndex = 0;
			// Keys run from "0" to "79" and missing keys are skipped; position i in key n maps to
			// n*18 + i, which getTime reads as minutes, so 80 keys of 18 span 1440 minutes.
			while (stepIndex < 80) {
				// 组装成List数组数据
				String key = stepIndex + "";
				List<Integer> inghaleData_list = map.get(key);
				if (inghaleData_list != null) {
					for (int i = 0; i < inghaleData_list.size(); i++) {
						// 计步
						int tmp = inghaleData_list.get(i);
						step += tmp;
						// Only positive entries count toward totalTime, and the first one fixes
						// startTime: a first positive value at key "2", position 5 gives 2*18+5 =
						// 41.
						if (tmp > 0) {
							totalTime ++;
							if(startTime == -1){
								startTime = stepIndex * 18 + i;
							}
						}
					}
				}
				stepIndex++;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		totalStep = step;
		// startTime stays -1 when no entry was positive, and getTime turns that into "0000".
		String startTimeStr = getTime(startTime);

		String data_show = "日期: " + fileDate + "，" + "时区：" + timezone + "，" +
				"总步数：" + step + "，" +
				"总分钟数：" +totalTime;
	}

	/**
	 * Converts minutes since midnight into HHMM: 41 gives "0041" and 605 gives "1005"; zero or
	 * negative input gives "0000".
	 */
	private String getTime(int time){
		if(time <= 0){
			return "0000";
		}
		StringBuffer sb = new StringBuffer();
		int hour = time / 60;
		int minute= time%60;
		if(hour < 10){
			sb.append("0");
		}
		sb.append(hour);
		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute);
		return sb.toString();
	}

	private void getHeartRateData() {

		BluetoothLERequest.getBPMSummaryList(new OnBleRequestCallback<List<FileBPMNameHolder>>(){

			@Override
			public void onCallback(int key, List<FileBPMNameHolder> value) {
				// Only a successful, non-empty list goes on to fetch the newest file; otherwise
				// the chain stops here without closing.
				if( key == 0){
					bpmData.clear();
					if(value != null)
						bpmData.addAll(value);
					if(bpmData.size() > 0){
						getBPMData(bpmData.get(bpmData.size() -1 ));
					}
				}
			}});
	}

	private void getBPMData(final FileBPMNameHolder bpmNameHolder) {

		BluetoothLERequest.getBPMFileData(bpmNameHolder, new OnBleRequestCallback<FileBPMDataHolder>(){

			@Override
			public void onCallback(int key, FileBPMDataHolder value) {
				if(key == 0){
					insertBPM(value);
				}
			}

		}, new OnBleProgressListener(){

			@Override
			public void onStart() {
				BleLog.i(TAG, "同步中..");
			}

			@Override
			public void onProgress(int key) {
				BleLog.i(TAG, "心率数据同步进度." + key + "%");
			}

			@Override
			public void onEnd(boolean isSuccess) {
				BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");

			}

		});

	}
	private void insertBPM(FileBPMDataHolder data) {
		if (data == null) {
			return ;
		}
		HashMap<String, List<Integer>> heart_rate_list = data.getReviceMap();
		int bpmIndex = 0;
		int BPM = 0;
		// Keys run from "0" to "239"; missing keys and zero readings are skipped.
		while (bpmIndex < 240) {
			String key = bpmIndex + "";
			List<Integer> heart_rate = heart_rate_list.get(key);
			if (heart_rate != null) {
				for (int i = 0; i < heart_rate.size(); i++) {
					int tmp = heart_rate.get(i);
					BleLog.i(TAG, "bpm=======" + tmp);	
					if(tmp == 0){
						continue;
					}
					// Each nonzero reading is averaged with the running value using integer
					// division, so later readings weigh more: 80 then 90 gives 40, then (40+90)/2
					// = 65.
					BPM = (BPM + tmp)/2;
				}
			}
			bpmIndex++;
		}

		JSONObject jsonObject = new JSONObject();
		// A result of 0 sends nothing and closes the connection.
		if(BPM == 0){
			closeBluetoothGatt();
			return ;
		}		
		try {
			jsonObject.put("deviceType", 8);
			jsonObject.put("HeartRate", BPM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reports through the callback last stored by one of the overrides below, then closes the
		// connection to end the chain.
		if(mIDeviceCallback != null)
			mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
		closeBluetoothGatt();
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback mDeviceCallback) {
		// Like the overrides after it, this only records the callback that step totals and
		// heart-rate results are reported to; none of them starts a GATT operation.
		this.mIDeviceCallback = mDeviceCallback;
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mDeviceCallback) {
		this.mIDeviceCallback = mDeviceCallback;
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mDeviceCallback) {
		this.mIDeviceCallback = mDeviceCallback;

	}

	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback mDeviceCallback) {
		this.mIDeviceCallback = mDeviceCallback;

	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mDeviceCallback) {
		this.mIDeviceCallback = mDeviceCallback;

	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mDeviceCallback, byte[] values) {
		this.mIDeviceCallback = mDeviceCallback;

	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mDeviceCallback, byte[] values) {
		this.mIDeviceCallback = mDeviceCallback;

	}

	@Override
	public String parse(int eventCode, String data) {
		// Always returns null; parsed data goes out through onParseCallback instead.
		return null;
	}
}
