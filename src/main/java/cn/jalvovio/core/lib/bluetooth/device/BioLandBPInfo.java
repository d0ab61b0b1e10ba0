/*
 * Talks to a meter over service 1000: notifications arrive on characteristic 1002 and commands are
 * written to 1001. Two seconds after services are found, and again on some frames, a handler
 * message writes an eleven-byte time-setting command built from the current clock. parse turns
 * notified hex frames into JSON for blood pressure (deviceType 3) or glucose (deviceType 4). It
 * picks the branch by the deviceType field, which an identification frame can overwrite, and keeps
 * the blood pressure result string between calls.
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

import java.math.RoundingMode;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BioLandBPInfo extends DeviceInfo {

    public static final int BPM = 1;
    public static final int BGM = 2;
    public static final String BP_NAME = "Bioland-BPM";
    public static final String BG_NAME = "Bioland-BGM";

    private static final String MI_SERVICE_ID = "00001000-0000-1000-8000-00805f9b34fb";
    public static String MI_SERVICE_CHAR_ID = "00001001-0000-1000-8000-00805f9b34fb";

    private static final String CHARACTERISTIC_NOTIFY = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * 设置时间命令头
     */
    private static final byte CMD_HEAD = (byte)0x5A;
    /**
     * 设置时间命令长度
     */
    private static final byte CMD_LENGTH_TEN = (byte)0x0B;
    /**
     * 设置时间命令
     */
    private static final byte CMD_CATEGORY_FIVE = (byte)0x05;


    /**
     * 记录血糖值
     */
    private String tempValueBG;
    private String tempValueBP;
    private Time time = null;
    private String deviceMac;

    /**
     * parse reads this to pick the blood pressure or glucose branch. It starts as BPM, or as a
     * subclass value through initDeviceInfo, and byte 5 of any identification frame replaces it.
     */
    protected  int deviceType = BPM;
    protected  String deviceName = BP_NAME;

    /**
     * The no-argument constructor binds it to the looper of the thread that builds this object.
     * Message 0 is the only one handled, and it writes the time command.
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendDataByte();
            }
        }
    };

    public BioLandBPInfo(Context context, MMBluetooth mm) {
        super(context, mm);

        initDeviceInfo();

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BioLandBPInfo(Context context) {
        this(context, null);
    }

    /**
     * Called from the constructor after this class's field initializers have run, so an override
     * sets deviceType and deviceName before deviceName is passed to setDeviceName.
     */
    public void initDeviceInfo() {
        deviceType = BPM;
        deviceName = BP_NAME;
    }

    /**
     * Saves the callback in the inherited field because the delayed time write and the writes
     * triggered from parse read that field, not a parameter.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;

        BleLog.e(TAG, "发现服务回调");

        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, CHARACTERISTIC_NOTIFY);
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
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {
    }
    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    }


    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    private void sendDataByte() {
       writeDataToCharacteristic( mIDeviceCallback, getSystemdate(CMD_HEAD, CMD_LENGTH_TEN, CMD_CATEGORY_FIVE));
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
        BleLog.e(TAG, "parse------data=" + data);
        // Types other than 4 and frames not starting with 55 give null. An identification frame
        // (55 10 00, ten or more values) takes the device type from byte 5 and triggers the time
        // command. It then still falls through to the type checks below.
        if (da[0] == 0x55) {// 判断是不是我们的协议
            if (da.length >= 10) {
                if (da[1] == 0x10 && da[2] == 0x00) {
                    deviceType = da[5];
                    mUIHandler.sendEmptyMessage(0);
                }
            }
            if (deviceType == BPM) {
                // In blood pressure mode a six-value 55 06 frame is a control packet. Subtype 01
                // is answered with the time command, and subtype 04 ends the measurement.
                if (da.length == 6 && da[1] == 0x06) {
                    if (da[2] == 0x01) {
                        mUIHandler.sendEmptyMessage(0);
                    } else if (da[2] == 0x04) {
                        // 血压测量结束
                        Log.e(TAG, "我收到结束的包了:" + tempValueBP);
                        // The end packet reuses the last result. If no result frame arrived first,
                        // there is nothing to report.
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
                    // A result frame (55 0F 03, at least 13 values) is stored, and the stored
                    // string feeds both this reply and the later end packet. The time command is
                    // sent again.
                    tempValueBP = getDeviceData(deviceType, da);
                    Log.e(TAG, "血压结果值:" + tempValueBP);
                    mUIHandler.sendEmptyMessage(0);

                    // 数据包达到13位算是完整解析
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
            } else if (deviceType == BGM) {
                // Glucose mode checks only that the third value is 03; the reading comes from
                // positions 9 and 10.
                if (da[2] == 0x03) {
                    tempValueBG = getDeviceData(deviceType, da);
                    Log.e(TAG, "血糖结果值:" + tempValueBG);
                    try {
						jsonObject.put("deviceType", 4);
						jsonObject.put("glucoseValue", tempValueBG);
						return jsonObject.toString();
					} catch (JSONException e) {
						e.printStackTrace();
                        mUIHandler.sendEmptyMessage(0);
					}
                }
            }
        }

        return null;
    }

    /**
     * 得到系统时间
     *
     * @param cmd_head 命令头
     * @param cmd_length 命令长度
     * @param cmd_categoty 命令分级
     */
    private byte[] getSystemdate(byte cmd_head, byte cmd_length, byte cmd_categoty){
        // Layout: head, length, category, then year minus 2000, month plus one (Time counts months
        // from 0), day, hour and minute in bytes 3 to 7. The array size comes from cmd_length, so
        // with 0x0B byte 10 stays 0.
        time = new Time();
        time.setToNow();
        byte[] cmd = new byte[cmd_length];
        cmd[0] = cmd_head;
        cmd[1] = cmd_length;
        cmd[2] = cmd_categoty;
        cmd[3] = (byte)(time.year-2000);
        cmd[4] = (byte)(time.month+1);
        cmd[5] = (byte)time.monthDay;
        cmd[6] = (byte)time.hour;
        cmd[7] = (byte)time.minute;
        // The checksum adds bytes 0 to 7 (bytes 8 to 10 are still 0) with byte wraparound. Head,
        // length and category alone give 0x5A + 0x0B + 0x05 = 0x6A before the five time bytes are
        // added.
        byte sum = 0;
        for (int i = 0; i < cmd.length; i++) {
            sum += cmd[i];
        }
        cmd[8] = sum;
        cmd[9] = (byte)0x00;
        return cmd;
    }

    /**
     * 根据结果的16进制，转换成相应的值
     */
    private String getDeviceData(int deviceType, int[] data) {
        String reserveStr = null;
        switch (deviceType) {
            case BPM:
                // Blood pressure gives a three-part string: a little-endian 16-bit value from
                // positions 8 and 9, then the values at positions 10 and 11. Example: 78 00 50 48
                // gives "120,80,72".
                if (data.length > 8) {
                    reserveStr = (int) getShort(data, 8) + "," + data[10] + "," + data[11];
                }
                break;
            case BGM:
            	// Glucose reads positions 9 and 10 as the same little-endian value and divides it
            	// by 18. For example, 6C 00 is 108, which gives "6.0".
            	reserveStr = (int)getShort(data, 9) + "";
                reserveStr = swithXueTang(reserveStr);
                break;
            default:
                break;
        }
        return reserveStr;
    }

    /**
     * Uses data[start] as the low byte and data[start + 1] as the high byte. The hex round trip
     * leaves each value unchanged, and the byte casts keep the low eight bits. The high byte stays
     * signed, so high FF with low 00 gives -256.
     */
    private short getShort(int[] data, int start) {
        String highHex = Integer.toHexString(data[start + 1]);
        String lowHex = Integer.toHexString(data[start]);
        byte highByte = (byte) Integer.parseInt(highHex, 16);
        byte lowByte = (byte) Integer.parseInt(lowHex, 16);
        return (short) (highByte << 8 | lowByte & 0xFF);
    }

    /**
     * mmol/L = mg/dL ÷18
     */
    private String swithXueTang(String xuetang) {
        double x = Double.parseDouble(xuetang);
        // NumberFormat.getInstance follows the default locale, so the decimal separator depends on
        // device settings. HALF_UP with exactly one fraction digit turns 5.25 into "5.3".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setRoundingMode(RoundingMode.HALF_UP);
        // 设置小数点后面位数
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        return nf.format(x / 18);
    }
}
