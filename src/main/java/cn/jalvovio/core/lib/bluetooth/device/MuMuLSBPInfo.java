/*
 * Adapts a second blood-pressure device to the shared DeviceInfo flow. After service discovery it
 * enables indications, not notifications, on the measurement characteristic, while reads go to a
 * separate characteristic in the same service. Descriptor reads and writes do nothing. parse turns
 * a measurement with id 6 into a JSON record of three single-byte values and returns null for any
 * other id.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MuMuLSBPInfo extends DeviceInfo {

    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_READ_ID = "00002a49-0000-1000-8000-00805f9b34fb";

    private String deviceName = "LS BPM";
    private String deviceMac = "";

    public MuMuLSBPInfo(Context context) {
        this(context, null);
    }

    public MuMuLSBPInfo(Context context, MMBluetooth ble) {
        super(context, ble);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // Only the indication is set up here; no command is written after discovery.
        enableNotificationOfCharacteristic(callback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] value) {
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] value) {
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        super.readDataFromCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_READ_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        // Though named for notifications, this override requests indications through
        // enableIndicateOfCharacteristic, so any caller of it gets indications on
        // MI_SERVICE_CHAR_ID.
        super.enableIndicateOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_READ_ID);
    }

    @Override
    public String parse(int characteristicUUID, String value) {
        BleLog.e(TAG, " parse ------ data   " + value);
        JSONObject json = new JSONObject();
        switch (characteristicUUID) {
            case 6: {
                // value needs at least 15 hex tokens since token 14 is read; tokens 2 and 4 are
                // not read, so each value comes from one byte.
                String[] temp2 = value.split(" ");
                // For token "8C", getbyte gives (byte) 140 = -116, which the mask below restores
                // to 140.
                byte gaoya = getbyte(temp2[1]);
                byte diya = getbyte(temp2[3]);
                byte xl = getbyte(temp2[14]);

                try {

                    json.put("deviceType", 3);
                    // Values are stored as signed bytes, so they are masked to read as unsigned
                    // 0-255.
                    json.put("gaoya", gaoya & 0xFF);
                    json.put("diya", diya & 0xFF);
                    json.put("xinlv", xl & 0xFF);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json.toString();
            }
        }
        return null;
    }

    /**
     * Casts the parsed hex token to byte, so values above 7F come out negative and need masking by
     * the caller.
     */
    private static byte getbyte(String string) {
        return (byte) Integer.parseInt(string, 16);
    }

}
