/*
 * Drives a BLE band over one service with a write and a notify characteristic. After service
 * discovery it enables notifications and, three seconds later, writes a clock-sync command.
 * Notification packets reach parse as space-separated hex bytes, and the first byte moves the
 * exchange on: the sync reply triggers a sport request, the sport reply triggers yesterday's sleep
 * request, the first sleep record triggers today's, and the last record triggers a sleep report
 * and a heart-rate request. Results go to the callback as JSON, while flags and counters kept in
 * fields limit each request to one send until onServicesDiscovered resets them.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Zeetion91SportInfo extends DeviceInfo {

	private String deviceName = "T91";

	private String deviceMac = "";

	private static final String ZEE_SERVICE_ID = "6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E";
	private static final String ZEE_WRITE_CHAR_ID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
	private static final String ZEE_NOTIFY_CHAR_ID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
	private static final String ZEE_NOTIFY_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Set once the heart-rate request has been written, so the sleep-report thread sends it at
	 * most once.
	 */
	private boolean getHeart = false;

	/**
	 * Set once a nonzero heart rate has been reported; later heart packets are dropped.
	 */
	private boolean alreadyHasHeart = false;

	private boolean alreadyGetSport = false;

	/**
	 * Number of sleep records expected, taken from 44 F0 header packets; once today's header is
	 * added it covers both days.
	 */
	private int totalNumber = 0;

	/**
	 * Sleep records parsed so far; the final report fires when this equals totalNumber.
	 */
	private int count = 0;

	/**
	 * Becomes true when today's header is added to totalNumber; from then on records are treated
	 * as today's, which changes both the index window and the date used for start and end stamps.
	 */
	private boolean isAlreadyAdd = false;

	private boolean isGetTodayData = false;

	private boolean isGetYesterDayData = false;

	/**
	 * True from a type 1 record until a type 2 record, so records in between are added to the
	 * sleep totals.
	 */
	private boolean needAdd = false;

	private int totalTime = 0;

	private int deepTime = 0;

	private int lightTime = 0;

	/**
	 * Epoch-millisecond strings made by dateToStamp, or empty when unset or unparsable.
	 */
	private String startTime = "";

	private String endTime = "";

	/**
	 * Set by closeBluetoothGatt so the delayed close and the heart-rate path skip a second close.
	 */
	private boolean isStop = false;

	public Zeetion91SportInfo(Context context, MMBluetooth bluetoothManager) {
		super(context, bluetoothManager);

		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	public Zeetion91SportInfo(Context context) {
		this(context, null);
	}

	@Override
	public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
		// Every flag and total is reset so a reconnect starts the whole request chain over.
		this.mIDeviceCallback = mIDeviceCallback;
		getHeart = false;
		alreadyHasHeart = false;
		isAlreadyAdd = false;
		isGetTodayData = false;
		isGetYesterDayData = false;
		alreadyGetSport = false;
		needAdd = false;
		isStop = false;
		count = 0;
		totalTime = 0;
		deepTime = 0;
		lightTime = 0;
		startTime = "";
		endTime = "";
		enableNotificationOfCharacteristic(mIDeviceCallback);
		mHandler.removeMessages(1);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int month1;
		if(month == 12){
			month1 = 0;
		}else {
			month1 = month + 1;
		}
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int miao = calendar.get(Calendar.SECOND);
		int hour1 = 0;
		int minute1 = 0;
		int miao1 = 0;
		int hour2 = 0;
		int minute2 = 0;
		int miao2 = 0;
		int hour3 = 0;
		int minute3 = 0;
		int miao3 = 0;
		int crc = 0;
		String year1 = "" + year % 2000;

		// decimal date digits are sent as if they were hex bytes, so the checksum reads them as hex too
		int year16 = Integer.parseInt(year1, 16);
		int month16 = Integer.parseInt("" + month1, 16);
		int day16 = Integer.parseInt("" + day, 16);
		int hour16 = Integer.parseInt("" + hour, 16);
		int minute16 = Integer.parseInt("" + minute, 16);
		int miao16 = Integer.parseInt("" + miao, 16);
		// The leading 1 is the command byte. For example, minute 45 contributes 0x45 = 69, which
		// is the same byte StringToByteArray sends for the text 45. The sum is masked to one byte.
		crc = (1 + year16 + month16 + day16 + hour16 + minute16 + miao16
				+ hour1 + minute1 + miao1 + hour2 + minute2 + miao2 + hour3
				+ minute3 + miao3) & 0xFF;

		// toHexString gives lowercase text without padding, such as a for 10, and
		// StringToByteArray parses that the same way.
		final String sleep = "01 "+year1+" "+month1+" "+day+" "+hour+" "+minute+" "+miao+" 00 00 00 00 00 00 00 00 " + Integer.toHexString(crc);
		BleLog.e(TAG, "value sleep------------- " + sleep);
		// The write runs on a new thread after a 3 second sleep, so this callback returns without
		// waiting.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(sleep));

			}
		}).start();

	}

	@Override
	public void closeBluetoothGatt() {
		// isStop is set before the close so a pending handler message or a late heart packet does
		// not close again.
		isStop = true;
		mHandler.removeMessages(1);
		super.closeBluetoothGatt();
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback,
										  byte[] data) {
		super.writeDataToCharacteristic(mIDeviceCallback, ZEE_SERVICE_ID,
				ZEE_WRITE_CHAR_ID, data);
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback,
									  byte[] data) {
		super.writeDataToDescriptor(mIDeviceCallback, ZEE_SERVICE_ID,
				ZEE_NOTIFY_CHAR_ID, ZEE_WRITE_CHAR_ID, data);
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
		super.readDataFromCharacteristic(mIDeviceCallback, ZEE_SERVICE_ID,
				ZEE_NOTIFY_CHAR_ID);
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
		super.readDataFromDescriptor(mIDeviceCallback, ZEE_SERVICE_ID,
				ZEE_NOTIFY_CHAR_ID, ZEE_WRITE_CHAR_ID);
	}

	@Override
	public void enableNotificationOfCharacteristic(
			IDeviceCallback mIDeviceCallback) {
		BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
		super.enableNotificationOfCharacteristic(mIDeviceCallback,
				ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID);
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		super.enableNotificationOfDescriptor(mIDeviceCallback, ZEE_SERVICE_ID,
				ZEE_NOTIFY_CHAR_ID, ZEE_NOTIFY_CHAR_DES_ID);
	}

	@Override
	public String parse(int UUID_TYPE, String data) {

		BleLog.e(TAG, "UUID_TYPE===" + UUID_TYPE + "   data==" + data);
		JSONObject jo = new JSONObject();
		switch (UUID_TYPE) {
			case 4:

				String[] s = data.split(" ");
				int working = 0;
				int jump = 0;
				int calorie = 0;
				int sum;
				String command;

				if (s[0].equals("48")) {

					if(!isGetYesterDayData){
						isGetYesterDayData = true;
						// 0x44 + 0x01 + 0x0F + 0x95 = 233, so the last byte sent is e9.
						sum = (0x44 + 0x01 + 0x0F + 0x95)&0xFF;
						BleLog.e(TAG, "crc------------- " + sum);
						command = "44 01 0F 00 95 00 00 00 00 00 00 00 00 00 00 "+ Integer.toHexString(sum);
						BleLog.e(TAG, "value sleep------------- " + command);
						writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(command));
					}

					// Steps and distance are 24-bit big-endian values from bytes 1 to 3 and 10 to
					// 12.
					working = Integer.parseInt(s[1],16) * 256*256 + Integer.parseInt(s[2],16) * 256 + Integer.parseInt(s[3],16);
					jump = Integer.parseInt((s[10]),16) * 256*256 + Integer.parseInt(s[11],16) * 256 + Integer.parseInt(s[12],16);
					// Integer division drops the fraction. For bytes 00 30 39, 12345 / 1000 = 12,
					// which the format below renders as 12.0.
					calorie = (Integer.parseInt(s[7],16) * 256*256 + Integer.parseInt(s[8],16) * 256 + Integer.parseInt(s[9],16))/1000;


					try {
						jo.put("deviceType", 1);
						jo.put("step", working);
						jo.put("calorie", new DecimalFormat("0.0").format(calorie));
						jo.put("dist", jump);
						mIDeviceCallback.onParseCallback(0, jo.toString(), true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(s[0].equals("44")){
					if(s[1].equals("F0")){
						int length = Integer.parseInt(s[2],16);
						// The first header, for yesterday, is assigned. Today's header arrives
						// after isGetTodayData is set and is added once, so count can reach the
						// sum of both days.
						if(isGetTodayData && !isAlreadyAdd){
							isAlreadyAdd = true;
							totalNumber += length;
						}else {
							totalNumber = Integer.parseInt(s[2],16);
						}

					}else {
						// Each record carries a 15-minute slot index in byte 4, a type in byte 7,
						// a duration in byte 8 and a level in byte 9.
						int sleepTime  = Integer.parseInt(s[8],16);
						int type  = Integer.parseInt(s[7],16);
						int index  =  Integer.parseInt(s[4],16) ;
						BleLog.e(TAG, "index  " + index);
						// Yesterday keeps slots from 72 on (72 * 15 = 1080 minutes, 18:00), and
						// today keeps slots below 48 (before 12:00).
						if((!isAlreadyAdd && index >= 72) || (isAlreadyAdd && index < 48)){
							if(type == 1){
								needAdd  = true;
								// Only the first type 1 record sets startTime. Later records keep
								// it until onServicesDiscovered runs again, and that method
								// clears startTime.
								if(TextUtils.isEmpty(startTime)) {
									Calendar calendar = Calendar.getInstance();
									int day1 = calendar.get(Calendar.DAY_OF_MONTH);
									if (!isAlreadyAdd) {
										// Yesterday's records are dated one day back. Calendar's
										// lenient handling moves day 0 into the previous month.
										calendar.set(Calendar.DAY_OF_MONTH, day1 - 1);
									}
									int year1 = calendar.get(Calendar.YEAR);
									int month1 = calendar.get(Calendar.MONTH);
									day1 = calendar.get(Calendar.DAY_OF_MONTH);
									// The start is the end of the slot minus the duration. Index
									// 90 with duration 10 gives 91 * 15 - 10 = 1355 minutes, which
									// is 22:35.
									int hour1 = (index + 1) * 15 - sleepTime;
									int minute1 = hour1 % 60;
									hour1 = hour1 / 60;
									startTime = dateToStamp(year1 + "-" + addZeroForNum("" + (month1 != 12 ? month1 + 1 : 0), 2) + "-"
											+ addZeroForNum("" + day1, 2) + " " + addZeroForNum("" + hour1, 2) + ":" + addZeroForNum("" + minute1, 2));
									BleLog.e(TAG, "startTime  ===" + startTime);
								}

							}else  if(type == 2){
								needAdd  = false;
								// This record is added here. needAdd is now false, so the block
								// below does not add it again.
								totalTime += sleepTime;
								// A level above 50 counts as light sleep; anything else counts as
								// deep.
								if(Integer.parseInt(s[9],16) > 50){
									lightTime += sleepTime;
								}else {
									deepTime += sleepTime;
								}
								Calendar calendar = Calendar.getInstance();
								int day1 = calendar.get(Calendar.DAY_OF_MONTH);
								if(!isAlreadyAdd) {
									calendar.set(Calendar.DAY_OF_MONTH, day1 - 1);
								}
								int year1 = calendar.get(Calendar.YEAR);
								int month1 = calendar.get(Calendar.MONTH);
								day1 = calendar.get(Calendar.DAY_OF_MONTH);
								// The end is the slot start plus the duration. Index 20 with
								// duration 5 gives 305 minutes, which is 05:05.
								int hour1 = index  * 15 + sleepTime;
								int minute1 = hour1 % 60;
								hour1 = hour1 /60;
								endTime = dateToStamp(year1 + "-" + addZeroForNum("" + (month1 != 12 ? month1 + 1 : 0), 2) + "-"
										+ addZeroForNum("" + day1, 2) + " " + addZeroForNum("" + hour1, 2) + ":"+ addZeroForNum("" + minute1, 2));
								BleLog.e(TAG, "endTime  ===" + endTime);
							}

							// A type 1 record, and any record of another type after one, is added
							// here while needAdd stays true.
							if(needAdd){
								totalTime += sleepTime;
								if(Integer.parseInt(s[9],16) > 50){
									lightTime += sleepTime;
								}else {
									deepTime += sleepTime;
								}
							}
						}

						// Records outside the window are still counted, because totalNumber
						// includes them.
						++count;
						BleLog.e(TAG, "count  " + count);
						BleLog.e(TAG, "totalNumber  " + totalNumber);
						BleLog.e(TAG, "totalTime  " + totalTime);
						BleLog.e(TAG, "deepTime  " + deepTime);
						BleLog.e(TAG, "lightTime  " + lightTime);
						// The first sleep record of any kind triggers the request for today's
						// records.
						if(!isGetTodayData){
							isGetTodayData = true;
							BleLog.e(TAG, "isGetTodayData  " + isGetTodayData);
							// 0x44 + 0x0F + 0x72 = 197, sent as c5.
							sum = (0x44 + 0x00 + 0x0F + 0x72)&0xFF;
							command = "44 00 0F 00 72 00 00 00 00 00 00 00 00 00 00 "+ Integer.toHexString(sum);
							BleLog.e(TAG, "value sleep------------- " + command);
							writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(command));
						}

						// This is only reached after today's header has been added, so the report
						// waits for both days.
						if(count == totalNumber && isAlreadyAdd){

							new Thread(new Runnable() {

								@Override
								public void run() {

									try {
										// The 2 second wait and the send run off the parsing
										// thread. The totals are read from fields after the wait.
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									JSONObject jo = new JSONObject();
									try {
										jo.put("deviceType", 2);
										// Totals are counted in the units of the duration byte and
										// multiplied by 60 for the report.
										jo.put("deepSleep", deepTime*60);
										jo.put("lightSleep", lightTime*60);
										jo.put("effectDuration",(deepTime + lightTime) * 60);
										jo.put("duration", totalTime*60);
										jo.put("takeOff", (totalTime - deepTime - lightTime) * 60);
										jo.put("start_at", startTime);
										BleLog.e(TAG,"endTime------------- " + endTime);
										jo.put("end_at", endTime);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (mIDeviceCallback != null) {
										mIDeviceCallback.onParseCallback(0,jo.toString(), true);
									}
									if(!getHeart){
										getHeart = true;
										// 0x69 + 0x01 + 0x01 = 107, sent as 6b.
										int sum = (0x69 + 0x01 + 0x01)&0xFF;
										BleLog.e(TAG, "crc------------- " + sum);
										String command = "69 01 01 00 00 00 00 00 00 00 00 00 00 00 00 "+ Integer.toHexString(sum);
										writeDataToCharacteristic(
												mIDeviceCallback, StringToByteArray(command));
									}
									if(!isStop){
										// If no heart rate arrives, the handler closes the
										// connection 45 seconds later.
										mHandler.sendEmptyMessageDelayed(1,45000);
									}
								}
							}).start();


						}
					}

				}else if(s[0].equals("69")) {
					try {
						if (s[1].equals("01")) {
							if (s[2].equals("00")) {
								BleLog.e(TAG, "测试心率返回  " + 0);
								int heartRate = Integer.parseInt(s[3], 16);
								// A zero reading is ignored, so the band can report again before
								// one is accepted.
								if(heartRate == 0){
									return null;
								}
								if(alreadyHasHeart){
									return null;
								}
								alreadyHasHeart = true;
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("deviceType",8);
								jsonObject.put("HeartRate",heartRate);
								if (mIDeviceCallback != null) {
									mIDeviceCallback.onParseCallback(0,jsonObject.toString(), true);
								}
								if(!isStop) {
									closeBluetoothGatt();
								}
								mHandler.removeMessages(1);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else if(s[0].equals("01")) {
					sum = (0x30)&0xFF;
					BleLog.e(TAG, "crc------------- " + sum);
					// The decimal text 48 is parsed as hex by StringToByteArray, so the last byte
					// sent is 0x48, the same value as the command byte it sums.
					command = "48 00 00 00 00 00 00 00 00 00 00 00 00 00 00 "+ sum;
					if(!alreadyGetSport) {
						alreadyGetSport = true;
						writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(command));
					}
				}

				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Left-pads with zeros up to strLength, for example 5 with length 2 gives 05. Strings already
	 * that long are returned unchanged.
	 */
	public static String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(str);// 左补0
				str = sb.toString();
				strLen = str.length();
			}
		}

		return str;
	}

	/**
	 * Parses yyyy-MM-dd HH:mm in the default time zone and returns epoch milliseconds as text, or
	 * an empty string if parsing fails.
	 */
	private String dateToStamp(String s) {
		String res = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = simpleDateFormat.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			res =  String.valueOf(date.getTime());
		}
		return res;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. Message 1
	 * is the delayed close scheduled after the sleep report.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(isStop){
					return;
				}
				closeBluetoothGatt();
			}
		};
	};
	/**
	 * 数据转换"01 02 03 04 5f ff"-->0x01, 0x02,  0x03, 0x04,  0x5f, 0xff
	 */
	public byte[] StringToByteArray (String str){

		String[] s = str.split(" ");
		byte[] datas = new byte[s.length];
		for (int i = 0; i < datas.length; i++) {
			// Each token is read as hex and cast to a byte, so ff becomes -1. An empty token from
			// a doubled space would throw NumberFormatException.
			datas[i] = (byte)Integer.parseInt(s[i],16);

			BleLog.e(TAG, "StringToByteArray　" +i+"  "+datas[i]);

		}
		return datas;
	}

}
