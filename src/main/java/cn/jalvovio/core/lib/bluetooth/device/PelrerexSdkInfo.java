/*
 * Adapts a sleep-monitor SDK helper to the DeviceInfo contract. Connecting runs a 10-second BLE
 * scan that collects devices whose advertised name matches a pattern; when the address given
 * through setDevice is seen, it logs in through SleepDotHelper. A successful login starts a chain
 * where setAutoCollection leads to stopCollection and then getSleepData, each step started from
 * the previous result. getSleepData downloads history and turns the newest record's analysis into
 * a JSON summary for the stored IDeviceCallback. The isConnect flag, shared by connectDevice, the
 * scan callbacks and the timeout, decides whether a scan ends in a result list or a connection
 * failure.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodScanCallback;

import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.sleepdot.SleepDotHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PelrerexSdkInfo extends DeviceInfo {
	private final String TAG = PelrerexSdkInfo.class.getSimpleName();
	/**
	 * Default name pushed to the superclass by the constructor; setDevice replaces it.
	 */
	private String deviceName = "B5";//设备名称
	private String deviceMac ="";//设备地址
	private IDeviceCallback mIDeviceCallback;//回调接口
	private MMBleGattCallback callback;// 连接回调
	private IScanCallback mIScanCallback;// 扫描结果回调结果
	private SleepDotHelper sleepDotHelper;//助手类--用于连接蓝牙设备
	private Context mContext;
	/**
	 * True while a connection attempt waits for the target address; cleared once that address is
	 * seen or the scan times out.
	 */
	private boolean isConnect = false;//true为连接,false为扫描

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public PelrerexSdkInfo(Context context, MMBluetooth bluetooth) {
		super(context, bluetooth);
		this.mContext=context;
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		sleepDotHelper=SleepDotHelper.getInstance(context);
	}

	public PelrerexSdkInfo(Context context) {
		this(context, null);
	}

	/**
	 * 关闭GATT连接
	 */
	@Override
	public void closeBluetoothGatt() {
		// The superclass closes its GATT first, then the SDK helper's own connection is dropped.
		super.closeBluetoothGatt();
		if(sleepDotHelper!=null)
			sleepDotHelper.disconnect();
	}

	/**
	 * 设置设备名称和地址
	 */
	@Override
	public void setDevice(String deviceName, String deviceMac) {
		super.setDevice(deviceName, deviceMac);
		BleLog.e(TAG, "deviceName   "+deviceName);
		BleLog.e(TAG, "deviceMac  "+deviceMac);
		 setDeviceName(deviceName);
		 setDeviceMac(deviceMac);
	}

	/**
	 * 设置设备名称
	 */
	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);

		this.deviceName=deviceName;
	}

	/**
	 * 设置设备地址
	 */
	@Override
	public void setDeviceMac(String macAddress) {
		super.setDeviceMac(macAddress);
		this.deviceMac=macAddress;
	}

	/**
	 * 连接设备
	 */
	@Override
	public void connectDevice(MMBleGattCallback callback,IScanCallback mIScanCallback, Activity mActivity, View contentView) {
		// Must be set before scanning so onLeScan tries to match the address and the timeout
		// reports failure instead of a list; 10*1000 gives a 10000 ms scan.
		isConnect=true;
		this.callback=callback;
		this.mIScanCallback=mIScanCallback;
		scanBluetooth(mIScanCallback,10*1000);
	}


	/**
	 * 扫描设备
	 */
	@Override
	public void scanBluetooth(IScanCallback mIScanCallback, long scanPeriod) {
		this.mIScanCallback = mIScanCallback;
		mBluetooth = getBluetooth();
		// Results of an earlier scan are dropped. If already connected it returns with an empty
		// list and no callback at all.
		mScanDeviceLists.clear();
		if (isConnected()) {
			return;
		}
		if (mBluetooth != null) {
			mBluetooth.startLeScan(new PeriodScanCallback(scanPeriod) {
				@Override
				public void onScanTimeout() {

					BleLog.i(TAG,deviceMac+" ：扫描时间结束... "+ String.valueOf(mIScanCallback));
					// A plain scan delivers the collected map. A connection attempt that reaches
					// timeout without seeing its address clears the flag and reports failure with
					// a null argument.
					if (mIScanCallback!=null && !isConnect) {
						mIScanCallback.onScanResult(mScanDeviceLists);
					}
					if (isConnect) {
						isConnect=false;
						if (callback != null) {
							callback.onConnectFailure(null);
						}
					}
				}

				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					String mac = device.getAddress();
					// The name is read from the payload of the advertising block with type 0xFF,
					// not from device.getName(), which is only used to decide whether to log.
					String name = getBleDeviceName(0xFF,scanRecord);
					if(name!=null)
						name = name.trim();
					if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(name))
						BleLog.i("扫描设备:" + name+"..."+deviceMac);
					if (!TextUtils.isEmpty(name)) {
						if (checkSleepDot(name)){
							Map<String, Object> deviceMap = new HashMap<String, Object>();
							deviceMap.put("device", device);
							deviceMap.put("name", name);
							deviceMap.put("mac", mac);
							// Keying by name plus address makes repeated advertisements from one
							// device overwrite a single entry.
							mScanDeviceLists.put(name + ":" + mac, deviceMap);
						}
					}
					if(isConnect){//连接设备
						// Matching is exact, case-sensitive string equality with the stored
						// address. Clearing isConnect before login stops later advertisements from
						// starting a second login and stops the timeout from reporting failure.
						if(!TextUtils.isEmpty(deviceMac)){
							if(deviceMac.equals(mac)){
								BleLog.i("开始连接设备:" + name+"..."+deviceMac);
								isConnect=false;
								loginDevice(name,deviceMac);
							}
						}
					}
				}
			});
		} else {
			// Without a Bluetooth object the caller gets an immediate connection failure and no
			// scan runs.
			if (callback != null) {
				callback.onConnectFailure(null);
			}
		}
	}

	/**
	 * 服务发现
	 */
	@Override
	public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
		// This and the read, write and notify methods below only store the callback. getSleepData
		// dereferences it without a null check, so one of them must run before the download
		// returns.
		this.mIDeviceCallback=mIDeviceCallback;

	}



	/**
	 * 写入数据
	 */
	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] hex) {
		this.mIDeviceCallback=mIDeviceCallback;

	}


	/**
	 *  写Descriptor数据
	 */
	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
		this.mIDeviceCallback=mIDeviceCallback;

	}

	/**
	 * 读取Characteristic数据
	 */
	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback=mIDeviceCallback;

	}

	/**
	 *    读取Descriptor数据
	 */
	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback=mIDeviceCallback;

	}

	/**
	 *   enable notification of characteristic
	 */
	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback=mIDeviceCallback;

	}

	/**
	 *  enable notification of Descriptor
	 */

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback=mIDeviceCallback;

	}

	/**是否是睡眠仪
	 * @param name 广播名称
	 * @return 名称是否匹配
	 */
	public  boolean checkSleepDot(String name) {
		if (name == null){
			return false;
		}

		// Accepts "B", a digit 1 to 9, then exactly 10 letters or digits, 12 characters in all.
		// "B1ABCDEF1234" matches, while the default "B5" does not.
		Pattern p = Pattern
				.compile("^(B[1-9])[0-9a-zA-Z]{10}$");// B1XXXXXXXXXX
		return p.matcher(name).matches();
	}

	@Override
	public String parse(int cmd, String datas) {
		return null;
	}

	/**
	 * Empty overload; scanning goes through the two-argument version.
	 */
	public void scanBluetooth(long scanPeriod) {
	}

	/**设置自动采集时间
	 */
	private void setAutoCollection(){
		// Whether setting succeeds or fails, stopCollection runs next, so the chain continues
		// either way.
		sleepDotHelper.setAutoCollection(22, 0, 9 * 60, 1000, new IResultCallback() {
			@Override
			public void onResultCallback(CallbackData cd) {
				if(cd.isSuccess()){
					BleLog.d(TAG, "set success");//设置成功回调CallbackData成功不返回任何参数
				}else{
					BleLog.d(TAG, "set fail");//设置不成功回调CallbackData失败不返回任何参数
				}
				stopCollection();
			}
		});
	}
	/**7点以后停止采集，然后获取数据
	 */
	private void stopCollection(){
		Calendar cal = Calendar.getInstance();
		int hour= cal.get(Calendar.HOUR_OF_DAY);
		// From 07:00 on, collection is stopped before downloading. At 06:30 the hour is 6, so the
		// stop is skipped and data is fetched directly.
		if (hour >= 7) {
			sleepDotHelper.stopCollection(1000, new IResultCallback() {
				@Override
				public void onResultCallback(CallbackData cd) {
					BleLog.i("onDataCallback==="+cd.isSuccess());
					if(cd.isSuccess()){
						BleLog.d(TAG, "停止采集成功");
					} else {
						BleLog.d(TAG, "停止采集失败");
					}
					getSleepData();
				}
			});
		} else {
			getSleepData();
		}
	}
	/**获取睡眠仪数据
	 */
	private void getSleepData(){
		Calendar cal = Calendar.getInstance();
		// End of the download window, now in epoch seconds.
		int endTime = (int) (cal.getTimeInMillis() / 1000);
		// This sets the day-of-month rather than subtracting days. A lenient Calendar rolls it
		// into the previous month: day 0 is that month's last day and -10 is ten days earlier. In
		// March of a non-leap year that gives 18 February, and the start is 20:00:00 on that day.
		cal.set(Calendar.DATE, -10);
		cal.set(Calendar.HOUR_OF_DAY, 20);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		int startTime = (int) (cal.getTimeInMillis() / 1000);
		BleLog.i(TAG, " startTime"+startTime);
		BleLog.i(TAG, " endTime"+endTime);
		//下载历史数据
		sleepDotHelper.historyDownload(startTime, endTime, new IResultCallback() {
			@Override
			public void onResultCallback(CallbackData cd) {
				BleLog.i(TAG, " onDataCallback"+cd.isSuccess());
				if(cd.isSuccess()){
					List<HistoryData> list=(List<HistoryData>)cd.getResult();//历史总数据,要对他们按时间进行倒序排列
					BleLog.i(TAG, " download data before sort:"+(list==null ? 0 : list.size()));
					// Prefilled with device type 11 so every early exit below still reports the
					// type.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("deviceType", 11);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An empty or missing list sends the callback with only the device type.
					if(list!=null && list.size()>0){
						BleLog.i(TAG, " download data after sort:"+list);
						// The comparator puts the latest start time first, so index 0 is the most
						// recent session.
						Collections.sort(list, new HistoryDataComparator());
						BleLog.i(TAG, " download data after sort:"+list);
						if(list!=null && list.size()>0){
							HistoryData historyData = list.get(0);//取最近一组数据
							BleLog.i(TAG, "historyData = "+ historyData);
							if (historyData == null) {
								mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
							} else {
								BleLog.i(TAG, "historyData = "+ historyData);
								Analysis analysis = historyData.getAnaly();
								// A record without analysis reports only the device type and ends
								// the callback.
								if (analysis == null) {
									BleLog.i(TAG, "onParseCallback = "+jsonObject.toString());
									mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
									return;
								}
								// The analysis totals are in minutes and are converted to seconds
								// here.
								int deepSleepTime = analysis.getDeepSleepAllTime() * 60;
								int lightSleepTime = analysis.getLightSleepAllTime() * 60;
								int spincopeTime = analysis.getInSleepAllTime() * 60;
								// The effective time sums deep, light and in-sleep time. The total
								// adds the awake time. For example, 60, 120 and 30 minutes give an
								// effective time of 12600 s, and with 10 minutes awake a total of
								// 13200 s.
								int effectTime = deepSleepTime + lightSleepTime + spincopeTime;//有效时间
								int durationTime = effectTime + analysis.getWakeAllTime() * 60;//总时间
								float deep_p = 0.0F;//深睡
								float light_p = 0.0F;//浅睡
								float spincope_p = 0.0F;//中睡
								float wake_p = 0.0F;//醒来
								// Deep, light and in-sleep shares are taken of the effective time,
								// and the awake share of the total. With the numbers above,
								// 3600/12600 rounds to 29, 7200/12600 to 57, 1800/12600 to 14 and
								// 600/13200 to 5. Each share is rounded separately, so the sum
								// need not be 100.
								if (effectTime != 0) {
									deep_p = deepSleepTime * 100.0F / effectTime;
								}
								if (effectTime != 0) {
									light_p = lightSleepTime * 100.0F / effectTime;
								}
								if (effectTime != 0) {
									spincope_p = spincopeTime * 100.0F / effectTime;
								}
								if (durationTime != 0) {
									wake_p = analysis.getWakeAllTime() * 60F * 100.0F / durationTime;
								}
								int deep_percent = Math.round(deep_p);
								int light_percent = Math.round(light_p);
								int spincope_percent = Math.round(spincope_p);
								int awake_percent = Math.round(wake_p);
								try {
									jsonObject.put("deviceType", 11);
									jsonObject.put("deepSleep", deepSleepTime);//深睡眠时长（秒）
									jsonObject.put("deep_percent", deep_percent);//深睡比例（百分比）
									jsonObject.put("lightSleep", lightSleepTime);//浅睡眠时长（秒）
									jsonObject.put("light_percent", light_percent);//浅睡比例（百分比）
									jsonObject.put("effectDuration", effectTime);//有效睡眠时长（秒）
									jsonObject.put("duration", durationTime);//总时长（秒）
									// Timestamps are seconds and are scaled to milliseconds with a
									// long multiply, so the result does not overflow int.
									jsonObject.put("start_at", analysis.getFallsleepTimeStamp() * 1000L);//开始时间（毫秒）
									jsonObject.put("end_at", analysis.getWakeupTimeStamp() * 1000L);//结束时间（毫秒）
									BleLog.i(TAG, " analysis.getFallsleepTimeStamp()==="+analysis.getFallsleepTimeStamp());
									BleLog.i(TAG, " analysis.getWakeupTimeStamp()==="+analysis.getWakeupTimeStamp());
									jsonObject.put("awake_percent", awake_percent);//醒来比例（百分比）
									jsonObject.put("awake_duration", analysis.getWakeAllTime() * 60);//醒来时长（秒）
									jsonObject.put("moderate_duration", analysis.getInSleepAllTime() * 60);//中度睡眠时长（秒）
									jsonObject.put("moderate_percent", spincope_percent);//中度睡眠比例（百分比）
									// -1 marks metrics that the analysis does not supply.
									jsonObject.put("avg_heart_rate", -1);//平均心率
									jsonObject.put("avg_breath", -1);//平均呼吸
									jsonObject.put("apnea_times", -1);//呼吸暂停次数
									jsonObject.put("apnea_duration", -1);//呼吸暂停时间
									jsonObject.put("movement_times", analysis.getMd_body_move_decrease_scale());//体动次数
									mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
									BleLog.e(TAG, jsonObject.toString());
								} catch (JSONException e) {
									// If a put fails, the fields added so far are still sent.
									mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
									e.printStackTrace();
								}
							}
						}else{
							mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
							BleLog.i(TAG, " 无数据");
						}
					}else{
						mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
						BleLog.i(TAG, " 无数据");
					}
				}else{
					// A failed download reports a literal object holding only the device type.
					mIDeviceCallback.onParseCallback(0, "{\"deviceType\":11}", true);
				}
			}
		});
		// The battery request is sent right after the download request, without waiting for it;
		// the level is only logged.
		sleepDotHelper.getBattery(1000, new IResultCallback<Byte>() {
			@Override
			public void onResultCallback(CallbackData<Byte> cd) {
				Byte power = cd.getResult();
				BleLog.i(TAG, " power:" + power + "%");
			}
		});
	}

	/**按startTime倒序排列，最近的数据排在前面
	 *
	 */
	class HistoryDataComparator implements Comparator<HistoryData> {
		@Override
		public int compare(HistoryData history1, HistoryData history2) {
			if (history1.getSummary().getStartTime() < history2.getSummary().getStartTime()) {
				return 1;
			} else if (history1.getSummary().getStartTime() > history2.getSummary().getStartTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	/**
	 *返回BLE 广播包里的Device Name
	 */
	private  String  getBleDeviceName(int block_type,byte scandata[]){

		// Walks the advertising structures: a length byte, a type byte, then length-1 data bytes.
		// For 03 FF xx yy at index 0, the length is 3, the type is 0xFF and the data is the two
		// bytes at indexes 2 and 3. A non-match advances the index by length+1.
		int current_index=0;
		int item_length=0;
		byte ret[]=null;
		//解析数据
		while(current_index < scandata.length) {
			item_length = scandata[current_index] & 0xff;
			// A zero length marks the end of the significant data, so the search stops without a
			// result.
			if(item_length<=0){
				ret=null;
				break;
			}
			int item_type=scandata[current_index+1] & 0xff;
			// Any structure reaching past the 31-byte legacy advertising payload ends the search
			// with null.
			if((current_index+item_length+1) > 31){
				ret = null;
				break;
			}
			if(item_type == block_type){
				ret= new byte[item_length-1];
				for(int i=0;i<ret.length;i++){
					ret[i] = scandata[current_index+2+i];
				}
				break;
			}
			else{
				current_index+=(item_length+1);
			}

		}
		if(ret!=null){
			// Bytes are decoded with the platform default charset, and the first matching block
			// wins.
			return  new String(ret);
		}
		return null;

	}

	private void loginDevice(String name,String address){
		// The login uses a fixed serial, a start value of 100 and a 10000 ms timeout for every
		// device.
		String sn = "10-0";//设备编号
		int startTime = 100;
		int timeout = 10 * 1000; //连接超时时间    10s
		sleepDotHelper.login(name, address,sn, startTime, timeout, new IResultCallback<LoginBean>() {
			@Override
			public void onResultCallback(CallbackData<LoginBean> cd) {
				BleLog.e(TAG, "cd.isSuccess==="+cd.isSuccess());
				if(cd.isSuccess()){
					// Codes 2 and 3 report connected and services ready. The callback must have
					// been set by connectDevice, which is the only path that reaches this login.
					// After that, the collection chain starts.
					callback.onConnectSuccess(null,2);
					callback.onServicesDiscovered(null,3);//表示设备服务已经获得 可使用
					// 只设置采集时间
					setAutoCollection();
				} else{
					callback.onConnectFailure(null);
				}
			}
		});
	}

}
