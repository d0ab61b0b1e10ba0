/*
 * Connects a sports watch through the BLEManager SDK, then reads its latest step and heart-rate
 * files and passes them to the app as JSON. Scanning and connecting share one timed search whose
 * results go into mScanDeviceLists, and a timeout on the main-thread handler decides between
 * reporting the scan list and reporting a connection failure. Once the global connect listener
 * sees a link, the clock is synced and a chain of callbacks runs: step summary list, step file,
 * step totals, heart-rate list, heart-rate file. Each step starts the next from inside its
 * callback, and the connection is closed when the chain ends or the step list is empty.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.BluetoothLERequest;
import com.zalvelio.sportwatch.ble.BluetoothLERequestExt;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMDataHolder;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepCountDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBleProgressListener;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.callback.OnDeviceConnectListener;
import com.zalvelio.sportwatch.ble.callback.OnSyncTimeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EzonGSdkInfo extends DeviceInfo {

    /**
     * Log tag for every BleLog call in this class.
     */
    private final String TAG = EzonGSdkInfo.class.getSimpleName();
    private String deviceName = "";
    private String deviceMac = "";

    /**
     * True when a scan was started by connectDevice, so the search listener connects to a matching
     * address instead of only listing it.
     */
    private boolean connectDevice = false;
    /**
     * Set once a matching device is found, so the scan timeout does not report a failure.
     */
    private boolean isConnecting = false;
    private boolean isEzonS = false;// s和c系列的手表
    /**
     * Runs the scan timeout on the main looper; callbacks posted here are cleared at the start of
     * each scan.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<FileStepSummaryHolder> stepData = new ArrayList<>();
    private List<FileBPMNameHolder> bpmData = new ArrayList<>();
    /**
     * Step total from the last parsed step file, written by parseStepData and read later by
     * getStepCountData.
     */
    private int totalStep = 0;
    /**
     * Makes the connect listener skip the first failure report after each connectDevice call.
     */
    private boolean firstNotice = true;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public EzonGSdkInfo(Context mContext, MMBluetooth mMMBluetooth) {
        // The name and MAC fields start empty and are pushed to the parent here so both copies
        // agree before setDevice is called.
        super(mContext, mMMBluetooth);
        this.mContext = mContext;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        // The cast needs getApplicationContext to return the Application, which Android always
        // does for a context.
        BLEManager.initApplication((Application) mContext.getApplicationContext());
        BLEManager.getInstance().debugMode(true);

    }

    public EzonGSdkInfo(Context mContext) {
        this(mContext, null);
    }

    @Override
    public void closeBluetoothGatt() {
        // Also unregisters the global connect listener, so connectDevice must register it again
        // before the next connection.
        super.closeBluetoothGatt();
        BLEManager.getInstance().disconnect();
        BLEManager.getInstance().removeGlobalListener(listener);
    }

    @Override
    public void setDevice(final String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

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

    private IScanCallback mIScanCallback;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(IScanCallback mIScanCallback, long scanPeriod) {
        connectDevice = false;
        this.mIScanCallback = mIScanCallback;
        // A new scan drops entries from earlier scans.
        mScanDeviceLists.clear();

        scanDevice(scanPeriod);
    }

    /**
     * Shared by scanBluetooth and connectDevice; the connectDevice flag set by the caller decides
     * how found devices are handled.
     */
    private void scanDevice(long scanPeriod) {
        isConnecting = false;
        BLEManager.getInstance().startSearch(searchLis);
        // Cancels any timeout still pending from an earlier scan, so only this scan's timer fires.
        mainHandler.removeCallbacksAndMessages(null);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEManager.getInstance().stopSearch();

                // Fails only when a connect was asked for and no device with the wanted address
                // turned up. In every other case, including a connect that did find the device,
                // the collected list goes to mIScanCallback.
                if (connectDevice && !isConnecting) {
                    if (callback != null) {
                        callback.onConnectFailure(null);
                    }
                } else {
                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }
        }, scanPeriod);

    }

    @Override
    public void stopScanBluetooth() {
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity activity, View parent) {
        // Both callbacks are kept for the scan timeout and the connect listener.
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;

        connectDevice = true;
        // Resetting this hides the first failure state the listener may report for this attempt.
        firstNotice = true;
        // Connecting first scans for up to 10000 ms; the search listener connects when it sees the
        // stored MAC.
        scanDevice(10000);
        // Registered after the scan starts; it receives the connect result for the connect call
        // made inside the search listener.
        BLEManager.getInstance().registerGlobalListener(listener);
    }

    /**
     * Starts the sync chain. isEzonS comes from the name of the last device seen in the search.
     */
    private void getDataList() {
        BluetoothLERequest.getStepSummaryList(isEzonS, new OnBleRequestCallback<List<FileStepSummaryHolder>>() {
            @Override
            public void onCallback(int code, List<FileStepSummaryHolder> result) {
                if(code == 0){
                    stepData.clear();
                    if(result != null)
                        stepData.addAll(result);

                    if(stepData.size() > 0){
                        // Only the last summary in the list is fetched.
                        getStepData(stepData.get(stepData.size() - 1));
                        return;
                    }
                }
                // Reached on a failed code or an empty list; the connection is closed and no data
                // is sent.
                closeBluetoothGatt();
            }
        });
    }

    private void getStepData(final FileStepSummaryHolder summaryHolder){
        BluetoothLERequest.getStepData(summaryHolder, isEzonS, new OnBleRequestCallback<FileStepDataHolder>() {
            @Override
            public void onCallback(int code, FileStepDataHolder fileStepDataHolder) {
                // On failure only a log line is written and no later step of the chain runs.
                if (code == 0) {
                    parseStepData(fileStepDataHolder);
                    // Totals are requested only after parseStepData has set totalStep, since the
                    // next callback reads it.
                    getStepCountData(summaryHolder);
                } else {
                    BleLog.i(TAG, "tipFail" + "=======");
                }
            }
        }, new OnBleProgressListener() {
            @Override
            public void onStart() {
                BleLog.i(TAG, "同步中..");
            }

            @Override
            public void onProgress(int progress) {
                BleLog.i(TAG, "计步数据同步进度." + progress + "%");
            }

            @Override
            public void onEnd(boolean isSuccess) {
                BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");
            }
        });
    }

    private void getStepCountData(FileStepSummaryHolder summaryHolder) {
        BluetoothLERequest.getStepCountData(summaryHolder, new OnBleRequestCallback<FileStepCountDataHolder>() {
            @Override
            public void onCallback(int code, FileStepCountDataHolder result) {
                if (code == 0){
                    // The device distance is only logged; the distance sent below is worked out
                    // from height and steps.
                    int distance = result.getDistance();
                    int caloriesInt = result.getKcal();
                    // Integer division by 10, so a raw value of 1234 gives 123.
                    int calorie = caloriesInt / 10;
                    BleLog.i(TAG, "distance  ====" + distance);
                    BleLog.i(TAG, "kcal   =====" + calorie);

                    // Half the person's height; a height of 170 gives 85.0. personBean must be set
                    // by the time this callback runs.
                    double stride = 7.0 * personBean.getHeight() / 14.0;
                    // The cast applies to stride alone, so 85.0 with 10000 steps gives 85 * 10000
                    // / 100 = 8500.
                    int dist = (int) stride * totalStep / 100;

                    JSONObject dataJson = new JSONObject();
                    try {
                        // deviceType 1 marks a step record for the receiver.
                        dataJson.put("deviceType", 1);
                        dataJson.put("step", totalStep);
                        dataJson.put("calorie", calorie);
                        dataJson.put("dist", dist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, dataJson.toString(), true);
                    }

                }else{
                    BleLog.i(TAG, "getStepCountData" + "   同步失败");
                }
                // The heart-rate read runs whether or not the step totals were received.
                getHeartRateData();
            }
        });
    }

    private void parseStepData(FileStepDataHolder data) {
        // Sums the step file and records the active-minute count and the first active slot.
        String fileDate = data.getFileStepSummaryHolder().getFileDate();
        int timezone = data.getFileStepSummaryHolder().getTimezone();
        HashMap<String, List<Integer>> reviceMap = data.getReviceMap();
        int sportTime = 0;
        // Reset so each parsed file starts from zero instead of adding to the previous total.
        totalStep =0;
        int time_start = -1;

        try {
            // Keys are the strings "0" to "79"; missing keys are skipped.
            for (int i = 0; i < 80; i++) {
                List<Integer> list = reviceMap.get("" + i);
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        int step = list.get(j);
                        totalStep += step;
                        // Zero entries add nothing and are not counted as active.
                        if (step > 0) { // 当步数大于0时，才计算时长
                            sportTime++;
                            if (time_start == -1) {
                                // Only the first nonzero entry is kept; key 3 at position 4 gives
                                // 3 * 18 + 4 = 58.
                                time_start = i * 18 + j;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String time_s = getTime(time_start);
        String s = "日期: " + fileDate + "，时区：" + timezone + "，总步数：" + totalStep + "，总分钟数：" + sportTime;
        
    }

    //将分钟数转换为 HHmm 格式
    private String getTime(int i) {
        // Zero and negative input, including the -1 left when no step was found, give "0000".
        if (i <= 0) {
            return "0000";
        }
        StringBuffer sb = new StringBuffer();
        // k holds the hours and h the minutes; 125 gives k = 2 and h = 5, so the result is "0205".
        int k = (i / (60));
        int h = i % (60);
        if (k < 10) {
            sb.append("0");
        }
        sb.append(k);

        if (h < 10) {
            sb.append("0");
        }
        sb.append(h);
        return sb.toString();
    }

    private void getHeartRateData() {

        BluetoothLERequest.getBPMSummaryList(new OnBleRequestCallback<List<FileBPMNameHolder>>() {

            @Override
            public void onCallback(int code, List<FileBPMNameHolder> result) {

                // On a failed code or an empty list nothing more is read, and the chain ends
                // without closing the connection.
                if (code == 0){
                    bpmData.clear();
                    if(result != null)
                        bpmData.addAll(result);

                    if(bpmData.size() > 0){
                        // As with steps, only the last heart-rate file is fetched.
                        getBPMData (bpmData.get(bpmData.size() - 1));
                    }

                }

            }
        });
    }

    private void getBPMData (FileBPMNameHolder fileBPMNameHolder) {
        BluetoothLERequest.getBPMFileData(fileBPMNameHolder, new OnBleRequestCallback<FileBPMDataHolder>() {

            @Override
            public void onCallback(int code, FileBPMDataHolder result) {
                // insertBPM is called only on success, and it closes the connection.
                if(code == 0){

                    insertBPM(result);
                }
            }
        }, new OnBleProgressListener() {

            @Override
            public void onStart() {
                BleLog.i(TAG, "同步中..");
            }

            @Override
            public void onProgress(int progress) {
                BleLog.i(TAG, "心率数据同步进度." + progress + "%");
            }

            @Override
            public void onEnd(boolean isSuccess) {
                BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");
            }
        });
    }

    /**
     * Folds every nonzero reading into one value and sends it.
     */
    private void insertBPM(FileBPMDataHolder bpmData) {
        if (bpmData == null)
            return;

        HashMap<String, List<Integer>> revice = bpmData.getReviceMap();
        int bpm = 0;
        // Keys are the strings "0" to "239"; missing keys are skipped.
        for (int i = 0; i < 240; i++) {
            List<Integer> list = revice.get("" + i);
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    int bpm_s = list.get(j);
                    BleLog.i(TAG, "bpm" + "=======" + bpm_s);
                    // Each nonzero reading is averaged with the running value, so later readings
                    // weigh more: 60, 80, 100 gives 60, then 70, then 85.
                    if(bpm_s != 0) bpm = bpm == 0 ? bpm_s : (bpm + bpm_s)/2;
                }
            }
        }

        JSONObject dataJson = new JSONObject();
        // When every reading is zero, nothing is sent and the connection is closed.
        if (bpm == 0) {
            closeBluetoothGatt();
            return;
        }

        try {
            // deviceType 8 marks a heart-rate record.
            dataJson.put("deviceType", 8);
            dataJson.put("HeartRate", bpm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, dataJson.toString(), true);
        }

        closeBluetoothGatt();
    }

    private IDeviceCallback mIDeviceCallback;

    /**
     * This and the read, write and notify methods below only store the callback. It is the one
     * getStepCountData and insertBPM use to hand over their JSON.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public String parse(int callbackType, String dataStr) {
        // Parsing happens in the sync chain, so this always returns null.
        return null;
    }

    private MMBleGattCallback callback;

    private OnBluetoothDeviceSearchListener searchLis = new OnBluetoothDeviceSearchListener() {
        @Override
        public void onSearch(int searchState, BluetoothDeviceSearchResult searchResult) {
            // Only state 1, a found device, does work; state 0 is just logged.
            switch (searchState) {
                case 0: {
                    BleLog.i(TAG, "准备搜索");
                    break;
                }

                case 1: {
                    BleLog.i(TAG, "设备" + searchResult.getDevice().getName());
                    BleLog.i(TAG, "设备" + searchResult.getDevice().getAddress());

                    String name = searchResult.getName();
                    // The name check is redone for every device found, so the value left behind is
                    // from the last device seen.
                    if (name.startsWith("S") || name.startsWith("C")) {
                        isEzonS = true;
                    }else{
                        isEzonS = false;
                    }

                    String mac = searchResult.getDevice().getAddress();

                    // Matches when the found address contains the stored MAC. Searching stops
                    // before the connect call, and the result comes to the global listener.
                    if (connectDevice && mac != null && mac.contains(deviceMac)) {
                        isConnecting = true;
                        BLEManager.getInstance().stopSearch();
                        BLEManager.getInstance().connect(searchResult, new OnDeviceConnectListener() {
                            @Override
                            public void onConnect(int connectState, BluetoothDeviceSearchResult searchResult) {
                            }
                        }, true);

                    } else {
                        HashMap<String, Object> mMap = new HashMap<>();

                        // The device object is not kept, only the name and address.
                        mMap.put("device", null);
                        mMap.put("name", name);
                        mMap.put("mac", mac);

                        // Entries are keyed by name and address, and the first entry for a key is
                        // kept.
                        if (!mScanDeviceLists.containsKey(name + ":" + mac)) {
                            mScanDeviceLists.put(name + ":" + mac, mMap);
                        }

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    private OnDeviceConnectListener listener = new OnDeviceConnectListener() {
        @Override
        public void onConnect(int connectState, BluetoothDeviceSearchResult searchResult) {
            // State 0 means connected; any other state is treated as a failure.
            if (connectState == 0) {
                BleLog.i(TAG, "连接成功");
                if (callback != null) {
                    // The numbers passed here are status codes for MMBleGattCallback and are kept
                    // as they stand.
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);

                    // The data chain starts only after the time sync answers, whatever the sync
                    // result was.
                    BluetoothLERequestExt.syncTime(true, new OnSyncTimeListener() {
                        @Override
                        public void onSyncTime(boolean isSuccess) {
                            BleLog.i(TAG, isSuccess ? "同步成功" : "同步失败");
                            getDataList();
                        }
                    });
                }
            } else {
                BleLog.i(TAG, "连接失败");
                // The first failure after connectDevice is not reported; later ones are.
                if (callback != null && !firstNotice) {
                    callback.onConnectFailure(null);
                }
                firstNotice = false;

            }
        }
    };

}
