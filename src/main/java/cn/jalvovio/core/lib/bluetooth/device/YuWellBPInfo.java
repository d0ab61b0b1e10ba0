/*
 * Binds the generic DeviceInfo Bluetooth operations to one blood-pressure service, characteristic
 * and descriptor, and converts that characteristic's frames into JSON. After service discovery it
 * only requests indications, through the enableNotificationOfCharacteristic override. parse then
 * reads space-separated hex text for uuid type 6 and emits the gaoya, diya and xinlv fields.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class YuWellBPInfo extends DeviceInfo{
    // service
    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    public static final byte[] ENABLE_INDICATION_VALUE = new byte[]{0x02,0x00};

    private String deviceName = "Yuwell";

    public YuWellBPInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        BleLog.e(TAG, "deviceName ="+deviceName);
        this.setDeviceName(deviceName);
        // deviceMac is not declared in this class, so the value passed here comes from the
        // superclass field.
        this.setDeviceMac(deviceMac);
    }

    public YuWellBPInfo(Context context) {
        this(context, null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
      // Only the characteristic request is made; the descriptor enable override is not called
      // here. The request repeats on each call.
      enableNotificationOfCharacteristic(mIDeviceCallback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] yiAnalBpCmd) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, yiAnalBpCmd);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
        super.writeDataToDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, data);
    }


    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        // Despite the method name, this requests indications rather than notifications.
        super.enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int uuidTyep, String data){
        JSONObject resultObj = new JSONObject();
        switch (uuidTyep){
            case 6:
                BleLog.e(TAG," parse ------ data " + data);

                // The frame needs at least 16 tokens because index 15 is read. Shorter input
                // throws ArrayIndexOutOfBoundsException, and any non-hex token throws
                // NumberFormatException before any JSON is built.
                String[] dd = data.split(" ");

                // Each pair of tokens is added as two separate hex values. For example, dd[1]="78"
                // and dd[2]="00" give 120 + 0 = 120.
                int sys = getInt(dd[1]) + getInt(dd[2]);
                int dis = getInt(dd[3]) + getInt(dd[4]);
                int a1 = getInt(dd[5]);
                int a2 = getInt(dd[6]);
                int hb = getInt(dd[14]) + getInt(dd[15]);
                try {
                    // For uuid type 6 the result always carries deviceType 3, with no range check.
                    // Other types return "{}".
                    resultObj.put("deviceType", 3);
                    resultObj.put("gaoya",sys);
                    resultObj.put("diya", dis);
                    resultObj.put("xinlv", hb);


                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;
        }
        return resultObj.toString();

    }
    /**
     * Keeps only the low 8 bits of the parsed value, so "1FF" becomes 255 and then the byte -1.
     */
    private static byte getbyte(String str){
        int value =Integer.parseInt(str, 16);
        return (byte)(value&0xFF);
    }
    /**
     * Parses base 16 and unboxes the Integer. A leading minus sign is accepted, so "-A" gives -10.
     */
    private static int getInt(String str){
        return Integer.valueOf(str, 16);
    }

}
