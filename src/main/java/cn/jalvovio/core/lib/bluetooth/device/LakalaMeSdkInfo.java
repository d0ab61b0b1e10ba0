/*
 * Drives a Lakala band through the vendor SDK adapter instead of raw GATT calls: it scans for
 * matching devices, connects by MAC, then reads sleep, heart-rate and sport records and reports
 * each as a JSON string to the stored IDeviceCallback. setDevice supplies the MAC that
 * connectDevice and getHeartRate pass to the adapter. A successful connect schedules getData on
 * the main handler, and getData runs on a worker thread. Results reach a listener only after one
 * of the IDeviceCallback methods (such as onServicesDiscovered) has stored it. closeBluetoothGatt
 * disconnects the adapter and cancels any data fetch that is still pending.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.lakala.platform.LDSportRecordLKLDecorator;
import com.lakala.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Overrides the GATT-style DeviceInfo methods so that callers can treat this SDK-backed band like
 * the other devices. The read, write and notify methods only record the callback, because all band
 * I/O goes through the adapter.
 */
public class LakalaMeSdkInfo extends DeviceInfo {

    private final String TAG = LakalaMeSdkInfo.class.getSimpleName();
    /**
     * Created in the constructor and recreated by the connect methods if it is null. getData and
     * getHeartRate return early when it is null.
     */
    private LDLKLBandControllerAdapter mLDLKLBandControllerAdapter;

    /**
     * Created on the first successful connect and then reused, so closeBluetoothGatt can remove
     * exactly the instance that was posted.
     */
    private Runnable getDataRunnable;
    /**
     * The callback from the latest connectDevice or getHeartRate call. The connection listeners
     * use their own final parameter, not this field.
     */
    private MMBleGattCallback callback;
    /** sdk回调 */
    private IScanCallback mIScanCallback;
    /** 回调数据解析 */
    private IDeviceCallback mIDeviceCallback;
    /** 设备名称 */
    private String deviceName = "LakalaB3";
    /** 设备MAC */
    private String deviceMac = "";
    /**
     * Bound to the main looper. It runs the scan timeout and the delayed data-fetch post,
     * whichever thread the caller is on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sleep totals in seconds, built from history records in getData and added to the current
     * day's totals in the sleep JSON. getData sets them back to 0 before reading the history
     * records.
     */
    private int sleepDeepY = 0;
    private int sleepLightY = 0;
    private int takeOffY = 0;
    /**
     * Epoch-millisecond strings made by dateToStamp. getData clears start_at at the start of each
     * run but never clears end_at, so end_at keeps the previous run's value if no record sets it.
     */
    private String start_at = "";
    private String end_at = "";
    private Context mContext;
    /**
     * Final and fetched once from the application context. scanBluetooth takes the adapter from it
     * on each scan.
     */
    private final BluetoothManager bluetoothManager;

