/*
 * Reads a text report that a device named Cardio sends as hex-encoded notifications.
 * onServicesDiscovered resets the text buffer and enables notifications on one characteristic, and
 * each parse call appends the decoded characters of a notification to that buffer. Once the buffer
 * holds the report header, parse extracts the quoted lines, reads the CHOL, HDL CHOL, TRIG and
 * CALC LDL values with their range markers, and stores them in a JSON object that it returns from
 * then on.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CardioInfo extends DeviceInfo {

    private String deviceName = "Cardio";
    /**
     * Shared across calls and never cleared. parse returns "{}" until a report has been read, and
     * after that returns the same filled object, including in later sessions.
     */
    JSONObject jsonObject = new JSONObject();
    private static final String MI_SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "0000fff4-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID_1 = "00002901-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID_2 = "00002902-0000-1000-8000-00805f9b34fb";

    public CardioInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    public CardioInfo(Context context) {
        this(context, null);
    }


    /**
     * Accumulates decoded text across parse calls; result and isFrist are reset only in
     * onServicesDiscovered.
     */
    private String result = "";
    private boolean isFrist = false;

    /**
     * 发现服务回调
     *
     * @param iDeviceCallback
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
        result = "";
        isFrist = false;
        // Calls the base class's versions that take UUIDs; the no-argument overrides at the bottom
        // are empty, so these calls make up all of the notification setup.
        super.enableNotificationOfCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
        super.enableNotificationOfDescriptor(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID_1);
        super.enableNotificationOfDescriptor(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID_2);

    }


    @Override
    public String parse(int uuidType, String data) {

        Log.e(TAG, "parse ===== UUID_TYPE : " + uuidType);
        Log.e(TAG, "parse ===== data : " + data);

        switch (uuidType) {
            case 4:

                // A notification is a list of hex byte values separated by spaces, each turned
                // into one char, so "43 48" appends "CH". A token that is not valid hex, including
                // the one empty token from empty data, makes parseInt throw NumberFormatException.
                String[] hexs = data.split(" ");
                for (int i = 0; i < hexs.length; i++) {
                    String dataString = String.valueOf((char) Integer.parseInt(hexs[i], 16));
                    result += dataString;
                }

            // The report is read only once, on the first call whose buffered text contains the
            // header; text keeps accumulating after that but is not read again.
            if (!isFrist && result.contains("TC/HDL ")) {
                    isFrist = true;

                    // The non-greedy pattern matches each double-quoted span on its own; the
                    // quotes are then removed and a space appended.
                    String regex = "\"(.*?)\"";
                    Pattern r = Pattern.compile(regex);
                    Matcher m = r.matcher(result);
                    StringBuilder ts = new StringBuilder();

                    List<String> tss = new ArrayList<>();
                    while (m.find()) {
                        tss.add(m.group().trim().replace("\"", "") + " ");
                    }

                    // A value that the report lacks stays 0, with symbol 0.
                    float TC = 0f;
                    float HDL_C = 0f;
                    float LDL_C = 0f;
                    float TG = 0f;
                    int symbol = 0;
                    int symbol1 = 0;
                    int symbol2 = 0;

                    for (String tt : tss) {

                        Log.e(TAG, "tss :   " + tt);
                        System.out.println("tss        " + tt);

                        // Two spaces after the label mean a plain reading, and the number runs
                        // from the end of the label to "mmol": "CHOL    :  4.52mmol/L " gives
                        // substring(11, 15), which is 4.52. This requires the label to start the
                        // token and "mmol" to follow. A "<" or ">" instead sets a fixed bound and
                        // a symbol of -1 or 1.
                        if (tt.contains("CHOL    :  ")) {
                            TC = Float.parseFloat(tt.substring("CHOL    :  ".length(), tt.indexOf("mmol")));

                        } else if (tt.contains("CHOL    : <")) {
                            TC = 2.59f;
                            symbol = -1;
                        } else if (tt.contains("CHOL    : >")) {
                            TC = 10.36f;
                            symbol = 1;
                        }

                        // HDL CHOL and TRIG follow the same pattern, with their range markers in
                        // symbol1 and symbol2.
                        if (tt.contains("HDL CHOL:  ")) {
                            HDL_C = Float.parseFloat(tt.substring("HDL CHOL:  ".length(), tt.indexOf("mmol")));
                        } else if (tt.contains("HDL CHOL: <")) {
                            HDL_C = 0.39f;
                            symbol1 = -1;
                        } else if (tt.contains("HDL CHOL: >")) {
                            HDL_C = 2.59f;
                            symbol1 = 1;
                        }

                        if (tt.contains("TRIG    :  ")) {
                            TG = Float.parseFloat(tt.substring("TRIG    :  ".length(), tt.indexOf("mmol")));
                        } else if (tt.contains("TRIG    : <")) {
                            TG = 0.57f;
                            symbol2 = -1;
                        } else if (tt.contains("TRIG    : >")) {
                            TG = 5.65f;
                            symbol2 = 1;
                        }

                        // CALC LDL has no symbol, and "----" reads as 0.
                        if (tt.contains("CALC LDL:  ")) {
                            LDL_C = Float.parseFloat(tt.substring("CALC LDL:  ".length(), tt.indexOf("mmol")));
                        } else if (tt.contains("CALC LDL: ----")) {
                            LDL_C = 0f;
                        }

                    }


                    try {
                        jsonObject.put("deviceType", 14);
                        // The floats are widened to double, so 4.52f is stored as
                        // 4.519999980926514.
                        jsonObject.put("tc", (double) TC);
                        jsonObject.put("hdl_c", (double) HDL_C);
                        jsonObject.put("ldl_c", (double) LDL_C);
                        jsonObject.put("tg", (double) TG);
                        jsonObject.put("symbol", symbol);
                        jsonObject.put("symbol1", symbol1);
                        jsonObject.put("symbol2", symbol2);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            break;

        }


        // Calls with a uuidType other than 4, and calls made before the header arrives, return the
        // current JSON unchanged.
        return jsonObject.toString();
    }

    /**
     * This method and the empty overrides below do nothing; the device is read only through the
     * notifications enabled in onServicesDiscovered.
     */
    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] item) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] item) {
    }
}
