/*
 * Polls a thermometer over one BLE characteristic that carries writes, reads and notifications,
 * and turns its temperature frames into JSON. Discovery stores the callback, enables
 * notifications, writes the time-setting command and starts a Timer that writes the temperature
 * query every 10 seconds while isConnected() is true. parse normalizes the hex reply and returns
 * JSON for FF0102 frames. It answers the time-set acknowledgement FF1300FE by writing start_cmd.
 * The timer and task fields are shared by discovery, the timer thread and closeBluetoothGatt, and
 * each of them cancels and nulls both fields when stopping, so the next discovery can start again.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AgioThermometerInfo extends DeviceInfo {

    private static final String MI_SERVICE_ID = "00005500-d102-11e1-9b23-00025b00a5a5";

    private static final String MI_SERVICE_CHAR_ID = "00005501-d102-11e1-9b23-00025b00a5a5";

    private String deviceName = "aigo";
    private String deviceMac = "";

    /**
     * Null means no poll is running.
     */
    private Timer timer;

    public AgioThermometerInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public AgioThermometerInfo(Context context){
        this(context,null);
    }

    @Override
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
        // Kept for the timer task and for parse, which writes start_cmd through it.
        this.mIDeviceCallback = mIDeviceCallback;
        enableNotificationOfCharacteristic(mIDeviceCallback);

        //设置时间
        writeDataToCharacteristic(mIDeviceCallback, set_time_cmd);

        // 每10秒轮询一次温度
        if (timer == null) {
            // A timer is created only when none is running, so repeated discovery never adds a
            // second poll.
            timer = new Timer();
            // task is set by its field declaration, so this branch only builds a new task after an
            // earlier stop nulled it; a TimerTask cannot be scheduled twice, which is why a fresh
            // instance is needed.
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // The poll stops itself once the link drops and drops the timer, so a
                        // later discovery creates a new one.
                        if (!isConnected()) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                task = null;
                            }
                        } else {
                            if (mIDeviceCallback != null) {
                                writeDataToCharacteristic(mIDeviceCallback, get_temperature_cmd);
                            }
                        }
                    }
                };
            }
            // First query 10 s after discovery, then every 10 s.
            timer.schedule(task,10 * 1000, 10 * 1000);
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // Cancelling and nulling the timer here stops the poll even when the link close happens
        // before the task notices the disconnect.
        super.closeBluetoothGatt();
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, bytes);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public String parse(int UUID_TYPE, String resultStr) {
        BleLog.e(TAG, " 爱国者体温计数据解析 " + resultStr);
        JSONObject json = new JSONObject();
        // An empty reply stays an empty array, because "".split(" ") would yield one empty token
        // that parseInt rejects.
        String[] strArr = new String[] {};
        if(resultStr.length() > 0) {
            strArr = resultStr.split(" ");
        }
        byte[] hex = new byte[strArr.length];
        for (int i = 0; i < hex.length; ++i) {
            hex[i] = (byte)Integer.parseInt(strArr[i], 16);
        }
        if (hex.length > 0) {
            // Reformatting as uppercase two-digit hex with spaces removed makes matching
            // independent of input case and padding: tokens "ff 1 2 1 6c fe" become
            // "FF0102016CFE".
            final StringBuilder stringBuilder = new StringBuilder(hex.length);
            for(byte byteChar : hex)
                stringBuilder.append(String.format("%02X ", byteChar));
            resultStr = stringBuilder.toString().trim();
            resultStr = resultStr.replace(" ","");
            BleLog.d("cjy",resultStr);
            if(resultStr.startsWith("FF0102")){
                // Characters 6 to 10 are bytes 3 and 4, big-endian: "016C" is 364. A frame shorter
                // than 5 bytes throws StringIndexOutOfBoundsException here.
                int t = Integer.parseInt((resultStr.substring(6,10)),16);
                // Readings under 320 are raised to 320, so the lowest value reported is 32.0.
                if(t < 320){
                    t = 320;
                }
                // Tenths to degrees with one decimal: 364 becomes "36.4".
                String temperature = new DecimalFormat("0.0").format(t / 10F);
                try {
                    json.put("deviceType", 5);
                    json.put("temperature",""+temperature);
                    // The temperature is returned to the caller rather than sent through the
                    // callback.
                    return json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else if(resultStr.equalsIgnoreCase("FF1300FE")) {
                BleLog.d("cjy","设置测量时间成功！");
                // Time set was acknowledged, so measurement is started next; the start
                // acknowledgement FF110101FE is only logged.
                writeDataToCharacteristic(mIDeviceCallback, start_cmd);
            } else if(resultStr.equalsIgnoreCase("FF110101FE")) {
                BleLog.d("cjy","开始测量！");
            }
        }
        return null;
    }

    /**
     * Command frames begin with ff and end with fe.
     */
    public static byte[] set_time_cmd = { (byte) 0xff, (byte) 0x13, (byte) 0x02, (byte) 0x09, (byte) 0xff, (byte) 0xfe };
    public static byte[] start_cmd = { (byte) 0xff, (byte) 0x11, (byte) 0x00, (byte) 0xfe };
    public static byte[] get_temperature_cmd = { (byte) 0xff, (byte) 0x01, (byte) 0x00, (byte) 0xfe };
    /**
     * The initial task, used by the first schedule call in onServicesDiscovered.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isConnected()) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    task = null;
                }
            } else {
                if (mIDeviceCallback != null) {
                    writeDataToCharacteristic(mIDeviceCallback, get_temperature_cmd);
                }
            }
        }
    };
}
