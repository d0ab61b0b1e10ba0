/*
 * Drives one sync session with a band-style sleep and step tracker over BLE and turns its replies
 * into JSON for the callback. The GATT helpers pin the inherited read, write and notify calls to
 * this device's service and characteristics. Once services are discovered, a clock frame is
 * written, and each notify frame reaches parse, where its first byte picks a handler that both
 * reports data and writes the next request. The order runs from clock frame to step data, then two
 * batches of sleep records, then a heart-rate request. Flags and sleep totals held in fields carry
 * progress between frames and are reset at each new discovery.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Zeetion95SportInfo extends DeviceInfo {
    private String deviceName = "T95";
    private String deviceMac = "";


    private static final String ZEE_SERVICE_ID = "6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String ZEE_WRITE_CHAR_ID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String ZEE_NOTIFY_CHAR_ID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    /**
     * Standard Client Characteristic Configuration Descriptor UUID, used only when enabling
     * notifications through the descriptor.
     */
    private static final String ZEE_NOTIFY_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * One-shot guards: each request or report in parse is issued at most once per session, and
     * onServicesDiscovered clears them.
     */
    private boolean getHeart = false;
    private boolean alreadyHasHeart = false;
    private boolean alreadyGetSport = false;


    /**
     * Number of sleep records still expected, taken from the F0 count frames; count is compared
     * against it to detect the last record.
     */
    private int totalNumber = 0;
    private int count = 0;
    /**
     * Becomes true when the second F0 count frame arrives after the second sleep request was sent;
     * it splits records into the earlier batch (false) and the later batch (true).
     */
    private boolean isAlreadyAdd = false;
    private boolean isGetTodayData = false;
    private boolean isGetYesterDayData = false;
    /**
     * True between a sleep-start record and a sleep-end record, so that every record in between
     * adds its minutes to the totals.
     */
    private boolean needAdd = false;
    /**
     * Set by closeBluetoothGatt so that the delayed close and the heart-rate path do not close the
     * connection twice.
     */
    private boolean isStop = false;

    private int totalTime = 0;//record current schedule total time
    private int deepTime = 0;//record current schedule total deep time
    private int lightTime = 0;//record current schedule total light time
    private String startTime = "";//sleep start time
    private String endTime = "";//sleep end time

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object; message 1
     * is the 45-second timeout that closes the connection if no heart rate has arrived.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isStop)
                        closeBluetoothGatt();
                    break;
            }

        }
    };


    /**
     * Starts with deviceName "T95" and an empty MAC pushed into the base class.
     */
    public Zeetion95SportInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public Zeetion95SportInfo(Context context) {
        this(context, null);
    }

    /**
     * Starts a session: clears all per-session state, enables notifications, cancels any pending
     * timeout, then sends the clock frame that begins the exchange.
     */
    @Override
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        getHeart = false;
        alreadyHasHeart = false;
        isAlreadyAdd = false;
        isGetTodayData = false;
        isGetYesterDayData = false;
        alreadyGetSport = false;
        needAdd = false;
        isStop = false;
        count = 0;
        totalTime = 0;
        deepTime = 0;
        lightTime = 0;
        startTime = "";
        endTime = "";
        enableNotificationOfCharacteristic(mIDeviceCallback);

        mHandler.removeMessages(1);

        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12.
        int month = mCalendar.get(Calendar.MONTH) == 12 ? 0 : mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);


        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);

        // Keeps only the two-digit year, so the value fits the same digit-pair form as the other
        // fields.
        year = year % 2000;
        // Each field is written in decimal digits but later read as hex by StringToByteArray, so
        // the checksum must use the same hex reading: minute 30 counts as 0x30, which is 48, not
        // 30.
        int yearSixteen = Integer.parseInt("" + year, 16);
        int monthSixteen = Integer.parseInt("" + month, 16);
        int daySixteen = Integer.parseInt("" + day, 16);
        int hourSixteen = Integer.parseInt("" + hour, 16);
        int minuteSixteen = Integer.parseInt("" + minute, 16);
        int secondSixteen = Integer.parseInt("" + second, 16);

        // Sums the leading 01 byte, the six time bytes and eight zero bytes, then keeps the low 8
        // bits as the last byte.
        int countSum = 1 + yearSixteen + monthSixteen + daySixteen + hourSixteen + minuteSixteen + secondSixteen + 0 + 0 + 0 + 0 + 0 + 0 + 0 + 0;
        countSum = countSum & 0xFF;

        // Sixteen space-separated tokens; single-digit fields such as month 3 become "3", which
        // StringToByteArray still parses as 0x03.
        final String value = "01 " + year + " " + month + " " + day + " " + hour + " " + minute + " " + second + " 00 00 00 00 00 00 00 00 " + Integer.toHexString(countSum);

        BleLog.e(TAG, "value sleep------------- " + value);
        // Waits 3 seconds off the calling thread before writing, giving the notification setup
        // time to complete; the write happens even if the sleep is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value));
            }
        }).start();
    }

    /**
     * Marks the session stopped and drops the pending timeout before the base class closes GATT.
     */
    @Override
    public void closeBluetoothGatt() {
        isStop = true;
        mHandler.removeMessages(1);
        super.closeBluetoothGatt();
    }


    /**
     * Each override below fixes the service and characteristic UUIDs so callers only pass a
     * callback and, for writes, the payload.
     */
    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCBC, byte[] value) {
        super.writeDataToCharacteristic(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_WRITE_CHAR_ID, value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCBC, byte[] value) {
        super.writeDataToDescriptor(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID, ZEE_WRITE_CHAR_ID, value);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCBC) {
        super.readDataFromCharacteristic(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCBC) {
        super.readDataFromDescriptor(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID, ZEE_WRITE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCBC) {
        super.enableNotificationOfCharacteristic(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCBC) {
        super.enableNotificationOfDescriptor(mIDeviceCBC, ZEE_SERVICE_ID, ZEE_NOTIFY_CHAR_ID, ZEE_NOTIFY_CHAR_DES_ID);
    }

    @Override
    public String parse(int uuid_type, String hexString) {
        BleLog.e(TAG, "UUID_TYPE===" + uuid_type + "   data==" + hexString);
        JSONObject object = new JSONObject();
        switch (uuid_type) {
            case 4://接收步数 睡眠等数据
                // Frames are dispatched on their first byte: 48 step data, 44 sleep data, 69 heart
                // rate, 01 the reply to the clock frame.
                final String[] split = hexString.split(" ");
                if (split[0].equals("48")) {
                    // The first step frame also triggers the first sleep-data request, sent once
                    // per session.
                    if (!isGetYesterDayData) {
                        isGetYesterDayData = true;
                        String value = "44 01 0F 00 95 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(233);
                        BleLog.e(TAG, "value sleep------------- " + value);
                        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value));
                    }
                    // Step, dist and calorie are each three bytes, high byte first: tokens 00 12
                    // 34 give 0x1234, which is 4660.
                    int step = Integer.parseInt(split[1], 16) * 256 * 256+Integer.parseInt(split[2], 16) * 256+Integer.parseInt(split[3], 16);
                    int real_step = Integer.parseInt(split[10], 16) * 256 * 256+Integer.parseInt(split[11], 16) * 256+Integer.parseInt(split[12], 16);
                    // Integer division by 1000 drops the remainder, so 12345 becomes 12 and is
                    // formatted as "12.0".
                    int calorie = (Integer.parseInt(split[7], 16) * 256 * 256+Integer.parseInt(split[8], 16) * 256+Integer.parseInt(split[9], 16))/1000;
                    try {
                        object.put("deviceType", 1);
                        object.put("step", step);
                        object.put("calorie", new DecimalFormat("0.0").format(calorie));
                        object.put("dist", real_step);
                        mIDeviceCallback.onParseCallback(0, object.toString(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (split[0].equals("44")) {
                    // An F0 frame carries the record count for a batch in token 2.
                    if (split[1].equals("F0")) {
                        int countHex = Integer.parseInt(split[2], 16);
                        // The first count after the second request was sent is added to the
                        // earlier total, so count can run across both batches; any other count
                        // frame replaces the total.
                        if (isGetTodayData && !isAlreadyAdd) {
                            isAlreadyAdd = true;
                            totalNumber = totalNumber + countHex;
                        } else {
                            totalNumber = Integer.parseInt(split[2], 16);
                        }
                    } else {
                        // A record holds a minute count in token 8, a record type in token 7 and a
                        // slot index in token 4.
                        int time = Integer.parseInt(split[8], 16);
                        int type = Integer.parseInt(split[7], 16);
                        int index = Integer.parseInt(split[4], 16);
                        BleLog.e(TAG, "index  " + index);
                        // With 96 quarter-hour slots per day, earlier-batch records count only
                        // from slot 72 (18:00) on, and later-batch records only before slot 48
                        // (12:00).
                        if ((!isAlreadyAdd && index >= 72) || (isAlreadyAdd && index < 48)) {
                            if (type == 1)//sleep start record
                            {
                                needAdd = true;
                                // Only the first start record sets startTime; later ones leave it
                                // unchanged.
                                if (TextUtils.isEmpty(startTime)) {
                                    Calendar mCalendar = Calendar.getInstance();
                                    // Earlier-batch records are dated one calendar day back;
                                    // Calendar rolls the month or year over if the date drops
                                    // below 1.
                                    int sleepAllDay = mCalendar.get(Calendar.DATE);
                                    if (!isAlreadyAdd) {
                                        mCalendar.set(Calendar.DATE, sleepAllDay - 1);//移到前一天
                                    }
                                    int year = mCalendar.get(Calendar.YEAR);
                                    int month = mCalendar.get(Calendar.MONTH) + 1;
                                    int day = mCalendar.get(Calendar.DAY_OF_MONTH);

                                    //calculate the sleep start and end time according to index (From 0 to 95 a day)
                                    int fullMinute = (index + 1) * 15 - time;
                                    //calculate the sleep start hour
                                    int startHour = fullMinute / 60;
                                    //calculate the sleep start minutes
                                    int startMinute = fullMinute % 60;
                                    // Start minute is the end of the slot less the record's
                                    // minutes: index 88 and time 10 give 89 × 15 − 10 = 1325, so
                                    // 22:05.
                                    startTime = year + "-" + addZeroForNum(month + "", 2) + "-" + addZeroForNum(day + "", 2) + " " + addZeroForNum(startHour + "", 2) + ":" + addZeroForNum(startMinute + "", 2);
                                    startTime = dateToStamp(startTime);
                                    BleLog.e(TAG, "startTime  ===" + startTime);

                                }
                            } else if (type == 2)//sleep end record
                            {
                                // The end record adds its own minutes here, and needAdd is cleared
                                // first so the block below does not add them again.
                                needAdd = false;
                                totalTime += time;
                                // Token 9 chooses the bucket: above 50 goes to lightTime,
                                // otherwise to deepTime.
                                if (Integer.parseInt(split[9], 16) > 50)
                                    lightTime += time;
                                else
                                    deepTime += time;
                                Calendar mCalendar = Calendar.getInstance();
                                int sleepAllDay = mCalendar.get(Calendar.DATE);
                                if (!isAlreadyAdd) {
                                    mCalendar.set(Calendar.DATE, sleepAllDay - 1);//移到前一天
                                }
                                int year = mCalendar.get(Calendar.YEAR);
                                int month = mCalendar.get(Calendar.MONTH) + 1;
                                int day = mCalendar.get(Calendar.DAY_OF_MONTH);

                                //calculate the sleep end minute of the day
                                int fullMinute = index * 15 + time;
                                //calculate the sleep end hour
                                int endHour = fullMinute / 60;
                                //calculate the sleep end minutes
                                int endMinute = fullMinute % 60;
                                // End minute is the slot start plus the record's minutes: index 20
                                // and time 7 give 307, so 05:07. Each end record overwrites
                                // endTime, so the last one is kept.
                                endTime = year + "-" + addZeroForNum(month + "", 2) + "-" + addZeroForNum(day + "", 2) + " " + addZeroForNum(endHour + "", 2) + ":" + addZeroForNum(endMinute + "", 2);
                                endTime = dateToStamp(endTime);
                                BleLog.e(TAG, "endTime  ===" + endTime);

                            }
                            // Covers the start record itself and every record up to the next end
                            // record.
                            if (needAdd) {
                                totalTime += time;
                                if (Integer.parseInt(split[9], 16) > 50)
                                    lightTime += time;
                                else
                                    deepTime += time;
                            }

                        }

                        // Every non-count 44 frame is counted, including ones the slot filter
                        // skipped, so count can match totalNumber.
                        count++;
                        BleLog.e(TAG, "count  " + (count));


                        // The first record seen triggers the second sleep request, sent once per
                        // session.
                        if (!isGetTodayData) {
                            isGetTodayData = true;
                            BleLog.e(TAG, "isGetTodayData  " + (isGetTodayData));
                            String value = "44 00 0F 00 72 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(197);//post today record
                            writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value));
                        }
                        // Fires only when count matches totalNumber and the second batch count has
                        // been added.
                        if (count == totalNumber && isAlreadyAdd) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The 2-second pause runs off the notify path, and after
                                        // it the summary, heart request and timeout are issued
                                        // from this thread.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject object = new JSONObject();
                                    try {

                                        object.put("deviceType", 2);
                                        // Totals are kept in minutes and reported in seconds, so
                                        // 90 minutes is reported as 5400.
                                        object.put("deepSleep", deepTime * 60);
                                        object.put("lightSleep", lightTime * 60);
                                        object.put("effectDuration", (deepTime + lightTime) * 60);
                                        object.put("duration", totalTime * 60);
                                        object.put("takeOff", (totalTime - deepTime - lightTime) * 60);

                                        object.put("start_at", startTime);
                                        BleLog.e(TAG, "endTime------------- " + endTime);
                                        object.put("end_at", endTime);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (mIDeviceCallback != null)
                                        mIDeviceCallback.onParseCallback(0, object.toString(), true);


                                    if (!getHeart) {
                                        getHeart = true;
                                        // 0x69 + 0x01 + 0x01 is 0x6B; Integer.toHexString writes
                                        // it as "6b", which StringToByteArray reads back as that
                                        // byte.
                                        int countSum2 = 0x69 + 0x01 + 0x01;
                                        countSum2 = countSum2 & 0xFF;
                                        BleLog.e(TAG, "crc------------- " + countSum2);

                                        String value1 = "69 01 01 00 00 00 00 00 00 00 00 00 00 00 00 " + Integer.toHexString(countSum2);
                                        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value1));//post get heart
                                    }

                                    // If no usable heart rate arrives within 45 seconds, handler
                                    // message 1 closes the connection.
                                    if (!isStop)
                                        mHandler.sendEmptyMessageDelayed(1, 45000);
                                }
                            }).start();
                        }
                    }
                } else if (split[0].equals("69")) {
                    try {
                        // Only a frame with tokens 01 and 00 after the 69 header carries a
                        // reading, in token 3.
                        if (split[1].equals("01") && split[2].equals("00")) {
                            BleLog.e(TAG, "测试心率返回  " + 0);
                            int heart = Integer.parseInt(split[3], 16);
                            // A zero reading is ignored and the timeout keeps running; the first
                            // nonzero reading is reported once and ends the session.
                            if (heart != 0 && !alreadyHasHeart) {
                                alreadyHasHeart = true;
                                object = new JSONObject();
                                object.put("deviceType", 8);
                                object.put("HeartRate", heart);
                                if (mIDeviceCallback != null)
                                    mIDeviceCallback.onParseCallback(0, object.toString(), true);
                                if (!isStop)
                                    closeBluetoothGatt();
                                mHandler.removeMessages(1);
                            }
                        }
                    } catch (Exception e) {
                        // Catches errors from short frames, such as a missing token, as well as
                        // JSON errors, so a bad heart frame is only logged.
                        e.printStackTrace();
                    }
                } else if (split[0].equals("01")) {
                    // The decimal 48 is appended as the text "48", which StringToByteArray parses
                    // as hex, making the last byte 0x48.
                    int crc = 48;
                    BleLog.e(TAG, "crc------------- " + crc);

                    String value2 = "48 00 00 00 00 00 00 00 00 00 00 00 00 00 00 " + crc;
                    // Receiving the clock frame's 01 reply causes the step-data request to be sent
                    // once.
                    if (!alreadyGetSport) {
                        alreadyGetSport = true;
                        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value2));//post get sport
                    }
                }

                break;
        }


        return null;
    }

    /**
     * Pads on the left with zeros up to strLength; longer strings come back unchanged, so "7" with
     * 2 gives "07" and "123" stays "123".
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }

        return str;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as text;
     * if parsing fails, it returns an empty string.
     */
    private String dateToStamp(String time) {
        String res = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            long ts = date.getTime();
            res = String.valueOf(ts);
        }
        return res;
    }

    /**
     * Splits on single spaces and reads each token as hex, so double spaces or empty tokens throw
     * NumberFormatException.
     */
    public byte[] StringToByteArray(final String hex) {
        String[] str = hex.split(" ");
        byte[] byteArray = new byte[str.length];
        for (int i = 0; i < str.length; i++) {
            // The cast keeps the low 8 bits, so "e9" becomes byte −23.
            byteArray[i] = (byte) Integer.parseInt(str[i], 16);
            BleLog.e(TAG, "StringToByteArray　" + i + "  " + byteArray[i]);
        }
        return byteArray;

    }
}
