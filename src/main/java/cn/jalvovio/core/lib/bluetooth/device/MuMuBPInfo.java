/*
 * Adapts a blood-pressure device to the shared DeviceInfo flow, sending commands to one
 * characteristic and reading from a second one in the same service. After service discovery it
 * writes READ_SYSTEM and READ_DIANCHI, reads the second characteristic, then writes START_TEST, in
 * that order. parse decodes a reading into a comma-separated string of three 16-bit values rather
 * than JSON.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONObject;

public class MuMuBPInfo extends DeviceInfo {
    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a50-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID2 = "00002a51-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "";

    private String deviceName = "MUMU-BLE";
    private String deviceMac = "";
    /**
     * Command bytes written by onServicesDiscovered; being public, other code can also send them
     * through writeDataToCharacteristic.
     */
    public static final byte[] READ_SYSTEM = {-6, 1, 5, -6};

    public static final byte[] READ_DIANCHI = {-6, 2, 4, -6};

    public static final byte[] START_TEST = {-6, 32, 0, 26, -6};

    public MuMuBPInfo(Context context) {
        this(context, null);
    }

    public MuMuBPInfo(Context context, MMBluetooth ble) {
        super(context, ble);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {

        writeDataToCharacteristic(callback, READ_SYSTEM);
        writeDataToCharacteristic(callback, READ_DIANCHI);
        readDataFromCharacteristic(callback);
        writeDataToCharacteristic(callback, START_TEST);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] value) {
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] value) {
        super.writeDataToDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, value);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        // Reads target MI_SERVICE_CHAR_ID2, while writes and notifications use MI_SERVICE_CHAR_ID.
        super.readDataFromCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID2);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        super.readDataFromDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        super.enableNotificationOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int characteristicUUID, String value) {
        JSONObject json = new JSONObject();
        // Only id 4 is decoded; any other id returns null, so callers must handle a null result.
        switch (characteristicUUID) {
            case 4:
                BleLog.e(TAG, " parse ------ data " + value);
                String[] temp2 = value.split(" ");
                // Each field combines two unsigned bytes, low byte first, into one 16-bit value.
                int gao = getInt(temp2[1]) + (getInt(temp2[2]) << 8);

                int di = getInt(temp2[3]) + (getInt(temp2[4]) << 8);

                int year = getInt(temp2[5]) + (getInt(temp2[6]) << 8);


                // The result has the form "gao,di,x", for example "120,80,72", with each value in
                // 0-65535.
                return gao + "," + di + "," + (getInt(temp2[14]) + (getInt(temp2[15]) << 8));
        }
        return null;
    }

    private static byte getbyte(String string) {
        return (byte) Integer.parseInt(string, 16);
    }

    /**
     * Parses a hex token as a non-negative int, so "FF" gives 255; a non-hex token throws
     * NumberFormatException.
     */
    private static int getInt(String string) {
        return Integer.parseInt(string, 16);
    }

}
