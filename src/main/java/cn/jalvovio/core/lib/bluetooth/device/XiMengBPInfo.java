/*
 * Talks to the device over the fff0 service. onServicesDiscovered keeps the callback, clears
 * queued frames, writes start_cmd and subscribes to MI_SERVICE_NOTIFICATION_ID. parse gathers
 * type-4 chunks into sb2, queues each completed frame in list, and reads gaoya, diya and xinlv
 * from hex characters 20 to 25 of each queued frame. The first frame whose three values avoid 0
 * and 255 causes stop_cmd to be written, empties the queue and is returned as JSON with deviceType
 * 3; otherwise parse returns "{}".
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XiMengBPInfo extends DeviceInfo {

    private  static final String MI_SERVICE_ID =  "0000fff0-0000-1000-8000-00805f9b34fb";
    private  static final String MI_SERVICE_WRITE_ID =  "0000fff1-0000-1000-8000-00805f9b34fb";
    private  static final String MI_SERVICE_NOTIFICATION_ID =  "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * 2902 is the standard Client Characteristic Configuration descriptor.
     */
    private  static final String MI_SERVICE_CHAR_DES_ID =  "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName ="SPPLE";
    private String deviceMac = "68:9E:19:18:ED:96";
    private final String TAG = getClass().getSimpleName();
    public static final byte[] start_cmd = {(byte) 0xfe,(byte) 0x81, 0x00, 0x00, 0x00, 0x01, 0x0f};
    public static final byte[] stop_cmd = {(byte) 0xfe, (byte) 0x82, 0x00, 0x00, 0x00, 0x02, 0x0f};

    public XiMengBPInfo(Context context) {
        this(context, null);
    }

    public XiMengBPInfo(Context context, MMBluetooth mmBLuetooth) {
        super(context, mmBLuetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        super.enableNotificationOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_NOTIFICATION_ID);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] bytes) {
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID,  MI_SERVICE_WRITE_ID, bytes);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback,  MI_SERVICE_ID, MI_SERVICE_NOTIFICATION_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] bytes) {
        super.writeDataToDescriptor(callback,  MI_SERVICE_ID, MI_SERVICE_NOTIFICATION_ID,  MI_SERVICE_CHAR_DES_ID, bytes);
    }
    /**
     * Set while a frame is being collected, so later chunks are appended whatever they start with.
     */
    private boolean append = false;
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Holds the last appended chunk so that an identical consecutive chunk is skipped. It is never
     * reset, so a chunk equal to the previous frame's last chunk is skipped too.
     */
    private String dataStr ="";

    private StringBuilder sb2 = new StringBuilder();
    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // Kept because parse needs a callback to write stop_cmd and receives none itself. Only
        // list is reset here; sb2, append and dataStr keep any partial frame from before.
        this.mIDeviceCallback = callback;
        list.clear();
        writeDataToCharacteristic(callback, start_cmd);
        enableNotificationOfCharacteristic(callback);
        enableNotificationOfDescriptor(callback);

    }

    @Override
    public String parse(int type, String jsonString) {
        BleLog.d(TAG, " parse "+type +" " +jsonString);
        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case 4:

                // A frame starts with "FF" and is collected until at least 50 hex chars have arrived
                if (!TextUtils.isEmpty(jsonString) && jsonString.replaceAll(" ","").startsWith("FF") || append) {
                    String s0 = jsonString.replaceAll(" ", "");
                    if (!s0.equals(dataStr)) {
                        dataStr = s0;
                        sb2.append(s0);
                    }
                    append = true;
                    BleLog.i(TAG,"======sb2===length" + sb2.length() + "   ===" + sb2);
                    // 50 hex characters are 25 bytes. A final chunk that overshoots is kept whole,
                    // so a queued frame can be longer.
                    if(sb2.length() >= 50){
                        list.add(sb2.toString());
                        append = false;
                        sb2.delete(0,sb2.length());
                    }
                }


                // Frames that fail the check below stay queued and are read again on every later
                // call until a valid frame clears the list.
                if(list.size() > 0){
                    for(int i = 0; i < list.size(); i++){
                        String s = list.get(i);

                        // Characters 20-21, 22-23 and 24-25 are bytes 10, 11 and 12. With "78",
                        // "50" and "48" there, the result is gaoya 120, diya 80 and xinlv 72.
                        // Every queued frame has at least 50 characters, so these bounds exist.
                        String gaoyaHex = s.substring(20,22);
                        String diyaHex = s.substring(22,24);
                        String xinlvHex = s.substring(24,26);

                        BleLog.i(TAG,"======s1===" + gaoyaHex);
                        BleLog.i(TAG,"======s2===" + diyaHex);
                        BleLog.i(TAG,"======s3===" + xinlvHex);

                        int gaoya =  Integer.parseInt(gaoyaHex,16);
                        int diya =  Integer.parseInt(diyaHex,16);
                        int xinlv =  Integer.parseInt(xinlvHex,16);


                        // Both 0 and 255 are rejected, so only values from 1 to 254 end the
                        // measurement.
                        if(gaoya != 0 && diya != 0 && xinlv != 0 && ( gaoya != 255 && diya != 255 && xinlv != 255)){
                            writeDataToCharacteristic(mIDeviceCallback, stop_cmd);
                            list.clear();
                            try {
                                jsonObject.put("deviceType", 3);
                                jsonObject.put("gaoya", gaoya);
                                jsonObject.put("diya", diya);
                                jsonObject.put("xinlv", xinlv);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Leaves the for loop after the first valid frame; the switch break
                            // follows.
                            break;
                        }

                    }
                }



                break;
            default:
                break;
        }
        return jsonObject.toString();
    }

    private static byte getbyte(String hexStr) {
        return (byte) Integer.parseInt(hexStr, 16);
    }

    private static int getInt(String hexStr) {
        return Integer.parseInt(hexStr, 16);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {

    }

}
