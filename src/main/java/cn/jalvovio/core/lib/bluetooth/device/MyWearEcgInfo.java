/*
 * Streams ECG data from a BLE device into a native SDK, draws the waveform it returns and, once a
 * set number of chunks has been drawn, reports a JSON summary that includes a rendered image of
 * the waveform. When services are discovered, notifications start and two worker threads begin
 * posting to handlers. One posts every 500 ms so the SDK's waveform samples and heart rate can be
 * pulled. The other posts every 50 ms so the SDK's outgoing commands can be written to the device.
 * Incoming packets reach the SDK through parse while isStop is 0, and samples buffer in lastList
 * until setData draws them in 99-sample chunks. When the chunk budget is used up, saveData stops
 * both threads and mHandler sends the summary two seconds later.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.utils.BitmapUtil;
import cn.jalvovio.core.lib.bluetooth.view.ECGMainView;
import cn.jalvovio.core.lib.bluetooth.view.ECGView;

import com.mindray.ecgpatch.Calculation;
import com.mindray.ecgpatch.DeviceOperation;
import com.mindray.ecgpatch.Results;
import com.mindray.ecgpatch.acc.AccDataAnalyze;
import com.mindray.ecgpatch.acc.pedo_msg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWearEcgInfo extends DeviceInfo {
    static {
        // Both native libraries load once, when the class is initialized, before any constructor
        // creates the SDK objects below.
        System.loadLibrary("EcgPatchSDK");
        System.loadLibrary("EcgPatchAccSDK");
    }

    /**
     * deviceInterface takes in device bytes and hands out commands, calcInterface runs the
     * processing steps, and resultInterface yields samples and heart rate; accInterface is only
     * initialized and reset in onServicesDiscovered.
     */
    DeviceOperation deviceInterface;
    Calculation calcInterface;
    Results resultInterface;
    AccDataAnalyze accInterface;
    pedo_msg accResult;

    /**
     * Notifications arrive on the fff3 characteristic and commands go out on fff1, both under the
     * fff0 service.
     */
    private static final String MI_SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_NOTIFICATION_ID = "0000fff3-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_WRITE_ID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private String deviceName = "MrECGKV";
    /**
     * Sent as avg_hr; 0 means no reading yet, so the first valid reading is taken as it is.
     */
    private int avg_heart = 0;
    private long beganTime = 0;
    private long endTime = 0;
    private ECGMainView ecgMainView;
    private ECGView ecgView;

    /**
     * Handles message 0, which saveData posts two seconds after recording stops. It renders
     * ecgMainView to an image string and, only if that string is non-empty, sends the summary
     * through onParseCallback. Because it uses the no-argument constructor, it runs on the looper
     * of the thread that builds this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String data = BitmapUtil.viewSaveToImage(mContext, ecgMainView);
                if (!TextUtils.isEmpty(data)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceType", 13);
                        object.put("age", getAge(personBean.getBirthday()));
                        // Sex 1 maps to gender 0, and any other value maps to 1.
                        object.put("gender", personBean.getSex() == 1 ? 0 : 1);
                        object.put("height", personBean.getHeight());
                        object.put("weight", personBean.getWeight());
                        object.put("begin_time", beganTime);
                        object.put("end_time", endTime);
                        object.put("avg_hr", avg_heart);
                        object.put("ecg_img", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, object.toString(), true);
                    }

                }
            }
        }
    };
    private Thread sdkThread;
    /**
     * 0 while recording, 1 once the chunk budget is reached, 2 after saveData; parse and sdkHandle
     * take data only at 0.
     */
    private int isStop;
    /**
     * setData replaces this list with a new one holding the undrawn tail, so the reference changes
     * while samples are still being added.
     */
    private volatile List<Float> lastList;


    public MyWearEcgInfo(Context context) {
        this(context, null);
    }

    /**
     * Builds the drawing view and the SDK objects only; opening the SDK and enabling notifications
     * wait for onServicesDiscovered.
     */
    public MyWearEcgInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        lastList = new ArrayList<>();

        this.ecgMainView = new ECGMainView(context);

        deviceInterface = new DeviceOperation();
        calcInterface = new Calculation();
        resultInterface = new Results();
        accInterface = new AccDataAnalyze();
        accResult = new pedo_msg();

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Only the first discovery stores the callback, opens the SDK and enables notifications;
        // later calls only restart the session below.
        if (this.mIDeviceCallback == null) {
            this.mIDeviceCallback = mIDeviceCallback;
            deviceInterface.OpenMRWearEcgPatch();
            accInterface.InitializeProgram();
            accInterface.ResetPedoResults();
            accInterface.ResetSleepResults();

            super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_NOTIFICATION_ID);
        }
        // Every call resets the session: feeding resumes, the chunk count and buffer clear, the
        // view empties, both worker threads start again and the start time is taken afresh.
        isStop = 0;
        dataCount = 0;
        lastList.clear();
        ecgMainView.removeAllViews();
        sdkThread = new Thread(new MindraySdkThread());
        sdkThreadRunning = true;
        sdkThread.start();
        commandThread = new Thread(new MindrayCommandThread());
        commandThreadRunning = true;
        commandThread.start();
        beganTime = System.currentTimeMillis();
    }

    @Override
    public void closeBluetoothGatt() {
        // Clearing the flags lets each worker loop end after its current sleep; dropping the
        // references does not stop the threads by itself.
        super.closeBluetoothGatt();
        sdkThreadRunning = false;
        sdkThread = null;
        commandThreadRunning = false;
        commandThread = null;
    }

    @Override
    public void initRuikangDevice(Activity dialogContext, View view) {
        super.initRuikangDevice(dialogContext, view);
        if (view != null) {
            // The view must be an ECGView or the cast throws ClassCastException; with no view,
            // only ecgMainView is drawn.
            ecgView = (ECGView) view;
        }
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        // commandHandle sends SDK commands through this method to the fff1 characteristic.
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_WRITE_ID, value);
    }

    /**
     * This device uses only the write path above, so descriptor writes, reads and the no-argument
     * notification hook do nothing.
     */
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
        // Only uuidType 4 feeds the SDK, and only while isStop is 0. Spaces are stripped first, so
        // "0A 1B" becomes two bytes, and the length passed is always 20. The method always returns
        // null, because results arrive later through mHandler.
        if (uuidType == 4) {
            if (isStop == 0) {
                byte[] buff2 = fromHexString(arrays.replaceAll(" ", ""));
                deviceInterface.SendDataIntoSDK(buff2, 20);
            }

        }
        return null;
    }

    /**
     * Reads each pair of characters as one hex byte, so "0A1B" gives {0x0A, 0x1B}. Null or blank
     * input gives an empty array, a trailing odd character is dropped, and a non-hex pair throws
     * NumberFormatException.
     */
    public byte[] fromHexString(String hexString) {
        if (hexString == null || "".equals(hexString.trim()))
            return new byte[0];
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            String subStr = hexString.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * Only sleeps and posts; all SDK work runs in sdkHandle on the handler's looper thread.
     */
    public class MindraySdkThread implements Runnable {

        @Override
        public void run() {
            while (sdkThreadRunning) {
                try {
                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = 1;
                    sdkHandle.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each tick runs the SDK's data and algorithm steps, then drains every waveform sample the SDK
     * has ready into lastList, drawing whenever 100 are buffered. After that it folds in a new
     * heart rate if the result flag is set.
     */
    Handler sdkHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            calcInterface.RunMRWearEcgPatchData();
            calcInterface.RunMRWearEcgPatchAlg();

            Short ecgWave = new Short((short) 0);
            Short recopeak = new Short((short) 0);

            // Pulls until GetMRWearEcgWave stops returning 1; once isStop leaves 0, samples are
            // still drained but dropped.
            while (resultInterface.GetMRWearEcgWave(ecgWave, recopeak) == 1) {
                if (isStop == 0) {
                    lastList.add(Float.parseFloat(ecgWave.toString()));
                    if (lastList.size() >= (10 * 10)) {
                        setData();
                    }
                }
            }


            if (resultInterface.GetResultUpdateFlag() != 0) {
                int mrHeart = resultInterface.GetMRWearEcgHR();
                // A reading of -100 is ignored. Any other reading is averaged with the running
                // value, so 70 and 80 give 75, and then 75 and 70 give 72 after integer division.
                if (mrHeart != -100) {
                    if (avg_heart == 0) {
                        avg_heart = mrHeart;
                    } else {
                        avg_heart = (avg_heart + mrHeart) / 2;
                    }
                }
            }
        }
    };
    private boolean sdkThreadRunning = false;


    /**
     * Each tick gives the SDK a zeroed 20-byte buffer and writes the whole buffer to the device
     * only when the returned count, cast to a byte, is positive.
     */
    Handler commandHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] buff1;
            buff1 = new byte[20];
            for (int i = 0; i < 20; i++) {
                buff1[i] = 0;
            }
            byte cmdCount = (byte) deviceInterface.GetCommandDataFromSDK(buff1, buff1.length);

            if (cmdCount > 0) {
                writeDataToCharacteristic(mIDeviceCallback, buff1);
            }
            super.handleMessage(msg);
        }
    };
    private Thread commandThread;
    private boolean commandThreadRunning = false;

    /**
     * Posts one message every 50 ms to commandHandle, which does the work on its looper thread.
     */
    public class MindrayCommandThread implements Runnable {

        @Override
        public void run() {
            while (commandThreadRunning) {
                try {
                    Thread.sleep(50);
                    Message msg = new Message();
                    msg.what = 1;
                    commandHandle.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts whole years from a yyyy-MM-dd birthday to today, minus one if this year's birthday
     * has not yet come. For example, born on day 15 of month 7 and checked on day 10 of month 7, a
     * year difference of 30 gives 29. If the text does not parse, cal keeps today's date and the
     * result is 0.
     */
    private int getAge(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = format.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        if (date1 != null) {
            cal.setTime(date1);
        }
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth; //初步，计算年龄
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;//当前日期在生日之前，年龄减一
                }
            } else {
                age--;   //当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    private int dataCount;


    /**
     * Draws 99-sample chunks while at least 100 samples are buffered and keeps the rest. With 250
     * samples, indices 0 to 98 are drawn, then the next 99, leaving 52 for later. Each chunk goes
     * to ecgMainView and, if present, to ecgView with max 2048 and size 100.
     */
    private void setData() {
        while (lastList.size() >= (10 * 10)) {
            // dataCount counts drawn chunks. It is reset by onServicesDiscovered, so the budget
            // applies to each session.
            if (dataCount >= time) {
                // The inherited time value caps the chunk count. Reaching it stops feeding and
                // schedules the summary, and the rest of the buffer stays undrawn.
                isStop = 1;
                saveData();
                break;
            }
            dataCount++;
            ecgMainView.setData(lastList.subList(0, (10 * 10) - 1), 2048, (10 * 10f));
            if (ecgView != null) {
                ecgView.setData(lastList.subList(0, (10 * 10) - 1));
                ecgView.setEcgDataMax(2048);
                ecgView.setEcgDataSize((10 * 10f));
            }
            // The tail from index 99 onward becomes the new buffer, so the next pass starts at the
            // first undrawn sample.
            lastList = new ArrayList<>(lastList.subList((10 * 10) - 1, lastList.size()));
        }
    }

    /**
     * Stops both worker loops and marks the session done. endTime is set to time seconds after
     * beganTime rather than to the clock, so time 30 gives 30000 ms later; mHandler builds the
     * summary after a two-second delay.
     */
    private void saveData() {
        sdkThreadRunning = false;
        sdkThread = null;
        commandThreadRunning = false;
        commandThread = null;
        isStop = 2;
        endTime = beganTime + (time * 1000);
        mHandler.sendEmptyMessageDelayed(0, 2000);


    }
}
