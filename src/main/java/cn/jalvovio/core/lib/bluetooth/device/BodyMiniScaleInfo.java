/*
 * Drives a body scale over one GATT service. After service discovery it writes a fixed setup frame
 * to the config characteristic, then polls the read characteristic every READ_TIME ms through
 * mUIhandler. Polling stops when the link drops or closeBluetoothGatt cancels the pending message.
 * Incoming frames reach parse as space-separated hex strings, and the third token picks the frame
 * kind. A weight frame yields weight and BMI and gets one reply frame; a body-composition frame
 * gets another reply, is decoded into fixed slots and then ends the connection.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mini体重秤信息类
 */

public class BodyMiniScaleInfo extends DeviceInfo {

    private String deviceName = "BodyMini";
    private String deviceMac = "00:A0:50:18:15:2C";
    /**
     * Created lazily in parse and reused for every later frame, so keys from a weight frame
     * (weight, bmi, unit) are still present in the JSON returned for a following body-fat frame.
     */
    private JSONObject jsonObject;

    public BodyMiniScaleInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BodyMiniScaleInfo(Context context) {
        this(context, null);
    }

    private static final String MI_SERVICE_ID = "0000bca0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_READ_ID = "0000bca1-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_CONFIG_ID = "0000bca2-0000-1000-8000-00805f9b34fb";
    /**
     * Delay in milliseconds before the first read after the setup frame is written, and between
     * each later polling read.
     */
    private static final int READ_TIME = 1500;

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Stored so parse can later send acknowledgement frames through the same callback.
        this.mIDeviceCallback = mIDeviceCallback;
        writeDataToCharacteristic(mIDeviceCallback, packageInfoDownData());

