/*
 * Bridges a BLE thermometer to the imported parsing SDK. After service discovery it enables
 * notifications, and parse with service type 4 normalises each incoming hex string and hands it to
 * the SDK's thermometer handle. Results come back through iParseBack, registered once in the
 * constructor. For connect, real-time and history results it writes the SDK-built reply hex to the
 * write characteristic, and only real-time temperatures are forwarded to the stored
 * IDeviceCallback as JSON. The onServicesDiscovered, write and enable methods each store the
 * callback they receive, and replies use whichever was stored last.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.briririo.blesdk.business.BleParseFactory;
import com.briririo.blesdk.business.bean.CommonSetBean;
import com.briririo.blesdk.business.bean.TempBean;
import com.briririo.blesdk.business.bean.TherConnectBean;
import com.briririo.blesdk.business.bean.TherHistoryBean;
import com.briririo.blesdk.business.bean.TherRealTimeBean;
import com.briririo.blesdk.business.interf.IParseBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bosma体温计信息类
 */

public class BriririoThermometerSdkInfo extends DeviceInfo {
    private String deviceName = "Briririo";
    private String deviceMac = "";

    public BriririoThermometerSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        // The Briririo parse callback is registered in the constructor, so replies from the SDK can
        // arrive as soon as data is parsed.
        initBriririo();
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BriririoThermometerSdkInfo(Context context) {
        this(context, null);
    }

    @Override
    public void closeBluetoothGatt() {
        // No cleanup beyond the base close; the SDK listener stays registered on this instance.
        super.closeBluetoothGatt();
    }

    private IParseBack iParseBack;

    private void initBriririo() {
        // Registers the listener only once per instance; the constructor is its only caller.
        if (iParseBack == null) {
            iParseBack = new IParseBack() {
                @Override
                public void parseResp(int cmd, Object respData) {
                    // cmd identifies the kind of SDK result; codes not listed here are ignored.
                    switch (cmd) {
                        case 10001://错误
                            BleLog.e(TAG, " error 数据错误" + respData);
                            break;
                        case 20001://连接命令返回
                            TherConnectBean connectBean = (TherConnectBean) respData;
                            BleLog.e(TAG, " to ble: 连接命令返回" + connectBean.getParse());
                            BleLog.e(TAG, connectBean.toString());
                            // Echoes the SDK-built reply string to the device through write.
                            write(connectBean.getParse());
                            break;
                        case 21002://实时温度返回
                            TherRealTimeBean realTimeBean = (TherRealTimeBean) respData;
                            BleLog.e(TAG, "to ble:实时温度" + realTimeBean.getParse());
                            BleLog.e(TAG, realTimeBean.getTempObj().getTemp() + "  " + realTimeBean.getTempObj().getTime());
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("deviceType", 5);
                                jsonObject.put("temperature", "" + realTimeBean.getTempObj().getTemp());
                                BleLog.e(TAG, "mIDeviceCallback======" + mIDeviceCallback);
                                // Without a stored callback the reading is only logged; the reply
                                // below is written either way.
                                if (mIDeviceCallback != null) {
                                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            write(realTimeBean.getParse());
                            break;
                        case 21003://历史温度返回
                            TherHistoryBean therHistoryBean = (TherHistoryBean) respData;
                            BleLog.e(TAG, "to ble:历史温度" + therHistoryBean.getParse());
                            // History readings are only logged, not forwarded; only the
                            // acknowledgement is sent back.
                            List<TempBean> tempBeanList = therHistoryBean.getTempList();
                            for (int t = 0; t < tempBeanList.size(); t++) {
                                BleLog.e(TAG, tempBeanList.get(t).getTemp() + "  " + tempBeanList.get(t).getTime());
                            }
                            write(therHistoryBean.getParse());
                            break;
                        case 21004://设置返回
                            // Setting results produce neither a write nor a callback.
                            CommonSetBean commonSetBean = (CommonSetBean) respData;
                            if (commonSetBean.isOk()) {
                                BleLog.e(TAG, "设置成功");
                            } else {
                                BleLog.e(TAG, "设置失败");
                            }
                            break;
                    }
                }
            };
            BleParseFactory.getTherHandle().initIParseBack(iParseBack);
        }
    }

    /**
     * 把16进制字符串转成字节数组后写入设备
     *
     * @param bit 16进制字符串
     */
    private void write(String bit) {
        // Replies always go to the write characteristic of the Briririo service.
        byte[] cmd = hexStringToBytes(bit);
        // Failures are caught and logged so no exception is thrown out of parseResp.
        try {
            super.writeDataToCharacteristic(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, cmd);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * 使用字符二进制转化法,把16进制字符串转换成字节数组
     *
     * @param hex
     * @return byte[]
     */
    public byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the lookup in charToByte.
        hex = hex.toUpperCase();
        // An odd-length string drops its last character: "1a2" gives one byte, (1 << 4) | 10 =
        // 0x1A.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 类型转换
     *
     * @param c
     * @return byte
     */
    private byte charToByte(char c) {
        // Characters outside 0-9 and A-F give -1. Because the shift and OR run on int, a bad low
        // digit sets every bit and the byte becomes 0xFF instead of failing.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * One service holds both characteristics: 6e400002 receives writes, and 6e400003 is the one
     * notifications are enabled on.
     */
    private static final String Bo_SERVICE_ID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String Bo_WRITE_CHAR_ID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String Bo_SERVICE_CHAR_DES_ID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Standard Client Characteristic Configuration descriptor UUID, written on the notify
     * characteristic to switch notifications on.
     */
    private static final String Bo_NOTIFY_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";
    private IDeviceCallback mIDeviceCallback;
    private Handler mHandler = new Handler();

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Enables the characteristic and then its descriptor. Both calls already store the
        // callback, so the assignment below only repeats it.
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);
        this.mIDeviceCallback = mIDeviceCallback;
    }

    /**
     * Issues no reads; data arrives through the notifications enabled in onServicesDiscovered.
     */
    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] cmd) {
        this.mIDeviceCallback = mIDeviceCallback;
        super.writeDataToCharacteristic(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, cmd);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] cmd) {
        this.mIDeviceCallback = mIDeviceCallback;
        // Passes the write characteristic with the 6e400003 UUID as the descriptor id, under the
        // same service.
        super.writeDataToDescriptor(mIDeviceCallback, Bo_SERVICE_ID, Bo_WRITE_CHAR_ID, Bo_SERVICE_CHAR_DES_ID, cmd);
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
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public String parse(int serviceType, String data) {
        JSONObject jsonObject = new JSONObject();
        // Only service type 4 carries thermometer data; other types return the empty object.
        switch (serviceType) {
            case 4:
                if (!TextUtils.isEmpty(data)) {
                    // Normalises to compact lowercase hex before handing it to the SDK, e.g. "AA
                    // 01 FF" becomes "aa01ff".
                    data = data.toLowerCase().replace(" ", "");
                    BleLog.e(TAG, " parse 2-Briririo-----data " + data);
                    // 解析结果通过 iParseBack 回调返回
                    BleParseFactory.getTherHandle().parseFromBle(data);
                }
                break;
            default:
                break;
        }
        // Always the empty object "{}"; readings arrive separately through parseResp and
        // onParseCallback.
        return jsonObject.toString();
    }
}
