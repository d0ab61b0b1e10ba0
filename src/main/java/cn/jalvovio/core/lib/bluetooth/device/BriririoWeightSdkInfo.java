/*
 * Connects a scale to the vendor parsing SDK and turns its results into JSON. Scanning or
 * connecting runs a one-time SDK setup that registers a response callback. Once services are
 * discovered, notifications are enabled and a fat-and-unit command from the SDK is written.
 * Incoming values reach parse with type 4 and go to the SDK, which answers through parseResp with
 * either hex strings to send to the scale or final measurements. The isInit flag gates that setup
 * and is cleared when the GATT closes, and mIDeviceCallback is shared by the overrides and the SDK
 * callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.briririo.blesdk.business.BleParseFactory;
import com.briririo.blesdk.business.bean.MeasureResp;
import com.briririo.blesdk.business.bean.RequestData;
import com.briririo.blesdk.business.interf.IParseBack;

import org.json.JSONObject;

public class BriririoWeightSdkInfo extends DeviceInfo {

	/**
	 * Service UUID used by every write and notification call in this class.
	 */
	private static final String Bo_SERVICE_ID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";// 服务的id

	/**
	 * Characteristic targeted by write(), writeDataToCharacteristic and writeDataToDescriptor.
	 */
	private static final String Bo_WRITE_CHAR_ID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";// 读写的id

	/**
	 * Used as the characteristic when enabling notifications and as the descriptor in
	 * writeDataToDescriptor.
	 */
	private static final String Bo_SERVICE_CHAR_DES_ID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";// 描述的uuid

	private static final String Bo_NOTIFY_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";// 通知

	/**
	 * Set by each override that takes a callback; while it is null, parsed results are built but
	 * not delivered.
	 */
	private IDeviceCallback mIDeviceCallback;

	private String deviceName = "JustFit";

	/**
	 * Nothing in this class changes it, so this empty value is what initBriririo passes to the SDK
	 * as the MAC.
	 */
	private String deviceMac = "";

	public BriririoWeightSdkInfo(Context context, MMBluetooth mMBluetooth) {
		super(context, mMBluetooth);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	public BriririoWeightSdkInfo(Context context) {
		this(context, null);
	}

	@Override
	public void closeBluetoothGatt() {
		super.closeBluetoothGatt();

		// Cleared so the next scan or connect runs the SDK setup again.
		isInit = false;
	}

	@Override
	public void scanBluetooth(IScanCallback mScanCallback,
                              long SCAN_PERIOD) {
		super.scanBluetooth(mScanCallback, SCAN_PERIOD);
		initBriririo();
	}

    @Override
    public void connectDevice(MMBleGattCallback mMBleGattCallback, IScanCallback mScanCallback, Activity actvity, View deviceListView) {
        super.connectDevice(mMBleGattCallback, mScanCallback, actvity, deviceListView);
        initBriririo();
    }

	public boolean isInit = false;

	private void initBriririo() {
		// Keeps scan and connect, which both call this, from registering the SDK twice.
		if (isInit) return;
		RequestData requestData = new RequestData(); // 初始化参数bean

		// When personBean is null, only the MAC is set on the request.
		if (personBean != null) {
			requestData.setUserid(personBean.getHeight() + ""); // 当前用户id（需要自己设定）
			requestData.setHeight(personBean.getHeight() + ""); // 身高单位cm
			requestData.setAge(personBean.getAge() + ""); // 年龄
			requestData.setGender(personBean.getSex() + ""); // 0-femal;1-male
		}
		requestData.setMac(deviceMac); // 秤的mac地址

		BleParseFactory.getHandle().init("1", "0") // userId (需要自定义)，不支持数字键的秤默认填“0”
				.initData(mContext.getApplicationContext(), requestData);

		// The SDK reports through type codes: 2000x carry hex strings to write, 3000x carry final
		// results, 1000x carry errors.
		BleParseFactory.getHandle().initIParseBack(new IParseBack() {
			@Override
			public void parseResp(int type, Object parseResp) {
				switch (type) {
				case 20001: // 20001转换好的串需要发送到蓝牙通道上
					BleLog.e(TAG, "to ble :" + (String) parseResp);

					write((String) parseResp);

					break;
				case 20002: // 20002转换好的串需要发送到蓝牙通道上
					BleLog.e(TAG, "to ble : " + (String) parseResp);
					write((String) parseResp);
					break;
				case 30001: // 30001体重到此结束， 得到最终体重值

					BleLog.e(TAG, "测量体重是：" + parseResp);

					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("deviceType", 7);

						jsonObj.put("operationType", 1);

						if (parseResp != null) {
							// Weight is the SDK value halved, and bmi below divides that by height
							// in metres squared: 140.0 gives weight 70.0, and with height 175 the
							// bmi is 70 / 3.0625 ≈ 22.86.
							jsonObj.put("weight", ((Float) parseResp) / 2);
						}
						jsonObj.put("unit", "kg");
						jsonObj.put("bodyFat", 1);
						jsonObj.put("bmi",
								(float) (((Float) parseResp)
										/ 2
										/ ((personBean.getHeight() / 100.0) * (personBean.getHeight() / 100.0))));

						// 下面都填零，表示无效。
						jsonObj.put("bone", 0);
						jsonObj.put("inFat", 0);
						jsonObj.put("water", 0);
						jsonObj.put("muscle", 0);
						jsonObj.put("bmr", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (mIDeviceCallback != null) {
						mIDeviceCallback.onParseCallback(0, jsonObj.toString(), true);
					}

					break;
				case 30002: // 30002体重体脂到此结束， 得到最终体重和体脂值
					// parseResp is cast before the null check below, so that check does not guard
					// the getBodyFat call.
					MeasureResp bean = (MeasureResp) parseResp;

					BleLog.e(TAG, "测量体脂是：" + bean.getBodyFat());

					jsonObj = new JSONObject();

					try {
						jsonObj.put("deviceType", 7);

						jsonObj.put("operationType", 2);

						if (parseResp != null) {
							jsonObj.put("weight", bean.getWeight());
						}
						jsonObj.put("unit", "kg");
						jsonObj.put("bodyFat", 1);

						jsonObj.put("inFat", bean.getBodyFat());

						jsonObj.put("bone", bean.getBone());
						jsonObj.put("water", bean.getTbw());
						jsonObj.put("bmi", bean.getBmi());

						jsonObj.put("bmr", bean.getkCal());// bmr is kcal

						// Muscle mass is getBoneMuscle taken as a percentage of the weight and
						// stored as a string: 40 and 70 give "28.0". An exception anywhere here
						// leaves the JSON partly filled, and it is still delivered.
						jsonObj.put("muscle", Double.parseDouble(bean.getBoneMuscle()) * Double.parseDouble(bean.getWeight()) / 100 + "");
					} catch (Exception e) {
					}

					if (mIDeviceCallback != null) {
						mIDeviceCallback.onParseCallback(0, jsonObj.toString(), true);
					}
					break;
				case 10001:
					BleLog.e(TAG, "error:" + (String) parseResp);
					break;
				case 20003: // 测脂或单位设置回调
					// "00" from the SDK signals that the fat or unit setting was accepted.
					if ("00".equals(((String) parseResp))) {
						BleLog.e(TAG,"测脂或单位设置成功");
					} else {
						BleLog.e(TAG,"测脂或单位设置失败");
					}
					break;
				case 10002: // 错误回调
					BleLog.e(TAG, (String) parseResp);
					break;
				}
			}
		});
		isInit = true;
	}

	// 把十六进制串转成字节后写入蓝牙
	private void write(String c) {
		// Null or empty input gives null data, which is still passed to the write.
		byte[] data = hexStringToBytes(c);
		try {
			super.writeDataToCharacteristic(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, data);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Upper-casing lets lower-case hex match the lookup table in charToByte.
		hexString = hexString.toUpperCase();
		// An odd-length string drops its last character: "A5F" yields one byte.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high nibble is shifted and OR-ed with the low one: "A5" gives 0xA0 | 0x05 =
			// 0xA5.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	@Override
	public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
		// Notifications are enabled before the first command so the scale's reply can be received.
		enableNotificationOfCharacteristic(mIDeviceCallback);
		enableNotificationOfDescriptor(mIDeviceCallback);

		this.mIDeviceCallback = mIDeviceCallback;

		// The SDK builds the command, and write() converts the hex string to bytes.
		write(BleParseFactory.getHandle().parseFatAndUnit("1", "1")); // isFatUnit:1表示测脂
																		// 1 kg 或 磅

	}

	@Override
	public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
		this.mIDeviceCallback = mIDeviceCallback;

		super.writeDataToCharacteristic(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, data);
	}

	@Override
	public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {

	}

	@Override
	public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
		this.mIDeviceCallback = mIDeviceCallback;
		super.writeDataToDescriptor(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, Bo_SERVICE_CHAR_DES_ID, data);
	}

	@Override
	public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

	}

	@Override
	public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
		super.enableNotificationOfCharacteristic(mIDeviceCallback, Bo_SERVICE_ID, Bo_SERVICE_CHAR_DES_ID);
	}

	@Override
	public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
		this.mIDeviceCallback = mIDeviceCallback;
		super.enableNotificationOfDescriptor(mIDeviceCallback, Bo_SERVICE_ID, Bo_SERVICE_CHAR_DES_ID, Bo_NOTIFY_CHAR_DES_ID);
	}

	@Override
	public String parse(int dataType, String value) {

		JSONObject jsonObject = new JSONObject();
		switch (dataType) {
		case 4:

			if (!TextUtils.isEmpty(value)) {

				// Normalises the reply, so "A5 0B" is passed as "a50b".
				value = value.toLowerCase().replace(" ", "");

				// 蓝牙的返回值传递给SDK
				BleParseFactory.getHandle().parseFromBle(value);

			}

			break;
		}

		// Always returns "{}", since results reach the caller through mIDeviceCallback in
		// parseResp.
		return jsonObject.toString();
	}

}
