/*
 * Drives a thermometer advertised as "LEYU" over a single GATT service and characteristic, and
 * feeds its raw notification bytes to a LeYuClass decoder. Data flows from parse, which accepts
 * only code 4 hex text, into AddMeterBuffer. The decoder hands back LeYuRealData or LeYuDataLog
 * objects, and both become the same temperature JSON sent to the stored IDeviceCallback. Each GATT
 * entry point overwrites that stored callback first, so results always go to whichever caller
 * acted last. Closing the connection discards the decoder, and service discovery creates a fresh
 * one.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.norribex.leyulib.LeYuClass;
import com.norribex.leyulib.LeYuDataCallback;
import com.norribex.leyulib.LeYuDataLog;
import com.norribex.leyulib.LeYuRealData;

import org.json.JSONException;
import org.json.JSONObject;

public class LeYuThermometerInfo2 extends DeviceInfo {

    /**
     * These lowercase UUIDs name the service and characteristic used by every read, write and
     * notification request below.
     */
    private static final String MI_SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * Shared between the GATT entry points, which overwrite it, and the decoder callback, which
     * reads it; while it is null, readings are discarded.
     */
    private IDeviceCallback mIDeviceCallback;

    /**
     * These defaults are pushed to the base class in the constructor; the MAC stays empty until a
     * caller sets one on the base.
     */
    private String deviceName = "LEYU";
    private String deviceMac = "";

    private LeYuClass leyuclass;

    public LeYuThermometerInfo2(Context context) {
        this(context, null);
    }

    public LeYuThermometerInfo2(Context context, MMBluetooth mBleClient) {
        super(context, mBleClient);

        // The decoder is created here, and parse needs it to forward data.
        initLeyu();

        setDeviceName(this.deviceName);
        setDeviceMac(this.deviceMac);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Nulling the decoder makes later parse calls drop their input until services are
        // discovered again, which recreates the decoder.
        this.leyuclass = null;

    }

    private void initLeyu() {
        // A decoder is created only when none exists, so repeated discovery keeps the current
        // decoder and its partial buffer.
        if (leyuclass == null) {
            leyuclass = new LeYuClass();
            leyuclass.setMultimeterDataCallback(new LeYuDataCallback() {

                @Override
                public void onData(Object obj) {
                    if (obj != null) {
                    JSONObject jsonObject = new JSONObject();
                    // The comparison uses the exact runtime class, so any other object, including
                    // a subclass instance, produces no output. Temp 25.0 is sent as
                    // {"deviceType":5,"temperature":"25.0"}.
                    if(obj.getClass().equals(LeYuRealData.class)){
                        LeYuRealData data = (LeYuRealData) obj;
                        BleLog.e(TAG, "test====== 实时温度:" + data.Temp + "°C");
                        try {
                            jsonObject.put("deviceType", 5);
                            jsonObject.put("temperature",""+ data.Temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSON goes to the receiver of the most recent GATT call; before any
                        // such call nothing is reported.
                        if(mIDeviceCallback!=null) mIDeviceCallback.onParseCallback(0,jsonObject.toString(),true);
                    }else if(obj.getClass().equals(LeYuDataLog.class)){
                        LeYuDataLog datalog = (LeYuDataLog) obj;
                        BleLog.e(TAG, "DataLog温度:" + datalog.Temp + "°C");
                        try {
                            jsonObject.put("deviceType", 5);
                            jsonObject.put("temperature",""+ datalog.Temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(mIDeviceCallback!=null) mIDeviceCallback.onParseCallback(0,jsonObject.toString(),true);
                    }
                }
                }
            });
        }
    }

    /**
     * The descriptor read, write and notify operations have empty bodies, so descriptor access is
     * ignored for this device.
     */
    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // The callback is saved and the decoder ensured before notifications are turned on, so the
        // first notification can be decoded and delivered.
        this.mIDeviceCallback = callback;

        initLeyu();
        // This calls this class's override, which fixes the UUIDs and stores the callback again.
        enableNotificationOfCharacteristic(callback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback,
                                             byte[] data) {
        this.mIDeviceCallback = callback;

        super.writeDataToCharacteristic(callback, MI_SERVICE_ID,
                MI_SERVICE_CHAR_ID, data);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;

        super.readDataFromCharacteristic(callback, MI_SERVICE_ID,
                MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;

        super.enableNotificationOfCharacteristic(this.mIDeviceCallback,
                MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public String parse(int code, String data) {
        JSONObject jsonObject = new JSONObject();


        // Only code 4 carries notification bytes; other codes fall through and the method returns
        // the empty object.
        switch (code) {
            case 4:
                // The hex text is converted before the decoder null check, so a malformed token
                // throws even when no decoder exists.
                byte[] da = StringToByteArray(data);
                if (leyuclass != null) {
                    leyuclass.AddMeterBuffer(da);
                }
                break;
        }

        // The result is always "{}"; decoded temperatures reach the caller only through
        // onParseCallback.
        return jsonObject.toString();
    }

    // Converts space-separated hex tokens into bytes
    public byte[] StringToByteArray(String str) {
        // The input is split on single spaces, e.g. "01 FF" gives {1, -1}. A token above FF keeps
        // only its low 8 bits after the cast: "1FF" parses to 511 and becomes -1.
        String vals[] = str.split(" ");
        byte[] buffer = new byte[vals.length];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(vals[i], 16);
        }
        return buffer;
    }

}
