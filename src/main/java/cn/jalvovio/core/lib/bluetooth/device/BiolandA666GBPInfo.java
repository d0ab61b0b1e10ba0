/*
 * Connects to a blood-pressure meter through the ZBleManager singleton and turns its indications
 * into JSON results. connectDevice starts the connection. The first success in a connection
 * enables indication, and 500 ms after that succeeds the initial command is written. Each
 * indicated frame with a non-zero type byte is decoded. A type 0x03 record becomes a deviceType 3
 * JSON string, which goes to the IDeviceCallback stored by onServicesDiscovered, so that call must
 * come before readings arrive. The generic read, write and notify overrides go to the base class
 * with fixed UUIDs, and parse decodes space-separated hex text.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.inuker.bluetooth.library.model.BleGattProfile;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.utils.ZHexUtil;
import cn.jalvovio.core.lib.bluetooth.utils.ZTimeTool;

import com.bioland.Contast;
import com.bioland.ZBleManager;
import com.bioland.ZDataUtil;
import com.bioland.interFace.IBleConnectStatusListener;
import com.bioland.interFace.IBleIndicateListener;
import com.bioland.interFace.IBleWriteListener;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bioland 血压计
 */
public class BiolandA666GBPInfo extends DeviceInfo {
    /**
     * These UUIDs are used only by the base-class read, write and notify overrides at the end of
     * the class; the ZBleManager path uses the Contast constants instead.
     */
    private static final String MI_SERVICE_ID = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00001002-0000-1000-8000-00805f9b34fb";

    /**
     * Both defaults are pushed through the overridden setters in the constructor, so the base
     * class and these fields start equal; connect and write read deviceMac from here.
     */
    private String deviceName = "Bioland-BPM";
    private String deviceMac = "";

    private ZBleManager mBleManager;
    private MMBleGattCallback callback;

    private IDeviceCallback mIDeviceCallback;

    /**
     * True once indication has been set up for the current connection; cleared on disconnect and
     * in closeBluetoothGatt.
     */
    private boolean isEnableGetValue = false;


    /**
     * Last values decoded from a type 0x03 frame; they are rebuilt on every such frame and also
     * appear in the connection-state logs.
     */
    private String mHeratValue;
    private String mHighValue;
    private String mmLowValue;

    public BiolandA666GBPInfo(Context context) {
        this(context, null);
    }

    /**
     * Sets name and MAC after the field initializers have run, so setDeviceMac stores the empty
     * default until the caller gives a real address.
     */
    public BiolandA666GBPInfo(Context context, MMBluetooth mm) {
        super(context, mm);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // This is the only place the result callback is set; frames decoded before this call are
        // logged and dropped.
        this.mIDeviceCallback = callback;
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity activity, View view) {
        // The scan callback, activity and view are not used; only the GATT callback is kept for
        // connection events.
        this.callback = callback;
        connect();
    }

    private void connect() {
        // initBle runs on every connect, with the context held by the base class.
        mBleManager = ZBleManager.getInstance();
        mBleManager.initBle(mContext);
        Log.e("bpdev", "connect＝＝" + deviceMac);
        mBleManager.connect(deviceMac, new IBleConnectStatusListener() {
            public void onStartConnect() {
                Log.e("bpdev", "onStartConnect＝＝" + mHighValue);
            }

            public void onConnectFail() {
                if (callback != null) {
                    callback.onConnectFailure(null);
                }
                Log.e("bpdev", "onConnectFail＝＝" + mHighValue);
            }

            public void onConnectSuccess(int code, BleGattProfile profile, String msg) {
                if (callback != null) {
                    // Connect success and services discovered are reported together, with a null
                    // gatt, since ZBleManager does the discovery itself.
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);
                }
                Log.e("bpdev", "onConnectSuccess＝＝" + mHighValue);
                // Indication is set up once per connection. The flag is cleared on disconnect
                // and close, so a reconnect on the same object repeats the setup and the
                // initial command.
                if (!isEnableGetValue) {
                    indicate();
                }
                isEnableGetValue = true;
            }

            // Clearing the flag makes the next successful connection enable indication again, and
            // the drop reaches the caller as a connect failure.
            public void onDisConnected(String msg) {
                Log.e("bpdev", "onDisConnected＝＝" + mHighValue);
                isEnableGetValue = false;
                if (callback != null) {
                    callback.onConnectFailure(null);
                }
            }
        });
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

