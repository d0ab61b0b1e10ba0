/*
 * Connects a LeYu thermometer through one fixed GATT service and characteristic and turns its
 * notifications into temperature JSON. parse takes code 4 payloads as space-separated hex text,
 * converts them to bytes and pushes them into a LeYuClass decoder. The decoder's data callback
 * wraps each temperature in JSON and forwards it to the IDeviceCallback stored by the most recent
 * GATT call. The decoder is dropped by closeBluetoothGatt and rebuilt by onServicesDiscovered
 * before notifications are enabled.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.norribex.leyulib.LeYuClass;
import com.norribex.leyulib.LeYuDataCallback;
import com.norribex.leyulib.LeYuDataLog;
import com.norribex.leyulib.LeYuRealData;

import org.json.JSONException;
import org.json.JSONObject;

public class LeYuThermometerInfo extends DeviceInfo {

	/**
	 * Every characteristic read, write and notification request in this class targets this one
	 * service and characteristic pair.
	 */
	private static final String MI_SERVICE_ID = "0000FFF0-0000-1000-8000-00805f9b34fb";
	private static final String MI_SERVICE_CHAR_ID = "0000FFF1-0000-1000-8000-00805f9b34fb";

	/**
	 * Holds the last callback passed to onServicesDiscovered or a characteristic method; decoded
	 * readings go only here and are dropped while it is null.
	 */
	private IDeviceCallback mIDeviceCallback;

	private String deviceName = "MN58";
	private String deviceMac = "";

	private LeYuClass leyuclass;

	public LeYuThermometerInfo(Context context) {
		this(context, null);
	}

	public LeYuThermometerInfo(Context context, MMBluetooth mBleClient) {
		super(context, mBleClient);

		initLeyu();

		setDeviceName(this.deviceName);
		setDeviceMac(this.deviceMac);
	}

	@Override
	public void closeBluetoothGatt() {
		super.closeBluetoothGatt();
		// After close, parse discards data until services are discovered again, which rebuilds
		// the decoder.
		this.leyuclass = null;

	}

	private void initLeyu() {
		BleLog.e(TAG, "initLeyu=======");
		// The null check keeps an existing decoder, and anything it has buffered, when this runs
		// again from onServicesDiscovered.
		if (leyuclass == null) {
			leyuclass = new LeYuClass();
			leyuclass.setMultimeterDataCallback(new LeYuDataCallback() {

				@Override
				public void onData(Object obj) {
					BleLog.e(TAG, "test====== data:" + obj);
					if (obj != null) {
						JSONObject jsonObject = new JSONObject();
						// Matching is on the exact class, so other result types, subclasses
						// included, are ignored. A reading with Temp 36.5 becomes
						// {"deviceType":5,"temperature":"36.5"}.
						if (obj.getClass().equals(LeYuRealData.class)) {
							LeYuRealData data = (LeYuRealData) obj;
							BleLog.e(TAG, "test====== 实时温度:" + data.Temp + "°C");
							try {
								jsonObject.put("deviceType", 5);
								jsonObject.put("temperature", "" + data.Temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mIDeviceCallback != null)
								mIDeviceCallback.onParseCallback(0,
										jsonObject.toString(), true);
						} else if (obj.getClass().equals(LeYuDataLog.class)) {
							LeYuDataLog datalog = (LeYuDataLog) obj;
							BleLog.e(TAG, "DataLog温度:" + datalog.Temp + "°C");
							try {
								jsonObject.put("deviceType", 5);
								jsonObject.put("temperature", "" + datalog.Temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mIDeviceCallback != null)
								mIDeviceCallback.onParseCallback(0,
										jsonObject.toString(), true);
						}
					}
				}
			});
		}
	}

	/**
	 * The descriptor operations do nothing; all traffic goes through the characteristic.
	 */
	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback callback) {

	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback callback) {
	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
		
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback callback) {
		// The callback is stored before the decoder is rebuilt and notifications are enabled, so
		// the first decoded reading has a receiver.
		this.mIDeviceCallback = callback;

		initLeyu();
		enableNotificationOfCharacteristic(callback);
	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback callback,
			byte[] data) {
		this.mIDeviceCallback = callback;

		super.writeDataToCharacteristic(callback, MI_SERVICE_ID,
				MI_SERVICE_CHAR_ID, data);
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback callback) {
		this.mIDeviceCallback = callback;

		super.readDataFromCharacteristic(callback, MI_SERVICE_ID,
				MI_SERVICE_CHAR_ID);
	}

	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
		this.mIDeviceCallback = callback;

		super.enableNotificationOfCharacteristic(this.mIDeviceCallback,
				MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
	}

	@Override
	public String parse(int code, String data) {
		JSONObject jsonObject = new JSONObject();
		

		// Only code 4 is handled and any other code is ignored. Either way the result is the empty
		// object "{}", because readings leave through the decoder callback.
		switch (code) {
		case 4:
			BleLog.e(TAG, " parse -leyu-----data "+data);
			byte[] da = StringToByteArray(data);
			if (leyuclass != null) {
				leyuclass.AddMeterBuffer(da);
			}
			break;
		}

		return jsonObject.toString();
	}

	// Converts space-separated hex tokens into bytes
	public byte[] StringToByteArray(String str) {
		// Each token is parsed as base 16 and cast to a byte, so "A5 0F" gives {-91, 15}. An empty
		// string or a doubled space yields an empty token, and parseInt then throws
		// NumberFormatException.
		String vals[] = str.split(" ");
		byte[] buffer = new byte[vals.length];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(vals[i], 16);
		}
		return buffer;
	}

}