    public LakalaMeSdkInfo(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public LakalaMeSdkInfo(final Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        // The application context is used so this object does not keep an Activity alive.
        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mLDLKLBandControllerAdapter = new LDLKLBandControllerAdapter(context.getApplicationContext());
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // disConnect runs on its own thread, so this method returns without waiting for the SDK to
        // finish.
        if(mLDLKLBandControllerAdapter != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mLDLKLBandControllerAdapter.disConnect();
                }
            }.start();
        }
        // Removes only a fetch that is still queued. A getData call already running on a worker
        // thread keeps going.
        if(getDataRunnable != null) {
            mainHandler.removeCallbacks(getDataRunnable);
        }
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // The name and MAC are also copied into local fields, because connectDevice reads
        // deviceMac from here.
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * @param deviceName deviceName for current deviceType
     */
    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final IScanCallback mIScanCallback, long tenSeconds) {
        this.mIScanCallback = mIScanCallback;
        // The device map is cleared first, so each scan reports only the devices seen during that
        // scan.
        mScanDeviceLists.clear();
        final BluetoothAdapter mBluetoothAdapter;
        final BluetoothAdapter.LeScanCallback mLeScanCallback;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // The SDK calls this once for each advertisement, so the same band can arrive many
                // times during one scan.
                Log.e(TAG, "onSearchOneDevice,name:" + device.getName() + " mac:" + device.getAddress());
                // Devices are kept only if their name contains "Laka". A device that advertises no
                // name is skipped.
                if (device.getName() != null && device.getName().contains("Laka")) {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();
                    HashMap<String, Object> itemMapData = new HashMap<>();
                    // The "device" entry stays null because connecting uses only the MAC string.
                    itemMapData.put("device", null);
                    itemMapData.put("name", deviceName);
                    itemMapData.put("mac", deviceMac);

                    // The key is "name:mac", so repeat advertisements from the same band keep the
                    // first entry and add nothing.
                    if(!mScanDeviceLists.containsKey(deviceName + ":" +deviceMac)) {
                        mScanDeviceLists.put(deviceName + ":" +deviceMac, itemMapData);
                    }
                }
            }
        };
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        // The delayed task stops the scan and returns the whole map, even if it is empty.
        // stopScanBluetooth does not cancel this task.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if(mIScanCallback != null) {
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        }, tenSeconds);
    }

    @Override
    public void stopScanBluetooth() {
        // Only logs. The scan ends when the delayed task posted in scanBluetooth runs.
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    @Override
    public void connectDevice(final MMBleGattCallback callback, IScanCallback iScanCallback, Activity activity, View contentView) {
        this.callback = callback;
        this.mIScanCallback = iScanCallback;
        try {
            if(mLDLKLBandControllerAdapter == null) {
                mLDLKLBandControllerAdapter = new LDLKLBandControllerAdapter(mContext.getApplicationContext());
            }
            HashMap<String, String> mConnectParams = new HashMap<String, String>();
            // The SDK reads the target device from the "btaddr" key. This is the MAC last set by
            // setDevice or setDeviceMac, and it is an empty string if neither was called.
            mConnectParams.put("btaddr", deviceMac);
            mLDLKLBandControllerAdapter.setConnectParams(mConnectParams);
            // The listener is called with a connected flag and an SDK code. Only codes 1 and 4
            // count as ready. Any other code with connected true does nothing, and connected false
            // reports a failure.
            mLDLKLBandControllerAdapter.connectBLEBlueTooth(new BluetoothConnectListener() {

                @Override
                public void isConnected(boolean connected, int code) {
                    if (connected) {
                        BleLog.e(TAG, "蓝牙连接成功,code:" + code);
                        if (code == 1 || code == 4) {
                            // Syncs the band clock with the phone before any records are read, so
                            // record dates match the local calendar used in getData.
                            mLDLKLBandControllerAdapter.setSysTime(Calendar.getInstance().getTime());
                            if (callback != null) {
                                // States 2 and 3 stand in for the GATT connect and
                                // service-discovery steps, so callers can follow their usual
                                // sequence.
                                callback.onConnectSuccess(null, 2);
                                callback.onServicesDiscovered(null, 3);
                                // A fixed profile is sent to the band: height 170, weight 60,
                                // female, birthday string "199001". It is sent only when a
                                // callback is present.
                                LDPersonalInfo mLDPersonalInfo = new LDPersonalInfo();
                                mLDPersonalInfo.setHeight(170);
                                mLDPersonalInfo.setBirthday("199001");
                                mLDPersonalInfo.setSex(LDPersonalInfo.SEX.SEX_FEMALE);
                                mLDPersonalInfo.setWeight(60);
                                mLDLKLBandControllerAdapter.setPersonalParams(mLDPersonalInfo);
                            }
                            if(getDataRunnable == null) {
                                getDataRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getData();
                                            }
                                        }).start();
                                    }
                                };
                            }
                            // getData is started on a worker thread 300 ms after connecting.
                            mainHandler.postDelayed(getDataRunnable, 300);
                        }
                    } else {
                        BleLog.e(TAG, "蓝牙连接失败,code:" + code);
                        if (callback != null) {
                            callback.onConnectFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Setup errors are only printed. The caller gets no failure callback for exceptions
            // thrown here.
            e.printStackTrace();
        }

    }

    @Override
    public void getHeartRate(final MMBleGattCallback callback, IScanCallback iScanCallback) {
        this.callback = callback;
        this.mIScanCallback = iScanCallback;
        try {
            if(mLDLKLBandControllerAdapter == null) {
                mLDLKLBandControllerAdapter = new LDLKLBandControllerAdapter(mContext.getApplicationContext());
            }
            HashMap<String, String> mConnectParams = new HashMap<String, String>();
            mConnectParams.put("btaddr", deviceMac);
            mLDLKLBandControllerAdapter.setConnectParams(mConnectParams);
            mLDLKLBandControllerAdapter.connectBLEBlueTooth(new BluetoothConnectListener() {

                @Override
                public void isConnected(boolean connected, int code) {
                    if (connected) {
                        BleLog.e(TAG, "蓝牙连接成功,code:" + code);
                        if (code == 1 || code == 4) {
                            if (callback != null) {
                                callback.onConnectSuccess(null, 2);
                                callback.onServicesDiscovered(null, 3);
                                LDPersonalInfo mLDPersonalInfo = new LDPersonalInfo();
                                mLDPersonalInfo.setHeight(170);
                                mLDPersonalInfo.setBirthday("199001");
                                mLDPersonalInfo.setSex(LDPersonalInfo.SEX.SEX_FEMALE);
                                mLDPersonalInfo.setWeight(60);
                                mLDLKLBandControllerAdapter.setPersonalParams(mLDPersonalInfo);
                            }
                            // getHeartRate() talks to the band synchronously, so it runs on a new
                            // thread to keep it off the SDK callback thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getHeartRate();
                                }
                            }).start();
                        }
                    } else {
                        BleLog.e(TAG, "蓝牙连接失败,code:" + code);
                        if (callback != null) {
                            callback.onConnectFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads month and day to two digits. For example, month 3 and day 15 give "-03-15", and month
     * 11 and day 5 give "-11-05". Any value of 9 or less gets a "0" prefix, so 0 becomes "00".
     */
    public String formatDateYMD(int year,int month,int day) {
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        if(month <= 9) {
            builder.append("-0" + month );
        } else {
            builder.append("-" + month );
        }
        if(day <= 9) {
            builder.append("-0" + day );
        } else {
            builder.append("-" + day );
        }
        return builder.toString();
    }

    /**
     * Reads the band in three independent sections: sleep (yesterday's history plus today's live
     * record), then the last heart-rate history entry, then today's sport record. Each finished
     * section posts one JSON object. An exception in the sleep or sport section skips the rest of
     * the run, but the heart-rate section has its own try.
     */
    public void getData() {
        LDSleepRecord srList_history;
        if(mLDLKLBandControllerAdapter == null) {
            return;
        }
        // Resets the history totals so that repeated fetches do not add the same night twice.
        sleepDeepY = 0;
        sleepLightY = 0;
        takeOffY = 0;
        start_at = "";
        try {
            // The tag list is packed as 2-byte big-endian values. An odd trailing byte is dropped
            // by the length / 2 division.
            byte[] sr_tagsArray = mLDLKLBandControllerAdapter.effectiveSleepTaglist();
            byte[] buffer = new byte[2];
            List<Integer> sr_tags = new ArrayList<Integer>();
            if (sr_tagsArray != null) {
                for (int i = 0; i < sr_tagsArray.length / 2; i++) {
                    System.arraycopy(sr_tagsArray, i * 2, buffer, 0, buffer.length);
                    sr_tags.add(bytes2Int(buffer));
                }
            }
            for (int i = 0; i < sr_tags.size(); i++) {
                srList_history = mLDLKLBandControllerAdapter.getHistorySleepRecord(sr_tags.get(i));
                if (srList_history != null && srList_history.getSleepRecordItems() != null) {
                    // only yesterday's record counts
                    Calendar mCalendar = Calendar.getInstance();
                    int year = mCalendar.get(Calendar.YEAR);
                    mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                    int month = mCalendar.get(Calendar.MONTH);
                    int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                    BleLog.e(TAG, "month1==========" + month);
                    // Calendar months are zero-based, so month is always 0 to 11 here and the
                    // value compared is month + 1, which matches the band's one-based month.
                    month = month == 12 ? 0 : month + 1;
                    if (srList_history.getMonth() == month && srList_history.getDayOfMonth() == day) {
                        List<LDSleepRecord.LDSleepRecordItem> listSleepRecordItem = srList_history.getSleepRecordItems();
                        for (int j = 0; j < listSleepRecordItem.size(); j++) {
                            byte mHourStart = listSleepRecordItem.get(j).getStartHour();
                                // Only history items that start at 20:00 or later are counted, so
                                // the evening part of last night is kept.
                                if (mHourStart >= 20) {
                                    byte mMinuteStart = listSleepRecordItem.get(j).getStartMinute();
                                    if (TextUtils.isEmpty(start_at)) {
                                        if(!(mMinuteStart == 0 && mHourStart == 0)) {
                                            // start_at is taken from the first counted item.
                                            // end_at is overwritten by every counted item, so it
                                            // ends up as the last item's end.
                                            start_at = dateToStamp(year + "-" + month + "-" + day + " " + mHourStart + ":" + mMinuteStart);
                                        }
                                    }
                                    byte mHourEnd = listSleepRecordItem.get(j).getEndHour();
                                    byte mMinEnd = listSleepRecordItem.get(j).getEndMinute();
                                    end_at = dateToStamp(year + "-" + month + "-" + day + " " + mHourEnd + ":" + mMinEnd);
                                    LDSleepRecord.LDSleepStatus status = listSleepRecordItem.get(j).getSleepStatus();
                                    switch (status) {
                                        case SLEEP_STATUS_LIGHT:
                                        case SLEEP_STATUS_START:
                                            // Duration is (end hour - start hour) * 3600 plus (end
                                            // minute - start minute) * 60. For example, 22:40 to
                                            // 23:15 gives 3600 + (-25 * 60) = 2100 s.
                                            sleepLightY += (mHourEnd - mHourStart) * 60 * 60;
                                            sleepLightY += (mMinEnd - mMinuteStart) * 60;
                                            break;
                                        case SLEEP_STATUS_DEEP:
                                            sleepDeepY += (mHourEnd - mHourStart) * 60 * 60;
                                            sleepDeepY += (mMinEnd - mMinuteStart) * 60;
                                            break;
                                        // END and TAKE_OFF items add nothing. Only statuses not
                                        // named in this switch go to takeOffY.
                                        case SLEEP_STATUS_END:
                                        case SLEEP_STATUS_TAKE_OFF:
                                            break;
                                        default:
                                            takeOffY += (mHourEnd - mHourStart) * 60 * 60;
                                            takeOffY += (mMinEnd - mMinuteStart) * 60;
                                            break;
                                    }

                                }

                        }

                    }
                }
            }
            /*获取当天实时睡眠数据*/
            LDSleepRecord srList_Current = mLDLKLBandControllerAdapter.getCurrentSleepRecord();
            // Today's live record has no start-hour filter, and every item counts. The history
            // totals are added in when the JSON is built.
            if (srList_Current != null && srList_Current.getSleepRecordItems() != null) {
                Calendar mCalendar = Calendar.getInstance();
                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                List<LDSleepRecord.LDSleepRecordItem> sleepRecordItems = srList_Current.getSleepRecordItems();
                // Converts the zero-based Calendar month to a one-based month, as in the history
                // section.
                month = month == 12 ? 0 : month + 1;
                int sleepDeep = 0;
                int sleepLight = 0;
                int sleepTakeOff = 0;
                for (int i = 0; i < sleepRecordItems.size(); i++) {

                    byte mHourStart = sleepRecordItems.get(i).getStartHour();
                    byte mMinuteStart = sleepRecordItems.get(i).getStartMinute();
                    byte mHourEnd = sleepRecordItems.get(i).getEndHour();
                    byte mMinEnd = sleepRecordItems.get(i).getEndMinute();
                    if (TextUtils.isEmpty(start_at)) {
                        // An item that starts at 00:00 does not set start_at. This keeps the
                        // evening start taken from the history record.
                        if(!(mMinuteStart == 0 && mHourStart == 0)) {
                            start_at = dateToStamp(year + "-" + month + "-" + day + " " + mHourStart + ":" + mMinuteStart);
                        }
                    }
                    // dateToStamp parses with "yyyy-MM-dd HH:mm", and single-digit fields such as
                    // "3" or "7" are accepted, so the string needs no padding.
                    String end = year + "-" + month + "-" + day + " " + mHourEnd + ":" + mMinEnd;
                    // an end at 00:00 or 24:00 does not move end_at
                    if(!((mHourEnd == 0 || mHourEnd == 24) && mMinEnd == 0)) {
                        end_at = dateToStamp(end);
                    }
                    LDSleepRecord.LDSleepStatus status = sleepRecordItems.get(i).getSleepStatus();
                    switch (status) {
                        case SLEEP_STATUS_LIGHT:
                        case SLEEP_STATUS_START:
                            sleepLight += (mHourEnd - mHourStart) * 60 * 60;
                            sleepLight += (mMinEnd - mMinuteStart) * 60;
                            break;
                        case SLEEP_STATUS_DEEP:
                            sleepDeep += (mHourEnd - mHourStart) * 60 * 60;
                            sleepDeep += (mMinEnd - mMinuteStart) * 60;
                            break;
                        case SLEEP_STATUS_END:
                        case SLEEP_STATUS_TAKE_OFF:
                            break;
                        // As in the history loop, only statuses not listed here count toward
                        // takeOff.
                        default:
                            sleepTakeOff += (mHourEnd - mHourStart) * 60 * 60;
                            sleepTakeOff += (mMinEnd - mMinuteStart) * 60;
                            break;
                    }
                }
                // deviceType 2 marks sleep data. All durations are in seconds. effectDuration is
                // deep plus light sleep, and duration also includes takeOff.
                JSONObject json = new JSONObject();
                json.put("deviceType", 2);
                json.put("deepSleep",sleepDeep + sleepDeepY);
                json.put("lightSleep",sleepLight + sleepLightY);
                json.put("effectDuration",(sleepDeep+sleepLight) + sleepDeepY + sleepLightY);
                json.put("duration",(sleepDeep+sleepLight+sleepTakeOff) + sleepDeepY + sleepLightY + takeOffY);
                json.put("takeOff",sleepTakeOff + takeOffY);
                json.put("start_at",start_at);
                json.put("end_at",end_at);
                if(mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, json.toString(), true);
                }
            }
            try {
                // Only the newest entry, the last one in the list, is reported. An empty or null
                // list throws, and the nested catch handles it so the sport section still runs.
                List<LDHeartRateRecord> srList_heartRate_history = mLDLKLBandControllerAdapter.getHearRateHistoryRecord();
                    int mHeartRate = srList_heartRate_history.get(srList_heartRate_history.size() - 1).getHeartRate();
                    BleLog.e(TAG, "测试心率返回  " + mHeartRate);
                    JSONObject json = new JSONObject();
                    // deviceType 8 marks heart rate. getHeartRate() uses the same JSON shape.
                    json.put("deviceType", 8);
                    json.put("HeartRate", mHeartRate);
                    if(mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, json.toString(), true);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*获取运动数据*/
            LDSportRecord crCurrent = mLDLKLBandControllerAdapter.getCurrentSportRecord();
            if (crCurrent != null && crCurrent.getSportRecordItems() != null) {
                // The decorator receives the band's step size so it can split the record into
                // hourly items.
                LDSportRecordLKLDecorator lkl = new LDSportRecordLKLDecorator(crCurrent, mLDLKLBandControllerAdapter.getStepSize());
                String time = formatDateYMD(crCurrent.getYear(),crCurrent.getMonth(),crCurrent.getDayOfMonth());
                int calories = 0;
                int walkStep = 0;
                int runStep = 0;
                int distance = 0;
                // Run and walk steps are summed over all hourly items. distance is overwritten on
                // each pass, so it keeps the last item's value.
                List<SportsRecord.SportsRecordHourItem> mList = lkl.getRecord();
                if (mList != null) {
                    for (int i = 0; i < mList.size(); i++) {
                        SportsRecord.SportsRecordHourItem sportsRecordHourItem = mList.get(i);
                        runStep += sportsRecordHourItem.getRunCount();
                        walkStep += sportsRecordHourItem.getWalkCount();
                        distance = sportsRecordHourItem.getDistance();
                        sportsRecordHourItem.getCalorie();
                    }
                }

                // Calories come from the SDK formula using the inherited personBean's profile and
                // the summed steps, not from the per-hour items.
                calories = getCalorie(personBean.getSex(), personBean.getHeight(), personBean.getWeight(), personBean.getAge(), runStep, walkStep);
                JSONObject json = new JSONObject();
                // deviceType 1 marks sport data. "step" is run plus walk steps, and "startMinutes"
                // holds the record's zero-padded date.
                json.put("deviceType", 1);
                json.put("step",runStep + walkStep);
                json.put("calorie",calories);
                json.put("dist",distance);
                json.put("startMinutes",time);
                if(mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, json.toString(), true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one live heart rate from the band and posts it as deviceType 8. This call blocks, so
     * callers run it off the main thread.
     */
    public void getHeartRate() {
        if(mLDLKLBandControllerAdapter == null) {
            return;
        }
        try {
            int mHeartRate = mLDLKLBandControllerAdapter.getHeartRate();
            BleLog.e(TAG, "测试心率返回  " + mHeartRate);
            JSONObject json = new JSONObject();
            json.put("deviceType", 8);
            json.put("HeartRate", mHeartRate);
            if(mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, json.toString(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the bytes big-endian. For example, {0x01, 0x02} gives 0x0102 = 258. The & 0xFF masking
     * stops negative bytes from sign-extending into the higher bits.
     */
    public int bytes2Int(byte[] bs) {
        int value = 0;
        for (int i = 0; i < bs.length; i++) {
            value |= (bs[i] & 0xFF) << (8 * (bs.length - 1 - i));
        }
        return value;
    }

    /**
     * Returns 0 when there is no adapter. Otherwise it uses the SDK's own formula for the given
     * profile and step counts.
     */
    public int getCalorie(int sex, int height, int weight, int age, int runStep, int walkStep) {
        if (mLDLKLBandControllerAdapter != null) {
            return mLDLKLBandControllerAdapter.getCalorie(sex, height, weight, age, runStep, walkStep);
        }
        return 0;
    }

    /**
     * 日期转时间戳
     */
    private String dateToStamp(String date){
        String res = "";
        // A new formatter is made on each call, so concurrent getData runs share no formatter
        // state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = simpleDateFormat.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(d != null) {
            long ts = d.getTime();
            res = String.valueOf(ts);
        }
        return res;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] bytes) {
        // The byte payload is not used, because the adapter performs all band I/O itself.
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] bytes) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public String parse(int type, String content) {
        return null;
    }


}
