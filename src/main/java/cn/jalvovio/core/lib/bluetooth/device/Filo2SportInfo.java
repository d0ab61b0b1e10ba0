/*
 * Talks to a BLE device over one fixed service: on discovery it writes the phone's clock to one
 * characteristic at once, and reads another two seconds later. parse turns each reply into JSON.
 * isGetSport links connectDevice and parse as a small state machine. At 0, the next 18-token reply
 * is read as activity totals; at 1 it is read as sleep; at 2 nothing more is parsed. connectDevice
 * puts it back to 0. After the activity reply, parse starts a thread that waits two seconds and
 * reads again, so the sleep reply can follow. The other public methods build fixed 20-byte command
 * frames or the 7-byte time frame.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Filo2SportInfo extends DeviceInfo {


    private static final String HEKE_SERVICE_ID = "00001814-0000-1000-8000-00805f9b34fb";
    private static final String HEKE_SYN_CHAR_ID = "00002A53-0000-1000-8000-00805f9b34fb";
    private static final String HEKE_SYN_WRITE_ID = "00001532-0000-1000-8000-00805f9b34fb";
    private static final String HEKE_TIME_WRITE_ID = "00001524-0000-1000-8000-00805f9b34fb";

    /**
     * Built on the first discovery and reused after that, so its read always uses the callback
     * captured by that first call. delectConnectLinstance removes it from the handler if it is
     * still pending.
     */
    Runnable setDateRunnable;
    private String deviceName = "FILO";

    /**
     * Reply state for parse: 0 expects activity, 1 expects sleep, 2 means both are done. Only
     * connectDevice sets it back to 0.
     */
    private int isGetSport = 0;

    public Filo2SportInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
    }

    public Filo2SportInfo(Context context) {
        this(context, null);
        setDeviceName(deviceName);
    }

    @Override
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {

        if (setDateRunnable == null) {

            // This is a Thread object, but it is only posted to mUIHandler and never started, so
            // run executes on the handler's thread.
            setDateRunnable = new Thread() {

                @Override
                public void run() {
                    super.run();
                    readDataFromCharacteristic(mIDeviceCallback);
                }
            };

        }

        // The read waits 2000 ms on the handler, while the time write on the next line is issued
        // straight away, so the write goes out first.
        mUIHandler.postDelayed(setDateRunnable, 2000);
        //写系统日期
        writeDataToCharacteristic(mIDeviceCallback, HEKE_SERVICE_ID, HEKE_TIME_WRITE_ID,synchronizedTime());

    }

    /**
     * 连接前重置数据读取状态
     */
    @Override
    public void connectDevice(MMBleGattCallback mmBleGattCallback, IScanCallback mIScanCallback, Activity activity,
                              View view) {


        // Reset before connecting, so the first 18-token reply of the new link is parsed as
        // activity data, not sleep.
        isGetSport = 0;
        super.connectDevice(mmBleGattCallback, mIScanCallback, activity, view);
    }

    /**
     * 从特征获取数据
     */
    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {

        // All reads use the sync characteristic of the one service.
        super.readDataFromCharacteristic(iDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_CHAR_ID);
    }

    /**
     * Left empty, so nothing is subscribed here; data is fetched by the explicit reads in
     * onServicesDiscovered and parse.
     */
    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {


    }

    /**
     * 从描述获取数据
     */
    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
    }

    /**
     * 向描述写入数据
     */
    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] data) {

    }

    /**
     * 向特征中写入数据
     */
    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] data) {

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
    }

    /**
     * 解析数据
     *
     * @param uuidType UUID类型
     * @param rsp      字符串数据
     * @return 解析后的JSON字符串，无法解析时为null
     */
    @Override
    public String parse(int uuidType, String rsp) {

        BleLog.e(TAG, "数据返回 " + rsp + " UUID_TYPE  " + uuidType);

        BleLog.e(TAG, "isGetSport " + isGetSport);

        JSONObject obj = new JSONObject();

        BleLog.e(TAG, "数据返回 " + rsp);


        // rsp is expected as hex byte tokens separated by single spaces. A token that is not hex
        // makes parseInt throw NumberFormatException, and only JSONException is caught below.
        String[] sourceStrArray = rsp.split(" ");
        //解析运动数据
        if (sourceStrArray.length == 18 && isGetSport == 0) {

            // Each value is two tokens, high byte first after swapping, so the field is
            // little-endian. Example: tokens 2 and 3 being "10" and "27" give "2710" hex = 10000
            // steps.
            try {
                //步数
                String steps = "" + Integer.parseInt(sourceStrArray[3] + sourceStrArray[2], 16);
                //里程
                String miles = "" + Integer.parseInt(sourceStrArray[5] + sourceStrArray[4], 16);
                //卡路里
                String calorie = "" + Integer.parseInt(sourceStrArray[7] + sourceStrArray[6], 16);

                obj.put("deviceType", 1);
                obj.put("step", steps + "");
                obj.put("calorie", calorie + "");
                obj.put("dist", miles + "");

                BleLog.e(TAG, "" + obj.toString());
                // The next reply will be treated as sleep data. A reply that is not 18 tokens long
                // leaves the state unchanged.
                isGetSport = 1;

                // Waits 2 s on a new thread, then reads again to fetch the sleep record.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Uses the inherited mIDeviceCallback field, not the callback given to
                        // onServicesDiscovered.
                        readDataFromCharacteristic(mIDeviceCallback);
                    }
                }).start();

                return obj.toString();
            } catch (JSONException e) {
                // On a JSON failure control falls through to the final return null.
                e.printStackTrace();
            }
        } else if (sourceStrArray.length == 18 && isGetSport == 1) {

            BleLog.e(TAG, "返回睡眠数据");
            try {
                // Sleep counts are little-endian pairs in tokens 10–11 and 12–13; the round trip
                // through a decimal string only converts them to int.
                String gentleNum = "" + Integer.parseInt(sourceStrArray[11] + sourceStrArray[10], 16);

                String morbidezzaNum = "" + Integer.parseInt(sourceStrArray[13] + sourceStrArray[12], 16);


                // Each count is scaled by 60. Example: 0x5A = 90 gives 5400.
                int gentle = Integer.parseInt(gentleNum) * 60;

                int morbidezza = Integer.parseInt(morbidezzaNum) * 60;

                obj.put("deviceType", 2);
                obj.put("deepSleep", gentle);
                obj.put("lightSleep", morbidezza);

                obj.put("effectDuration", gentle + morbidezza);
                obj.put("duration", gentle + morbidezza);
                obj.put("takeOff", 0);
                // The reported window is fixed: it ends today at 09:00:00 and starts yesterday at
                // 21:00:00, whatever the device sent.
                java.util.Calendar calendar = java.util.Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, 9);

                calendar.set(Calendar.MINUTE, 0);

                calendar.set(Calendar.SECOND, 0);
                long endTime = calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY, 21);

                // HOUR_OF_DAY is already 21 here, so stepping back one day gives 21:00 on the
                // previous date; Calendar rolls across month ends.
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                obj.put("start_at", calendar.getTimeInMillis());
                obj.put("end_at", endTime);

                BleLog.e(TAG, "" + obj.toString());

                //睡眠数据读取完成
                isGetSport = 2;

                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Replies that are not 18 tokens long, and every reply once the state is 2, yield
            // null.
            return null;
        }
        return null;


    }

    @Override
    public void delectConnectLinstance() {
        super.delectConnectLinstance();

        // Stops the delayed read if the link is torn down within the 2 s window.
        if (setDateRunnable != null)
            mUIHandler.removeCallbacks(setDateRunnable);
    }

    /**
     * 读取运动数据指令
     *
     * @return
     */
    public byte[] readDayData() {
        Time t = new Time();
        t.setToNow();
        t.hour = t.hour;
        // 20-byte frame: bytes 0–1 are the command header, bytes 2–18 stay zero, and byte 19 is a
        // checksum.
        byte[] temperature = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};
        temperature[0] = (byte) 0xAA;
        temperature[1] = (byte) 0xB1;
        byte add = 0;
        // Sums bytes 0–18 with byte wrap-around. Here that is 0xAA + 0xB1 = 0x15B, which wraps to
        // 0x5B.
        for (int i = 0; i < temperature.length - 1; i++) {

            add = (byte) (add + temperature[i]);
        }

        // parseInt("256", 16) is 598, larger than any byte's magnitude, so the remainder leaves
        // the wrapped sum unchanged; byte 19 is the low 8 bits of the sum.
        temperature[19] = (byte) (add % Integer.parseInt("256", 16));

        BleLog.e(TAG, " add  " + add);
        BleLog.e(TAG, " values[19]  " + (add % 256));

        BleLog.e(TAG, "readDayData " + Arrays.toString(temperature));

        return



                temperature;
    }


    //睡眠数据
    int[] sleepValue;
    int[] sleepValueMark;

    /**
     * Sends one sleep request per hour slot, pausing 3 s after each write, so the calling thread
     * is blocked for 3 s per slot.
     */
    public void readSleepdDatas(IDeviceCallback iDeviceCallback) {
        Time t = new Time();
        t.setToNow();
        // Example: at 10:xx the hour becomes 11, startHour is 4 and the end is 13, so slots 4
        // through 12 are requested, nine writes in all.
        t.hour = t.hour + 1;

        int startHour;
        if (t.hour < 7) {
            startHour = 0;
        } else {
            startHour = t.hour - 7;
        }
        t.hour = t.hour + 2;
        // Both arrays are sized by the end hour, so they can be indexed by hour number from
        // startHour up.
        sleepValue = new int[t.hour];
        sleepValueMark = new int[t.hour];
        for (int i = startHour; i < t.hour; i++) {
            sleepValueMark[i] = 1;
        }

        BleLog.e(TAG, "读取用户数据 " + startHour + " startHour " + t.hour);

        for (int i = startHour; i < t.hour; i++) {

            BleLog.e(TAG, "读取用户数据 " + startHour + " startHour " + t.hour + " i " + i);


            sleepValueMark[i] = 1;
            writeDataToCharacteristic(iDeviceCallback, HEKE_SERVICE_ID, HEKE_SYN_CHAR_ID, readSleepData(i));

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public byte[] readSleepData(int time) {


        // Same layout as readDayData, with a different header and the slot number in byte 2, so
        // the checksum also covers the slot.
        byte[] temperature = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};
        temperature[0] = (byte) 0xAA;
        temperature[1] = (byte) 0xA1;
        // The slot is cast to a byte, so only its low 8 bits are sent.
        temperature[2] = (byte) time;
        byte add = 0;
        for (int i = 0; i < temperature.length - 1; i++) {

            add = (byte) (add + temperature[i]);
        }

        temperature[19] = (byte) (add % Integer.parseInt("256", 16));
        BleLog.e(TAG, "读取睡眠数据 " + Arrays.toString(temperature));
        return temperature;
    }


    public byte[] saveUserData() {


        byte[] temperature = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};
        // Only bytes 0–2 are set; no checksum is written, so byte 19 stays 0.
        temperature[0] = (byte) 1;
        temperature[1] = (byte) 1;
        temperature[2] = (byte) 1;

        BleLog.e(TAG, "readDayData " + Arrays.toString(temperature));
        return temperature;
    }

    /**
     * 同步时间
     *
     * @return 年(低位在前)、月、日、时、分、秒
     */
    public byte[] synchronizedTime() {
        // Layout: year low byte, year high byte, month, day, hour, minute, second, from the
        // device's default time zone.
        byte[] array = new byte[7];

        Calendar c = Calendar.getInstance(); //当时的日期和时间


        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);//一个月的第几天
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Example: a year value of 0x07D0 gives D0 at index 0 and 07 at index 1.
        Byte firstByte = (byte) ((year & 0x0000FF00) >> 8);
        Byte lastByte = (byte) (year & 0x000000FF);
        array[0] = (byte) (lastByte);
        array[1] = firstByte;

        // Calendar months run from 0, so one is added to send 1–12.
        array[2] = (byte) (month + 1);
        array[3] = (byte) day;
        array[4] = (byte) hour;
        array[5] = (byte) minute;
        array[6] = (byte) second;

        return array;

    }

}