        // The first read is delayed rather than immediate. what 0 is the only code the handler
        // uses, which is what lets closeBluetoothGatt cancel it with removeMessages(0).
        Message msg = new Message();
        msg.obj = mIDeviceCallback;
        msg.what = 0;
        mUIhandler.sendMessageDelayed(msg, READ_TIME);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Drops any queued poll so no read is attempted after closing; without it one more message
        // would still fire and stop only at the isConnected check.
        mUIhandler.removeMessages(0);
    }

    // 连接期间按固定间隔轮询读取数据
    private final Handler mUIhandler = new Handler() {

        // Each message performs one read and posts its own successor carrying the same callback in
        // msg.obj, forming a loop with a 1500 ms period.
        @Override
        public void handleMessage(Message msg) {
            // Returning without reposting ends the loop for good; a new loop starts only from the
            // next onServicesDiscovered.
            if (!isConnected()) {
                return;
            }
            IDeviceCallback mIDeviceCallback = (IDeviceCallback) msg.obj;
            readDataFromCharacteristic(mIDeviceCallback);

            Message msg1 = new Message();
            msg1.obj = mIDeviceCallback;
            msg1.what = 0;
            mUIhandler.sendMessageDelayed(msg1, READ_TIME);
        }
    };

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_READ_ID);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_CONFIG_ID, data);
    }

    @Override
    public String parse(int serviceType, String data) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // bodyFat is set to 1 on every call, including the empty-data case, before any frame
            // is inspected.
            jsonObject.put("bodyFat", 1);
            if (TextUtils.isEmpty(data)) {
                return jsonObject.toString();
            }
            // Everything from the last occurrence of this trailer onward is dropped, so only the
            // frame body is split; a frame without the trailer is parsed whole.
            if (data.contains("D4 C6 C8 D4")) {
                data = data.substring(0, data.lastIndexOf("D4 C6 C8 D4"));
            }
            BleLog.e(TAG, "同方mini体重秤，数据解析:" + data);

            String[] strArr = data.split(" ");
            if (strArr != null && strArr.length > 0) {
                // The third token selects the frame kind. Fewer than three tokens or a non-hex
                // token throws, and the catch below turns that into a null return; any flag other
                // than 2 or 3 also ends in null.
                int flag = Integer.parseInt(strArr[2], 16);
                if (flag == 2) {//体重
                    float weight = parseWeight(strArr);

                    jsonObject.put("deviceType", 7);
                    jsonObject.put("unit", "kg");
                    jsonObject.put("operationType", "1");
                    jsonObject.put("weight", "" + weight);
                    // Divides weight by the square of height/100, i.e. height taken in
                    // centimetres: weight 70.5 with height 175 gives 70.5 / (1.75 * 1.75) ≈ 23.02.
                    // A height of 0 gives Infinity rather than an exception.
                    jsonObject.put("bmi", "" + (float) (weight / (((float) personBean.getHeight() / 100.0) * ((float) personBean.getHeight() / 100.0))));

                    // The weight frame is acknowledged after the JSON is filled, and the
                    // connection stays open, so a body-fat frame can still follow.
                    writeDataToCharacteristic(mIDeviceCallback, replyWeightData());
                    return jsonObject.toString();
                } else if (flag == 3) {//体脂
                    // Here the acknowledgement is written before decoding, so it is sent even when
                    // decoding throws and parse returns null.
                    writeDataToCharacteristic(mIDeviceCallback, replyFatData());

                    // parseBodyFat also closes the GATT connection, which removes the queued poll
                    // and ends the polling loop.
                    parseBodyFat(strArr, jsonObject);
                    jsonObject.put("operationType", "2");
                    BleLog.e(TAG, "同方称体脂数据 " + jsonObject.toString());
                    return jsonObject.toString();
                }
            }
        } catch (Exception e) {
        }
        // Reached for unknown flags and for any exception, including a JSONException or a token
        // array that is too short.
        return null;
    }

    /**
     * Setup frame written once after service discovery; every one of the 11 positions is assigned.
     * Casting values above 127 to byte wraps them, e.g. 188 is stored as -68, which has the same
     * bit pattern on the wire.
     */
    private byte[] packageInfoDownData() {
        byte[] data = new byte[11];
        data[0] = (byte) Integer.valueOf(188).intValue();
        data[1] = (byte) Integer.valueOf(1).intValue();
        data[2] = (byte) Integer.valueOf(129).intValue();
        data[3] = (byte) Integer.valueOf(3).intValue();

        data[4] = (byte) 0x31;
        data[5] = (byte) 0x19;
        data[6] = (byte) 0xaa;

        data[7] = (byte) Integer.valueOf(212).intValue();
        data[8] = (byte) Integer.valueOf(198).intValue();
        data[9] = (byte) Integer.valueOf(200).intValue();
        data[10] = (byte) Integer.valueOf(212).intValue();
        return data;
    }

    private byte[] replyWeightData() {
        // Acknowledges a weight frame. Only the first eight positions are set, so the last three
        // bytes stay 0 and are still sent as part of the 11-byte write.
        byte[] data = new byte[11];
        data[0] = (byte) Integer.valueOf(188).intValue();
        data[1] = (byte) Integer.valueOf(1).intValue();
        data[2] = (byte) Integer.valueOf(130).intValue();
        data[3] = (byte) Integer.valueOf(0).intValue();
        data[4] = (byte) Integer.valueOf(212).intValue();
        data[5] = (byte) Integer.valueOf(198).intValue();
        data[6] = (byte) Integer.valueOf(200).intValue();
        data[7] = (byte) Integer.valueOf(212).intValue();

        return data;
    }

    /**
     * Same layout as replyWeightData, differing only in the third byte; used to acknowledge a
     * body-fat frame.
     */
    private byte[] replyFatData() {
        byte[] data = new byte[11];
        data[0] = (byte) Integer.valueOf(188).intValue();
        data[1] = (byte) Integer.valueOf(1).intValue();
        data[2] = (byte) Integer.valueOf(131).intValue();
        data[3] = (byte) Integer.valueOf(0).intValue();
        data[4] = (byte) Integer.valueOf(212).intValue();
        data[5] = (byte) Integer.valueOf(198).intValue();
        data[6] = (byte) Integer.valueOf(200).intValue();
        data[7] = (byte) Integer.valueOf(212).intValue();
        return data;
    }

    /**
     * Combines tokens 5 to 7 as hundreds, units and a tenth digit. k / 10 is integer division, so
     * only the tens of k count. Tokens 00 46 32 give 0*100 + 70 + (50/10)/10 = 70.5, and ceil on
     * ten times the value rounds up to one decimal. Arrays shorter than seven tokens give 0.
     */
    private float parseWeight(String[] arrayOfString) {
        if (arrayOfString != null && arrayOfString.length >= 7) {
            int i = Integer.parseInt(arrayOfString[5], 16);
            int j = Integer.parseInt(arrayOfString[6], 16);
            int k = Integer.parseInt(arrayOfString[7], 16);
            return (float) Math.ceil(((float) i * 100.0F + j + k / 10 / 10.0F) * 10.0F) / 10.0F;
        } else
            return 0.0F;
    }

    /**
     * Decoding must run before closeBluetoothGatt so the fields are already in jsonObject. If
     * decoding throws, the close is skipped and the exception reaches parse.
     */
    private void parseBodyFat(String[] arrayOfString, final JSONObject jsonObject) throws JSONException {
        decodeUpdata(arrayOfString, jsonObject);
        closeBluetoothGatt();
    }

    private void decodeUpdata(String[] tokens, JSONObject jsonObject) {
        Log.e(TAG, "decodeUpdata: " + Arrays.toString(tokens));
        if (tokens == null) return;
        // Decodes 61 values of four tokens each, starting at token 4, so the frame must hold at
        // least 248 tokens (4 + 61*4). A shorter array throws ArrayIndexOutOfBoundsException out
        // of this method.
        float[] values = new float[61];
        for (int i = 0; i < 61; i++) {
            int j = 4 + i * 4;
            int sign = Integer.parseInt(tokens[j], 16);
            Log.e(TAG, "decodeUpdata: " + i + " " + j + " " + tokens[j] + " " + sign);
            float hundreds = 100 * Integer.parseInt(tokens[(j + 1)], 16);
            Log.e(TAG, "decodeUpdata: " + i + " " + j + " " + tokens[j + 1] + " " + hundreds);
            float units = Integer.parseInt(tokens[(j + 2)], 16);
            Log.e(TAG, "decodeUpdata: " + i + " " + j + " " + tokens[j + 2] + " " + units);
            float hundredths = Integer.parseInt(tokens[(j + 3)], 16) / 100.0F;
            // Each group is sign, hundreds, units and hundredths: 00 00 2D 32 gives 0 + 45 + 0.50
            // = 45.5, and a sign token of 01 gives -45.5; any other sign value counts as positive.
            if (sign == 1)
                values[i] = (0.0F - (hundreds + units + hundredths));
            else
                values[i] = (hundreds + units + hundredths);
            Log.e(TAG, "decodeUpdata: " + i + " " + values[i] + " " + sign + " " + hundreds + " " + units + " " + hundredths);
        }

        try {

            // Only five of the 61 decoded slots are exported, each taken from a fixed position in
            // the frame.
            jsonObject.put("muscle", Float.valueOf(values[3]));//肌肉

            jsonObject.put("bone", Float.valueOf(values[9]));//骨量

            jsonObject.put("water", Float.valueOf(values[12]));//水分

            jsonObject.put("inFat", (double) values[18]);//内脂

            jsonObject.put("bmr", (double) values[28]);
            Log.e(TAG, "decodeUpdata:  arrayOfFloat[29] " + values[29]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
