/*
 * Connects a phone to a BLE watch through the SmartBle library and turns the watch's activity and
 * heart-rate history into JSON for the app. The constructor configures SmartBle, installs the
 * Alvalin protocol and registers one connection listener. scanBluetooth runs a timed platform LE
 * scan and reports every device whose name contains deviceName. connectDevice scans for the stored
 * MAC and passes the match to SmartBle to connect. The listener forwards connection events to the
 * stored MMBleGattCallback and calls getData on connect; getData delivers JSON to the
 * IDeviceCallback stored by the most recent read, write, notify or services call.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.alvalin.SmartBle;
import com.alvalin.blecore.exception.BleException;
import com.alvalin.blecore.listener.AConnectionListener;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.future.FailCallback;
import com.alvalin.future.FlatMapCallback;
import com.alvalin.future.Future;
import com.alvalin.future.FutureUtils;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.AlvalinDeviceProtocal;
import com.alvalin.protocal.exception.BusyException;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.model.health.StepsInfo;
import com.alvalin.protocal.model.sport.SportsHistory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenshiWatchesSdkInfo extends DeviceInfo {

    private final String TAG = ZhenshiWatchesSdkInfo.class.getSimpleName();
    /**
     * Substring that scan results must contain; it stays "Alvalin" until setDevice or
     * setDeviceName replaces it.
     */
    private String deviceName = "Alvalin";
    private String deviceMac = "";
    private Handler mainHandler;
    private final BluetoothManager bluetoothManager;
    private MMBleGattCallback callback;
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;

    private Context mContext;
    /**
     * Shared connection phase: 0 after stopScanBluetooth, 1 while a scan or connect attempt runs
     * or after close, 2 once connect has been issued to SmartBle; the connect scan and its timeout
     * both read it.
     */
    private int bleState = 0;
    /**
     * Totals sent in every activity JSON: steps comes from readStepsTarget, while distance and cal
     * are summed from the sports history in getData.
     */
    private int steps = 0;
    private int distance = 0;
    private int cal = 0;


    /**
     * Passes a null MMBluetooth to the two-argument constructor, which does all the setup.
     */
    public ZhenshiWatchesSdkInfo(Context context) {
      this(context, null);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public ZhenshiWatchesSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        // Main-looper handler that runs the delayed scan stop in scanBluetooth and the 15 s
        // connect timeout in connectDevice.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mContext = context;

        // Goes through the overridden setters so the superclass and the local fields start with
        // the same name and MAC.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);


        // The adapter is fetched from this manager at the start of each scan rather than cached.
        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        // 配置SmartBle
        SmartBle.config()
                .setScanTimeout(-1) // 扫描超时时间
                .setConnectTimeout(10 * 1000) // 连接超时时间
                .setOperateTimeout(5 * 1000) // 设置数据操作超时时间
                .setConnectRetryCount(3) // 设置连接失败重试次数
                .setConnectRetryInterval(1000) // 设置连接失败重试间隔时间
                .setOperateRetryCount(3) // 设置数据操作失败重试次数
                .setOperateRetryInterval(1000) // 设置数据操作失败重试间隔时间
                .setMaxConnectCount(3); // 设置最大连接数

        // 初始化SmartBle
        SmartBle.getInstance().init(context.getApplicationContext());
        // The Alvalin protocol set here is what getProtocal() uses in getData.
        SmartBle.getInstance().setFunction(new AlvalinDeviceProtocal());
        // 注册连接状态监听，BleManager 弃用本实例时在 delectConnectLinstance 中注销
        SmartBle.getInstance().registerListener(mConnectListener);

    }



    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Closes the SmartBle singleton, which every instance of this class shares.
        SmartBle.getInstance().close();
        // Marks the attempt as not connected, so a pending connect timeout reports failure unless
        // isClose is set.
        bleState = 1;
    }

    @Override
    public void delectConnectLinstance() {
        super.delectConnectLinstance();
        // Without this the singleton would keep calling this instance's listener after it is
        // dropped.
        SmartBle.getInstance().unregisterListener(mConnectListener);
    }

    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);

    }

    @Override
    public String parse(int cmd, String value) {
        // Watch data reaches the app as JSON from getData, so this parser produces nothing and
        // returns null.
        return null;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        // Keeps the local copy in sync because both scan callbacks read this field, not the
        // superclass value.
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }


    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        // Sends nothing to the watch; it only stores the callback that getData later sends JSON
        // to.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBluetooth(IScanCallback mIScanCallback, long pressTime) {
        this.mIScanCallback = mIScanCallback;
        // Clearing first makes each scan report only the devices seen in its own window.
        mScanDeviceLists.clear();
        bleState = 1;

        final BluetoothAdapter adapter=bluetoothManager.getAdapter();
        BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                Log.e(TAG, "onSearchOneDevice,name:" + bluetoothDevice.getName() + " mac:" + bluetoothDevice.getAddress());
                // Matching is by substring of the name. Until setDevice is called, deviceName is
                // "Alvalin".
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(deviceName)) {
                    String name = bluetoothDevice.getName();
                    String mac = bluetoothDevice.getAddress();
                    // Each entry holds a null "device" plus the name and MAC strings.
                    Map map = new HashMap();
                    map.put("device", null);
                    map.put("name", name);
                    map.put("mac", mac);
                    // The key joins name and MAC, so a device named "Alvalin X" with MAC "M" is
                    // stored under "Alvalin X:M" and its repeated advertisements are skipped.
                    if (!mScanDeviceLists.containsKey(name + ":" + mac)) {
                        mScanDeviceLists.put(name + ":" + mac, map);
                    }
                }
            }

        };
        adapter.startLeScan(mCallback);


        // After pressTime milliseconds the scan stops and the whole map is delivered, even when it
        // is empty; the Runnable uses the method's callback parameter.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mCallback);
                if (mIScanCallback != null) {
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }

            }
        }, pressTime);

    }


    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity context, View view) {
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        // State 1 means no connect has been issued yet, which the timeout below relies on.
        bleState = 1;

        final BluetoothAdapter adapter=bluetoothManager.getAdapter();
        BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                // The name must contain deviceName and the address must equal deviceMac exactly,
                // so the case of the stored MAC matters.
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(deviceName)) {
                    if (bluetoothDevice.getAddress().equals(deviceMac)) {
                        // A device advertises many times during a scan; this guard issues connect
                        // only once, and state 2 also stops the timeout from reporting failure.
                        if (bleState != 2) {
                            bleState = 2;
                            SmartBle.getInstance().setBluetoothLeDevice(new BluetoothLeDevice(bluetoothDevice));
                            SmartBle.getInstance().connect();
                            // Stops this same callback, ending the scan as soon as the connect is
                            // issued.
                            adapter.stopLeScan(this);
                        }
                    }
                }
            }

        };

        adapter.startLeScan(mCallback);



        Runnable r=new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mCallback);
                if (bleState == 1 && !isClose && callback != null) {
                    callback.onConnectFailure(null);
                }
            }
        };



        mainHandler.removeCallbacks(r);
        // The scan stops after 15 s even if the wanted MAC is never seen. A failure is then
        // reported if no connect was issued and the driver was not closed.
        mainHandler.postDelayed(r, 15000);
    }

    /**
     * Registered once in the constructor; a failure to connect, a disconnect and the library's
     * hard-to-connect event all reach the callback as onConnectFailure with a null gatt.
     */
    private AConnectionListener mConnectListener = new AConnectionListener() {
        @Override
        public void onConnected() {
            if (callback != null) {

                // SmartBle has already found services when this fires, so success and service
                // discovery are both reported here with null gatt arguments.
                callback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
                callback.onServicesDiscovered(null, 3);

            }
           // Runs even when no gatt callback is set, so data is requested on every connect.
           getData();
        }

        @Override
        public void onMtuChanged(int newMtu, int status) {
        }

        @Override
        public void onConnectFailure(BleException failure) {
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onConnecting() {
        }

        // A disconnect after a good connection also shows up as a connect failure to the caller.
        @Override
        public void onDisconnected() {
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onHardToConnect() {
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }
    };

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
        // Like the other read, write and notify methods here, it only stores the callback for
        // getData's JSON output.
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
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void stopScanBluetooth() {
        // Only resets the state and logs; a platform scan already running goes on until its posted
        // stop.
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    /**
     * Sends five protocol requests one after another without waiting, so their results arrive in
     * whatever order the watch answers. The activity JSON uses whatever steps holds when the
     * sports result comes back, which can be the previous value if the steps read has not
     * finished.
     */
    public  void getData(){
        //时间同步
        SmartBle.getInstance().getProtocal().writeTime((int)(System.currentTimeMillis()/1000), getTimeZoneOffset())
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable pE) {
                    }
                })
                .success(new SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void pVoid) {
                    }
                });

        //运动步数获取
        long startTime=System.currentTimeMillis()-86400*1000;
        // The history window is the last 24 hours: 86,400,000 ms before now, passed as seconds, so
        // start and end differ by 86,400.
        long endTime=System.currentTimeMillis();

        // Only the current-timezone step count is kept; a failed read leaves steps at its old
        // value.
        SmartBle.getInstance().getProtocal().readStepsTarget()
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable pE) {
                    }
                })
                .success(new SuccessCallback<StepsInfo>() {
                    @Override
                    public void onSuccess(StepsInfo pStepsInfo) {

                        // Totals are fields that each getData replaces with the values it reads.
                        steps=pStepsInfo.getStepCurrentTimezone();




                    }
                });


        //跑步记录获取   包含千卡脂肪  距离
        SmartBle.getInstance().getProtocal().readSportsHistory((int)(startTime/1000),(int)(endTime/1000), 0, new IPaceProtocal.IProgress() {
            @Override
            public void onEnd(int pI) {

            }

            @Override
            public void onProgress(int pI, int pI1) {
            }
        })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable pE) {
                        if(pE instanceof TimeoutException){

                        }else if(pE instanceof BusyException){

                        }

                        // Even when the sports history read fails, the app still gets a JSON with
                        // the current totals, including distance and calorie values from an
                        // earlier call.
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("deviceType",1);
                            jsonObject.put("step", steps);
                            jsonObject.put("calorie",cal);
                            jsonObject.put("dist", distance);

                            if (mIDeviceCallback != null)
                                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                })
                .success(new SuccessCallback<List<SportsHistory>>() {
                    @Override
                    public void onSuccess(List<SportsHistory> pSportsHistories) {

                        // Reset so each call sums only this window's history instead of adding to
                        // the last call's totals.
                        distance = 0;
                        cal = 0;
                        if (pSportsHistories.isEmpty()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("deviceType",1);
                                jsonObject.put("step", steps);
                                jsonObject.put("calorie",cal);
                                jsonObject.put("dist", distance);

                                if (mIDeviceCallback != null)
                                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        for(int i=0;i<pSportsHistories.size();i++) {
                            // The values are cut from each entry's toString text. The offsets
                            // assume pieces like " distance=1200" with one leading space, so
                            // substring(10) gives "1200", and " energy=35", where substring(8)
                            // gives "35". A value that is not an integer throws
                            // NumberFormatException out of onSuccess.
                            String info[]=pSportsHistories.get(i).toString().split(",");
                            for(String temp:info){
                                if(temp.contains("distance")){
                                    distance += Integer.parseInt(temp.substring(10, temp.length()).trim());
                                }else if(temp.contains("energy")){
                                    cal+= Integer.parseInt(temp.substring(8, temp.length()).trim());
                                }
                            }

                            // A JSON is sent once per history entry, each holding the running
                            // totals so far. An empty list sends the totals once.
                            JSONObject jsonObject = new JSONObject();

                            try {
                                jsonObject.put("deviceType",1);
                                jsonObject.put("step", steps);
                                jsonObject.put("calorie",cal);
                                jsonObject.put("dist", distance);

                                if (mIDeviceCallback != null)
                                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });


        //整体运动历史数据获取
        SmartBle.getInstance().getProtocal().readStepHistory((int)(startTime/1000),(int)(endTime/1000), 0, new IPaceProtocal.IProgress() {
            @Override
            public void onEnd(int pI) {

            }
            @Override
            public void onProgress(int pI, int pI1) {
            }
        }).flatMap(new FlatMapCallback<History, History>() {
            @Override
            public Future<History> onResult(History pHistories)
                    throws Exception {
                // Null or empty step data becomes an error, so success is reached only with a
                // non-empty array.
                if((pHistories != null) && (pHistories.getDataArray() != null) && (pHistories.getDataArray().length != 0)){
                    int length=pHistories.getDataArray().length;
                    return FutureUtils.just(pHistories);
                } else {
                    return FutureUtils.error(new RuntimeException("invalid result"));
                }



            }
        })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable pE) {



                    }
                })
                .success(new SuccessCallback<History>() {
                    // The step history is checked for content but nothing is sent to the app.
                    @Override
                    public void onSuccess(History pHistories) {

                    }
                });


        // 心跳获取
        SmartBle.getInstance().getProtocal().readHrmHistory((int)(startTime/1000),(int)(endTime/1000), 0, new IPaceProtocal.IProgress() {
            @Override
            public void onEnd(int pI) {
                BleLog.i(TAG,"onEnd: "+pI);
            }

            @Override
            public void onProgress(int pI, int pI1) {
            }
        })
                .flatMap(
                        new FlatMapCallback<History, History>() {
                            @Override
                            public Future<History> onResult(History pHistories)
                                    throws Exception {
                                // Same check as for steps: without data the chain fails and no
                                // heart-rate JSON is sent.
                                if((pHistories != null) && (pHistories.getDataArray() != null) && (pHistories.getDataArray().length != 0)){

                                    int length=pHistories.getDataArray().length;
                                    return FutureUtils.just(pHistories);

                                } else {
                                    return FutureUtils.error(new RuntimeException("invalid result"));
                                }

                            }
                        }
                )
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable pE) {
                        if(pE instanceof BusyException){

                        }

                    }
                })
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History pHistories) {
                        int[] historyArray=pHistories.getDataArray();

                        // Starts from a base of 68, and each non-zero sample halves the gap: avg =
                        // (avg + sample) / 2 with integer division. For samples 80, 0, 90 this
                        // gives (68+80)/2 = 74, skips the 0, then (74+90)/2 = 82, so later samples
                        // weigh most.
                        int avg_heart_rate=68;

                        for(int i=0;i<historyArray.length;i++){
                            if(historyArray[i]!=0){
                                avg_heart_rate=(avg_heart_rate+historyArray[i])/2;

                            }

                        }

                        try{
                            JSONObject heartrate = new JSONObject();

                            heartrate.put("deviceType",8);
                            heartrate.put("HeartRate", avg_heart_rate);

                            // Sent through the same callback and command 0 as the activity JSON;
                            // the two are told apart by their deviceType value.
                            if (mIDeviceCallback != null)
                                mIDeviceCallback.onParseCallback(0, heartrate.toString(), true);

                        }catch (Exception e){
                            e.printStackTrace();
                        }



                    }
                });


    }


    /**
     * Returns the local offset from UTC in seconds, including daylight saving; for UTC+8 without
     * DST, 28,800,000 ms becomes 28,800. getData passes it to writeTime along with the current
     * time in seconds.
     */
    public static int getTimeZoneOffset(){
        Calendar cal = Calendar.getInstance();
        int tz_ms = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return tz_ms / 1000;
    }
}
