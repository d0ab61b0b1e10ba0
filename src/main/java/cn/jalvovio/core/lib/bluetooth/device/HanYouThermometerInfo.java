/*
 * Polls a BLE thermometer on one service and characteristic. On discovery it enables notification,
 * reads once and starts a Timer that reads every 10 s. closeBluetoothGatt cancels the timer and
 * clears both timer and task, so the next discovery builds fresh ones. The timer task cancels the
 * timer when isConnected is false, but leaves the field set, so no new timer is scheduled until
 * closeBluetoothGatt clears it. parse decodes each reply of hex tokens into a temperature: it
 * reverses all the bits, inverts them, moves the first 8 to the end and divides the result by 100.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HanYouThermometerInfo extends DeviceInfo {


    private static final String MI_SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "0000fff1-0000-1000-8000-00805f9b34fb";


    /**
     * Passed to setDeviceName in the constructor, together with an empty MAC.
     */
    private String deviceName = "yunguanjia";
    private String deviceMac = "";

    public HanYouThermometerInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public HanYouThermometerInfo(Context context) {
        this(context, null);
    }

    /**
     * Acts as the guard that keeps repeated discoveries from scheduling a second timer.
     */
    private Timer timer;

    @Override
    public void onServicesDiscovered(final IDeviceCallback iDeviceCallback) {
        // Kept in the inherited field, which the field-built task reads on every tick.
        this.mIDeviceCallback = iDeviceCallback;
        enableNotificationOfCharacteristic(iDeviceCallback);
        readDataFromCharacteristic(iDeviceCallback);
        if (timer == null) {
            timer = new Timer();
            // The field below is set when the object is built, so on the first discovery this branch
            // is not taken and the field's task, which reads with mIDeviceCallback, is the one scheduled.
            if (task == null) {
                task = new TimerTask() {

                    @Override
                    public void run() {
                        if (!isConnected()) {
                            if (timer != null)
                                timer.cancel();
                            return;
                        }
                        if (iDeviceCallback != null)
                            readDataFromCharacteristic(iDeviceCallback);
                    }
                };
            }
            // Ticks begin 10 s after scheduling and repeat every 10 s on the Timer thread.
            timer.schedule(task, 10000, 10000);
        }
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // The timer and its task are dropped, so a later discovery builds and schedules new ones.
        if (timer != null)
            timer.cancel();
        timer = null;
        task = null;
    }

    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // The cancelled timer is not set to null here, so onServicesDiscovered skips
            // scheduling until closeBluetoothGatt runs.
            if (!isConnected()) {
                if (timer != null)
                    timer.cancel();
                return;
            }
            if (mIDeviceCallback != null)
                readDataFromCharacteristic(mIDeviceCallback);
        }
    };


    public BluetoothGattCharacteristic characteristic;

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {

    }


    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {

    }


    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] data) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] data) {
        // Every read and write goes to the same characteristic.
        super.writeDataToCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, data);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
        super.readDataFromCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }


    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public String parse(int uuidType, String rsp) {
        BleLog.e(TAG, " hanyou蓝牙 " + rsp);

        JSONObject obj = new JSONObject();
        String[] strArray = new String[0];
        // For an empty rsp no tokens exist, c has length 0 and parse returns null.
        if (rsp.length() > 0)
            strArray = rsp.split(" ");
        byte[] c = new byte[strArray.length];
        //将获取到字符串数数组依次转成整型数值
        for (int i = 0; i < strArray.length; i++) {
            // Tokens must be hex; each one is narrowed to its low 8 bits.
            int dds = Integer.parseInt(strArray[i], 16);
            c[i] = (byte) dds;
        }


        if (c.length > 0) {

            StringBuilder sb = new StringBuilder(c.length);
            for (byte b : c) {
                sb.append(String.format("%02X ", b));
            }
            BleLog.d(TAG, sb.toString());


            // Example: "8F EE" becomes 1000111111101110. Reversed this is 0111011111110001, and
            // inverted 1000100000001110. Moving the first 8 bits to the end gives 0000111010001000
            // = 3720, which prints as 37.2.
            String binaryString = bytes2BinaryStr(c);
            BleLog.d("tempdbg", "转换为二进制字符串 = " + binaryString);
            StringBuilder reverse = new StringBuilder(binaryString).reverse();
            BleLog.d("tempdbg", "倒序 = " + reverse);
            char[] charTest = reverse.toString().toCharArray();
            for (int i = 0; i < charTest.length; i++) {
                if (charTest[i] == '0') {
                    charTest[i] = '1';
                } else {
                    charTest[i] = '0';
                }
            }

            String charTestStr = new String(charTest);
            BleLog.d("tempdbg", "char倒序后按位取反 = " + charTestStr);

            String before = charTestStr.substring(0, 8);
            String after = charTestStr.substring(8, charTestStr.length());
            String charTestStr2 = after + before;
            BleLog.d("tempdbg", "前八位后八位位置对换 = " + charTestStr2);

            // A string of 32 or more digits that starts with 1 overflows int, and parseInt throws.
            int sum = Integer.parseInt(charTestStr2, 2);

            BleLog.d("tempdbg", "最后的十进制值为" + sum);


            try {
                DecimalFormat df = new DecimalFormat("0.0");//保留一位小数
                // With the pattern "0.0", one decimal is kept after dividing by 100.
                String temperature = df.format(sum / 100f);

                obj.put("deviceType", 5);
                obj.put("temperature", temperature + "");

                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when rsp yielded no tokens.
            return null;
        }

        return null;
    }


    /**
     * Maps each value from 0 to 15 to its 4-character binary form.
     */
    private static String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};

    /**
     * Byte byte转二进制字符串
     */
    public String bytes2BinaryStr(byte[] bArray) {

        String outStr = "";
        int pos = 0;
        for (byte b : bArray) {
            //高四位
            pos = (b & 0xF0) >> 4;
            // The high nibble goes first, then the low one, so each byte adds exactly 8
            // characters, most significant bit first.
            outStr += binaryArray[pos];
            //低四位
            pos = b & 0x0F;
            outStr += binaryArray[pos];
        }
        return outStr;
    }

}