    //设备接受指令配置
    private void indicate() {
        // Subscribes to the Contast primary service and readable characteristic; incoming frames
        // arrive in onCharacteristicChanged below.
        Log.e("bpdev", "indicate===" + deviceMac);
        mBleManager.indicate(deviceMac,
                Contast.GATT_SERVICE_PRIMARY, //固定写法
                Contast.CHARACTERISTIC_READABLE,  //固定写法
                new IBleIndicateListener() {
                    public void onIndicateSuccess() {
                        Log.e("bpdev", "onIndicateSuccess");
                        try {
                            // Blocks the callback's thread for 500 ms, so the initial command goes
                            // out at least that long after indication succeeds.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //初始化
                        byte jsonBytes[] = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(1));
                        write(deviceMac, jsonBytes);
                    }

                    public void onIndicateFailure(int code) {
                        Log.e("bpdev", "indicate失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.e("bpdev", "onCharacteristicChanged＝＝" + Arrays.toString(data));
                        Log.e("bpdev", "\n血压计返回：" + Arrays.toString(ZHexUtil.setStr(ZHexUtil.bytes2HexString(data, data.length))));
                        // A frame is passed on only if it has at least four bytes and byte 2 is
                        // non-zero; for example, a 14-byte frame with byte 2 = 0x03 reaches the
                        // history decoder.
                        if (data.length > 3) {
                            if (data[2] != 0x00) {
                                getValueData3(data);
                            }
                        }
                    }
                });
    }

    private void setPreValue(byte[] modelData2) {
        // Reads bytes 5 and 6 as a little-endian 16-bit number with byte 6 high: 0x78 and 0x00
        // give hex "0078", which is 120.
        byte html[] = new byte[2];
        html[0] = modelData2[6];
        html[1] = modelData2[5];
        try {
            String str = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(html), 16));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getValueData3(byte[] modelData3) {
        // Dispatches on byte 2: 0x02 frames must be exactly 8 bytes, 0x03 frames exactly 14, and
        // 0xee or any other value does nothing.
        if (modelData3 == null) return;
        if (modelData3.length < 3) return;
        switch (modelData3[2]) {
            case 0x02: {//实时数据，
                if (modelData3.length == 8) {
                    setPreValue(modelData3);

                }
                break;
            }
            case 0x03: {//历史测量数据中返回符合条件的数据

                // Layout of a 14-byte record: bytes 3 to 8 are the time fields, bytes 9 and 10 are
                // a little-endian value, and bytes 11 and 12 are single-byte values.
                if (modelData3.length != 14) break;//值不正确
                try {
                    byte year = modelData3[3];
                    byte mon = modelData3[4];
                    byte day = modelData3[5];
                    byte hour = modelData3[6];
                    byte minu = modelData3[7];
                    byte scend = modelData3[8];
                    // Each time field is zero-padded to two digits and the year gets a "20"
                    // prefix; the seconds byte is read but left out of the string.
                    String dateStr =
                            //年
                            String.format("20%s-", String.format("%02d", year)) +
                                    //月
                                    String.format("%s-", String.format("%02d", mon)) +
                                    //日
                                    String.format("%s ", String.format("%02d", day)) +
                                    //时
                                    String.format("%s:", String.format("%02d", hour)) +
                                    //分
                                    String.format("%s：", String.format("%02d", minu));


                    // Byte 10 goes first, so it is the high byte: bytes 9 = 0x78 and 10 = 0x00
                    // give "0078", and gaoya becomes "120".
                    byte html[] = new byte[2];
                    html[0] = modelData3[10];
                    html[1] = modelData3[9];

                    mHighValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(html), 16));

                    // Going through hex keeps a single byte unsigned, so 0xC8 gives "200", where a
                    // plain byte cast would give -56.
                    byte html1[] = new byte[1];
                    html1[0] = modelData3[11];
                    mmLowValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(html1), 16));

                    byte html2[] = new byte[1];
                    html2[0] = modelData3[12];
                    mHeratValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(html2), 16));


                    Log.e("bpdev", "mHighValue＝＝" + mHighValue);
                    Log.e("bpdev", "mmLowValue＝＝" + mmLowValue);
                    Log.e("bpdev", "mHeratValue＝＝" + mHeratValue);

                    //血压计
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("deviceType", 3);
                        jsonObject.put("gaoya", mHighValue);
                        jsonObject.put("diya", mmLowValue);
                        jsonObject.put("xinlv", mHeratValue);
                        BleLog.e(TAG, "onResultDataChanged " + jsonObject.toString());
                        if (mIDeviceCallback != null) {
                            mIDeviceCallback.onParseCallback(BluetoothGatt.GATT_SUCCESS, jsonObject.toString(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    // Any failure while decoding is logged and the frame is dropped; the fields
                    // may then hold values from an earlier frame.
                    Log.e("bpdev007", ex.toString());

                }
                break;
            }
            case (byte) 0xee: {
                break;
            }
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void write(String mac, byte[] data) {
        Log.e("bpdev", "写入数据" + Arrays.toString(data));
        // Writes to the Contast writeable characteristic; both success and failure are only
        // logged, with no retry.
        mBleManager.write(mac, Contast.GATT_SERVICE_PRIMARY, Contast.CHARACTERISTIC_WRITEABLE, data, new IBleWriteListener() {
            @Override
            public void onWriteSuccess() {
                Log.e("bpdev", "写入成功==" + Arrays.toString(data));
            }

            @Override
            public void onWriteFailure(int errorCode) {
                Log.e("bpdev", "写入失败==" + Arrays.toString(data));
            }

        });
    }

    /**
     * 获取转换正确的根据日期来发送解析的指令
     */
    public static String getSendHex(int type) {

        // Builds a 10-byte command as 20 uppercase hex characters: 5A, 0A, the type byte, six time
        // bytes and a checksum. It returns "" if the formatted time does not split into six parts.
        String timeStr = ZTimeTool.getCurrentDateTime("yy-MM-dd-HH-mm-ss");
        String[] timeArray = timeStr.split("-");
        if (timeArray.length == 6) {
            int year = Integer.parseInt(timeArray[0]);
            int month = Integer.parseInt(timeArray[1]);
            int day = Integer.parseInt(timeArray[2]);
            int hour = Integer.parseInt(timeArray[3]);
            int minute = Integer.parseInt(timeArray[4]);
            int second = Integer.parseInt(timeArray[5]);

            //年月日时分秒数组
            byte[] dataBytes = new byte[]{(byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second};

            //校验和
            int dataInt = 0x5A + 0x0A + type + year + month + day + hour + minute + second;
            int num = 2;
            dataInt += num;
            if (dataInt > 255) dataInt = dataInt % 255;          //超长处理
            byte[] CRCInt = new byte[]{(byte) dataInt};

            String timeHex = "5A" + "0A" + ZHexUtil.encodeHexStr(new byte[]{(byte) type}) + ZHexUtil.encodeHexStr(dataBytes);
            String crcHex = ZHexUtil.encodeHexStr(CRCInt);
            int j = crcHex.length();

            // The last two hex characters of the checksum are kept, so the tail is always one
            // byte.
            return String.format("%s%s", timeHex, crcHex.substring(j - 2, j)).toUpperCase();
        } else {
            return "";
        }
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // The flag is reset before tearing down, so a later connect repeats the indication setup;
        // disconnect and destroy run only if connect has created the manager.
        isEnableGetValue = false;
        if (mBleManager != null) {
            mBleManager.disConnectDevice(deviceMac);
            mBleManager.destroy(deviceMac);
        }
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input gives null. Otherwise the text is uppercased and read two characters
        // per byte: "1a" becomes 0x1A, and an odd last character is ignored.
        if (hexString == null || hexString.equals("")) {// 如果输入为空，返回
            return null;
        }else {
            hexString = hexString.toUpperCase();// 默认转大写
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
        }
    }

    /**
     * 将char转为byte
     * @param c 字符
     */
    public static byte charToByte(char c) {
        // Any character outside 0-9 and A-F gives -1 from indexOf, cast to byte.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        // Each of these overrides only passes the fixed service, characteristic and descriptor
        // UUIDs to the matching base-class method.
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, data);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        super.writeDataToDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, data);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        super.readDataFromCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        super.readDataFromDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        // The service UUID and the descriptor UUID constant are passed as the two identifiers.
        super.enableNotificationOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int code, String info) {
        JSONObject jsonObject = new JSONObject();
        // Tokens are split on single spaces and parsed as hex; an empty or non-hex token throws
        // NumberFormatException out of parse.
        String[] mPlainValueData = info.split(" ");
        int[] modelData4 = new int[mPlainValueData.length];

        for (int i = 0; i < mPlainValueData.length; i++) {
            modelData4[i] = Integer.parseInt(mPlainValueData[i], 16);
        }
        BleLog.e(TAG, "parse---111---data=" + info);
        // A record is recognised only if it has at least 13 values, the first is 0x55 and the
        // third is 0x03. Otherwise the result is "{}".
        if (modelData4.length > 12 &&
                modelData4[0] == 0x55 &&
                modelData4[2] == 0x03) {
            try {
                jsonObject.put("deviceType", 3);
                // gaoya is the plain sum of values 9 and 10, not a 16-bit combination: "78" and
                // "00" give 120, while "00" and "01" give 1.
                jsonObject.put("gaoya", modelData4[9] + modelData4[10]);
                jsonObject.put("diya", modelData4[11]);
                jsonObject.put("xinlv", modelData4[12]);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public byte[] StringToByteArray(String data) {
        // Converts space-separated hex tokens to bytes; values above 7F wrap, so "ff" becomes -1,
        // and each byte is logged.
        String[] data2 = data.split(" ");
        int len = data2.length;
        byte[] datas = new byte[len];
        for (int i = 0; i < len; i++) {
            datas[i] = (byte) Integer.parseInt(data2[i], 16);
            BleLog.e(TAG, "StringToByteArray　" + i + "  " + datas[i]);
        }
        return datas;
    }

}
