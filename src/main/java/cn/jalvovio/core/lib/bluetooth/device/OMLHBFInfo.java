/*
 * Collects a body composition reading over BLE from two packet shapes and reports it as JSON with
 * deviceType 7. After discovery it enables indication on the measurement characteristic and, two
 * seconds later, writes a fixed five-byte command to the record access characteristic. parse keeps
 * weight and BMI from a 19-token packet in fields, and a later 16-token packet builds the JSON
 * from them. That order is needed for weight, BMI and muscle mass to be non-zero.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.math.BigDecimal;

import org.json.JSONObject;

public class OMLHBFInfo extends DeviceInfo {
    private static final String MI_SERVICE_OMRON_OPTION_UUID = "5DF5E817-A945-4F81-89C0-3D4E9759C07C";
    private static final String MI_SERVICE_OMRON_MEASUREMENT_CHAR_ID = "8FF2DDFB-4A52-4CE5-85A4-D2F97917792A";
    private static final String MI_SERVICE_RECORD_ACCESS_CONTROL_POINT_CHAR_ID = "00002a52-0000-1000-8000-00805f9b34fb";

    private String deviceName = "BLEsmart";

    /**
     * Filled by a 19-token packet and read by the next 16-token packet; both start at 0 and carry
     * over between readings.
     */
    private double mWeight;
    private double mBMI;

    public OMLHBFInfo(Context context) {
        this(context, null);
    }

    public OMLHBFInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * Message 1, posted from onServicesDiscovered, triggers the command write on this handler's
     * looper.
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                writeCmd();
            }
        }

    };

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        BleLog.e(TAG, "发现服务回调");
        // Runs only while the inherited callback field is null, and the command goes out two
        // seconds after the indication request.
        if (this.mIDeviceCallback == null) {
            super.enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_OMRON_OPTION_UUID, MI_SERVICE_OMRON_MEASUREMENT_CHAR_ID);//获取data数据
            mUIHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    private void writeCmd() {
        // Uses the inherited callback field rather than a parameter.
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_OMRON_OPTION_UUID, MI_SERVICE_RECORD_ACCESS_CONTROL_POINT_CHAR_ID, omlCmd());
    }

    /**
     * The public write, read and notification hooks are empty; writeCmd is the only write this
     * class makes.
     */
    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    }

    @Override
    public String parse(int uuidType, String arrays) {
        if (uuidType == 6) {
            BleLog.e(TAG, " parse ------ UUID_TYPE : " + uuidType + " ,data : " + arrays);
            if (arrays == null) {
                return null;
            }
            try {
                String[] array = arrays.split(" ");
                // Values are little-endian pairs: tokens 5 and 6 as "2C" and "01" give 0x012C =
                // 300, which times 0.1 is a fat rate of 30.0.
                if (array.length == 16) {
                    JSONObject object = new JSONObject();
                    object.put("deviceType", 7);
                    object.put("bodyFat", 1);
                    object.put("operationType", "2");

                    object.put("weight", mWeight);
                    object.put("bmi", mBMI);
                    //体脂率
                    StringBuffer font = new StringBuffer();
                    font.append(array[6]).append(array[5]);
                    int intFat = Integer.parseInt(font.toString(), 16);
                    double floatFat = intFat * 0.1;
                    BigDecimal bdFat = new BigDecimal(floatFat).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double fatRate = bdFat.doubleValue();
                    object.put("inFat", fatRate);
                    BleLog.e(TAG, "体脂率 ：" + fatRate + "%");


                    //基础代谢
                    StringBuffer metabolism = new StringBuffer();
                    metabolism.append(array[8]).append(array[7]);
                    int intMetabolism = Integer.parseInt(metabolism.toString(), 16);

                    // Tokens 7 and 8 form the value, which is divided by 4.184 and rounded to a
                    // whole number, so 6276 gives 1500.
                    BigDecimal bdMetabolism = new BigDecimal(intMetabolism / 4.184f).setScale(0, BigDecimal.ROUND_HALF_UP);
                    double basicMetabolism = bdMetabolism.doubleValue();

                    object.put("bmr", basicMetabolism);
                    BleLog.e(TAG, "基础代谢 ：" + basicMetabolism);


                    //肌肉
                    StringBuffer muscle = new StringBuffer();
                    muscle.append(array[10]).append(array[9]);
                    int intMuscle = Integer.parseInt(muscle.toString(), 16);

                    double floatMuscle = intMuscle * 0.1;

                    BigDecimal bdMuscle = new BigDecimal(floatMuscle).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double muscleRate = bdMuscle.doubleValue();
                    // Muscle mass applies the rate to the stored weight, so 40.0 kg at 35.0 gives
                    // 14.0 kg.
                    double mussleMass = new BigDecimal(mWeight * muscleRate / 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                    object.put("muscle", mussleMass);
                    BleLog.e(TAG, "肌肉率 ：" + muscleRate + "%");
                    BleLog.e(TAG, "肌肉量 ：" + mussleMass + "kg");

                    object.put("water", 0);
                    object.put("bone", 0);


                    return object.toString();
                }
                // This packet only stores values and returns null. Tokens 5 and 6 as "40" and "1F"
                // give 0x1F40 = 8000, which times 0.005 is 40.0 kg.
                if (array.length == 19) {
                    // 体重
                    StringBuffer weightB = new StringBuffer();
                    weightB.append(array[6]).append(array[5]);
                    int intWeightCount = Integer.parseInt(weightB.toString(), 16);
                    double floatWeight = intWeightCount * 0.005;
                    BigDecimal bdWeight = new BigDecimal(floatWeight).setScale(1, BigDecimal.ROUND_HALF_UP);
                    mWeight = bdWeight.doubleValue();
                    BleLog.e(TAG, "体重 ：" + mWeight + "kg");
                    //BMI
                    StringBuffer bmi = new StringBuffer();
                    // Tokens 15 and 16 as "DC" and "00" give 220, which times 0.1 is a BMI of
                    // 22.0.
                    bmi.append(array[16]).append(array[15]);
                    int intBMI = Integer.parseInt(bmi.toString(), 16);
                    double floatBMI = intBMI * 0.1;
                    BigDecimal bdBMI = new BigDecimal(floatBMI).setScale(1, BigDecimal.ROUND_HALF_UP);
                    mBMI = bdBMI.doubleValue();
                    BleLog.e(TAG, "BMI ：" + mBMI);
                }

            } catch (Exception e) {
                // Any parse or index failure is logged, and the method then falls through to
                // return null.
                BleLog.e(TAG, "Exception ：" + e.getMessage());
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * writeCmd sends this fixed command to the record access characteristic.
     */
    private byte[] omlCmd() {
        byte[] cmpBytes = new byte[5];
        cmpBytes[0] = (byte) 0x04;
        cmpBytes[1] = (byte) 0x03;
        cmpBytes[2] = (byte) 0x01;
        cmpBytes[3] = (byte) 0x23;
        cmpBytes[4] = (byte) 0x00;
        return cmpBytes;
    }
}
