/*
 * Handles a blood pressure meter over service 1000, with notifications on characteristic 1002 and
 * commands written to 1001. Two handler messages write eleven-byte commands built from the current
 * clock: 0 sends category 05 (time setting) and 1 sends category 01 (start). parse answers
 * notified frames with those commands and stores a result frame in tempValueBP. It returns JSON
 * only when the end packet arrives.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BioLandBPInfoNew extends DeviceInfo {

    public static final int BPM = 1;
    public static final String BP_NAME = "Bioland-BPM";

    private static final String MI_SERVICE_ID = "00001000-0000-1000-8000-00805f9b34fb";
    public static String MI_SERVICE_CHAR_ID = "00001001-0000-1000-8000-00805f9b34fb";

    private static final String CHARACTERISTIC_NOTIFY = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * 设置时间命令头
     */
    private static final byte CMD_HEAD = (byte) 0x5A;
    /**
     * 设置时间命令长度
     */
    private static final byte CMD_LENGTH_TEN = (byte) 0x0B;
    /**
     * 设置时间命令
     */
    private static final byte CMD_CATEGORY_FIVE = (byte) 0x05;

    /**
     * 开始命令
     */
    private static final byte CMD_CATEGORY_ONE = (byte) 0x01;

    /**
     * 记录血糖值
     */
    private String tempValueBG;
    private String tempValueBP;
    private Time time = null;
    private String deviceMac;

    protected int deviceType = BPM;
    protected String deviceName = BP_NAME;

    /**
     * Bound to the looper of the constructing thread. Message 0 writes the time command and
     * message 1 the start command, each through the callback saved in onServicesDiscovered.
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendDataByte();
            } else if (msg.what == 1) {
                sendStartByte();
            }
        }
    };

    public BioLandBPInfoNew(Context context, MMBluetooth mm) {
        super(context, mm);
        initDeviceInfo();

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BioLandBPInfoNew(Context context) {
        this(context, null);
    }

    /**
     * Called from the constructor after field initializers have run, so an override decides the
     * name passed to setDeviceName.
     */
    public void initDeviceInfo() {
        deviceType = BPM;
        deviceName = BP_NAME;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        BleLog.e(TAG, "发现服务回调");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, CHARACTERISTIC_NOTIFY);
        // The first write, two seconds after notifications on 1002 are requested, is the time
        // command.
        mUIHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, bytes);
    }


    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }


    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    private void sendDataByte() {
        writeDataToCharacteristic(mIDeviceCallback, getSystemdate(CMD_HEAD, CMD_LENGTH_TEN, CMD_CATEGORY_FIVE));
    }

    private void sendStartByte() {
        writeDataToCharacteristic(mIDeviceCallback, getSystemdate(CMD_HEAD, CMD_LENGTH_TEN, CMD_CATEGORY_ONE));
    }

    @Override
    public String parse(int type, String data) {

        JSONObject jsonObject = new JSONObject();
        String[] strs = null;

        switch (type) {
            case 4:
                strs = data.split(" ");
                break;
            default:
                strs = null;
                break;
        }
        if (strs == null) {
            return null;
        }
        final int[] da = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            da[i] = Integer.parseInt(strs[i], 16);
        }
        // Only type 4 frames starting with 55 are handled; everything else returns null. An
        // identification frame 55 10 00 with ten or more values sets deviceType from byte 5 and
        // sends the start command.
        if (da[0] == 0x55) {// 判断是不是我们的协议
            if (da.length >= 10) {
                if (da[1] == 0x10 && da[2] == 0x00) {
                    deviceType = da[5];
                    mUIHandler.sendEmptyMessage(1);
                }
            }
            // If that byte was not BPM (1), later frames skip this branch and parse returns null
            // for them.
            if (deviceType == BPM) {
                if (da.length == 6 && da[1] == 0x06) {
                    if (da[2] == 0x01) {
                        // Control frame 55 06 01 is answered with the start command, not the time
                        // command.
                        mUIHandler.sendEmptyMessage(1);
                    } else if (da[2] == 0x04) {
                        // 血压测量结束
                        Log.e(TAG, "我收到结束的包了:" + tempValueBP);
                        // The end packet (55 06 04) formats the stored result. It returns null
                        // if no 55 0F 03 frame came first.
                        if (tempValueBP == null) {
                            return null;
                        }
                        strs = tempValueBP.split(",");
                        try {
                            jsonObject.put("deviceType", 3);
                            jsonObject.put("gaoya", strs[0]);
                            jsonObject.put("diya", strs[1]);
                            jsonObject.put("xinlv", strs[2]);
                            return jsonObject.toString();
                        } catch (JSONException e) {
                        }
                    }
                } else if (da.length >= 13 && da[1] == 0x0F && da[2] == 0x03) {
                    // The result frame only stores the parsed string and sends the time command,
                    // and nothing is returned until the end packet. A second result frame before
                    // the end packet replaces the first.
                    tempValueBP = getDeviceData(deviceType, da);

                    BleLog.e(TAG, "parse------data=" + data);
                    mUIHandler.sendEmptyMessage(0);

                }
            }
        }

        return null;
    }

    /**
     * 得到系统时间
     *
     * @param cmd_head     命令头
     * @param cmd_length   命令长度
     * @param cmd_categoty 命令分级
     */
    private byte[] getSystemdate(byte cmd_head, byte cmd_length, byte cmd_categoty) {
        time = new Time();
        time.setToNow();
        // Same layout as the time command: head, length, category, then year minus 2000, month
        // plus one, day, hour and minute. Byte 8 is the byte-wrapped sum of bytes 0 to 7, and
        // bytes 9 and 10 are 0.
        byte[] cmd = new byte[cmd_length];
        cmd[0] = cmd_head;
        cmd[1] = cmd_length;
        cmd[2] = cmd_categoty;
        cmd[3] = (byte) (time.year - 2000);
        cmd[4] = (byte) (time.month + 1);
        cmd[5] = (byte) time.monthDay;
        cmd[6] = (byte) time.hour;
        cmd[7] = (byte) time.minute;
        byte sum = 0;
        for (int i = 0; i < cmd.length; i++) {
            sum += cmd[i];
        }
        cmd[8] = sum;
        cmd[9] = (byte) 0x00;
        return cmd;
    }

    /**
     * 根据结果的16进制，转换成相应的值
     */
    private String getDeviceData(int deviceType, int[] data) {
        String reserveStr = null;
        // Example: positions 8 to 11 holding 78 00 50 48 give "120,80,72". Any type other than BPM
        // gives null.
        if (deviceType == BPM && data.length > 8) {
            reserveStr = (int) getShort(data, 8) + "," + data[10] + "," + data[11];
        }
        return reserveStr;
    }

    /**
     * Little-endian: data[start] is the low byte and data[start + 1] the high one. The high byte
     * is cast to a signed byte, so low 00 with high FF yields -256.
     */
    private short getShort(int[] data, int start) {
        String highHex = Integer.toHexString(data[start + 1]);
        String lowHex = Integer.toHexString(data[start]);
        byte highByte = (byte) Integer.parseInt(highHex, 16);
        byte lowByte = (byte) Integer.parseInt(lowHex, 16);
        return (short) (highByte << 8 | lowByte & 0xFF);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {
    }
}
