/*
 * Runs one shared connection to a BLE ECG device: it binds BluetoothLeService, reacts to its
 * broadcasts, sends device commands, and turns incoming samples into a scrolling wave, a recording
 * clock and throttled abnormal-ECG pieces. Control flows from connect through the service binding,
 * GATT connect, service discovery, enabling notifications and a state query; after that, each
 * command response reaches mHandler and decides the next command. Samples arrive through update,
 * queue in mToDrawData and are consumed by a single background draw thread that calls drawECGWave.
 * Every outcome goes to the ConnectCallBack as JSON built from the shared mSuccessResult. init
 * must run before setSurfaceView, connect and the other calls, because they use mContext and
 * mSuccessResult.
 */
package com.cynenix.micms.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.cynenix.micms.R;
import com.cynenix.micms.assist.SampleAssist;
import com.cynenix.micms.bean.CallResult;
import com.cynenix.micms.bean.SuccessResult;
import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.micms.connection.filters.UuidAndBroadcastFilter;
import com.cynenix.micms.connection.process.DataProgress;
import com.cynenix.micms.connection.services.BluetoothLeService;
import com.cynenix.micms.draw.DrawRealTimeWave;
import com.cynenix.micms.greendao.AbNormalECGPiece;
import com.cynenix.micms.interfaces.ConnectCallBack;
import com.cynenix.micms.interfaces.IBLEConnection;
import com.cynenix.micms.interfaces.IBLEWatcher;
import com.cynenix.micms.utils.MathUtil;
import com.cynenix.micms.utils.StringUtil;
import com.cynenix.micms.utils.WindowUtil;
import com.cynenix.mirhythm.algthm.RTECG;
import com.cynenix.mirhythm.algthm.SArrhymiaResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 管理BLE设备-连接及数据展示
 * */
public class BLEConnection implements IBLEConnection, IBLEWatcher {

    static {
        // Runs in the static initializer, so the native library is loaded before getInstance can
        // create the object and before init calls RTECG.
        System.loadLibrary("rtalgthm");
    }

    //view
    private SurfaceView mECGSurfaceView;
    /**
     * Created in surfaceCreated, so it stays null until the surface exists; drawECGWave only uses
     * it when mECGSurfaceView is set.
     */
    private DrawRealTimeWave mRealDrawWave;
    //scale 更新
    private float mScale = 0;
    /**
     * Number of small grid cells across the view, taken from WindowUtil in setSurfaceView; it also
     * sets how many point groups make one pass in drawECGWave.
     */
    private int smallGridNum = 0;
    /**
     * Paper speed, used both for mNumberPoint and for the flush size from
     * MathUtil.getRefreshInterval.
     */
    private float mSpeed = 25.0F;
    protected int mNumCalCount = 1; // 当前需要采样第几段的采样点的和。
    protected int mLastCalSumPoint = 0; // 前一次，画点计算后一直未画，现在继续画。
    /**
     * Samples per pixel, recomputed in surfaceCreated as mSampleRate / (mSpeed * mScale). For a
     * 1080-pixel-wide view with 60 small grids, mScale is 18 and this is 128 / 450, about 0.28.
     */
    private float mNumberPoint = 5;

    //share
    private Context mContext;
    /**
     * Whether the grid background has been drawn for the current binding; unBindService clears it
     * so the next draw repaints the grid.
     */
    private boolean isBGDrawn;
    /**
     * Optional second watcher from the caller; it is registered with the service next to this
     * object and removed on a final disconnect.
     */
    private IBLEWatcher mIBLEWatcher;
    private BluetoothLeService mBluetoothLeService;
    private ConnectCallBack mConnectCallBack;

    /**
     * Samples per second: dividing sample counts by it gives seconds, and it is passed to RTECG in
     * init.
     */
    private int mSampleRate = 128;
    private List<Short> mRealDrawList = new ArrayList<Short>();     //待绘制集合

    /**
     * Sliding window of the latest samples, saved as an abnormal piece when flagged.
     */
    private List<Short> mPieceData = new ArrayList<Short>();
    /**
     * Set from mSampleRate when the object is built, so it is 512 samples, four seconds of data.
     */
    private int mPieceLen = mSampleRate * 4;
    /**
     * Set on the main thread by message 3 and cleared by the draw thread once the next full window
     * is saved.
     */
    private boolean isPieceProgressing = false;

    /**
     * Abnormal position code stored with the next saved piece.
     */
    private int mAbNormalCode = -1;
    /**
     * Code of the last accepted abnormality; -1 means none, so the next code counts as new in
     * isFrequencyReach.
     */
    private int mLastAbNormalCode = -1;
    /**
     * Per code, the number of minutes of sampled data that must pass before the same code is
     * accepted again: 5, then 15, then 30.
     */
    private Map<Integer, Integer> mIntervals = new HashMap<Integer, Integer>();
    /**
     * Samples counted while sampling since a code was last accepted; compared with minutes times
     * 60 times mSampleRate.
     */
    private int mInterval = 0;
    /**
     * Created by enableAbnormalShow and null until then, so showAbNormalEcg does nothing before
     * that call.
     */
    private SampleAssist mSampleAssist;

    /**
     * True only between onServiceConnected and unBindService; it guards unbinding and
     * unregistering, and the draw thread stops when it drops.
     */
    private boolean isBound = false;
    /**
     * True while a connection attempt is still open; a GATT disconnect in this state triggers a
     * reconnect instead of a teardown.
     */
    private boolean isConnecting = false;
    /**
     * True while the device streams ECG samples; update drops samples and the draw thread exits
     * when it is false.
     */
    private boolean isReceivingData = false;
    private boolean isAbnormalEnalbe = false;
    /**
     * Volatile because the draw thread clears it while the main thread reads it in
     * startDrawThread.
     */
    private volatile boolean isDrawThreadRunning = false;

    private String mDeviceAddress;
    private String mUserFlag;
    /**
     * Samples received while the device is sampling; reset at record on, at record off and when a
     * state response reports sampling.
     */
    private long mDataCount;
    /**
     * Seconds of recording shown to the caller: mDataCount / mSampleRate plus mSampleTimeOfDevice.
     */
    private long mSampleTimeForShow;
    /**
     * Seconds already recorded on the device, read from the state response; zero when the device
     * is not sampling.
     */
    private int mSampleTimeOfDevice;
    /**
     * Counts every drawn sample; its remainder by mSampleRate marks one-second ticks, and it is
     * cut back to that remainder after a tick.
     */
    private int mTotalDataCount;

    /**
     * Samples gathered for the current point group in drawECGWave.
     */
    private List<Short> mEcgWaveDrawData = new ArrayList<>();

    // 待绘制数据集合
    private final LinkedBlockingDeque<Short> mToDrawData = new LinkedBlockingDeque<>();

    //some info-》set
    private int mStepCount;
    /**
     * Reused for every callback; callBack overwrites its code and message each time.
     */
    private CallResult mCallResult;
    /**
     * Holds connection, sampling, streaming, battery, RSSI and device info, and is sent inside
     * every callback.
     */
    private SuccessResult mSuccessResult;

    //inner var<设置和下发命令>
    private byte[] mCommands = Commands.mBLE_QueryState;
    private SArrhymiaResult mArrhymiaResult;

    //some character
    private BluetoothGattCharacteristic mBatteryCharacter = null;
    /**
     * Characteristic that carries commands; writeCommands does nothing until discovery sets it.
     */
    private BluetoothGattCharacteristic mWritableCharacter = null;

    //queue
    private Queue<BluetoothGattCharacteristic> mDeviceInfoCharacters = new LinkedList<>();
    /**
     * Characteristics whose notifications are enabled together once discovery finds all three.
     */
    private Queue<BluetoothGattCharacteristic> mNotifyCharacters = new LinkedList<>();

    //服务连接
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cn, IBinder service) {
            // The binder is the service's LocalBinder, so the service object is used directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // Samples reach update only if a surface view was set before binding.
            if (null != mECGSurfaceView) {
                mBluetoothLeService.addWatcher(BLEConnection.this);
            }

            if (null != mIBLEWatcher) {
                mBluetoothLeService.addWatcher(mIBLEWatcher);
            }
            isBound = true;
            // Set before connect so the receiver retries a disconnect during the attempt instead
            // of treating it as final.
            isConnecting = true;
            if (mBluetoothLeService.initialize()) {
                mBluetoothLeService.connect(mDeviceAddress);
            } else {
                isConnecting = false;
                unBindService();
                callBack(-1, mContext.getString(R.string.init_ble_fail));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            // Rebinding restarts the chain, because onServiceConnected connects again to
            // mDeviceAddress.
            isBound = false;
            mContext.bindService(
                    new Intent(mContext, BluetoothLeService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    //BroadCastReceiver
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are the ones listed in makeGattUpdateIntentFilter; each step of the
            // setup chain starts the next one from here.
            String action = intent.getAction();
            if ("com.cynenix.bluenrg.ACTION_GATT_CONNECTED".equals(action)) {
                // The connection is complete, so a later disconnect is handled as final below.
                isConnecting = false;
                mSuccessResult.setConnected(true);
                mBluetoothLeService.discoverServices();
            } else if ("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED".equals(action)) {
                mSuccessResult.setConnected(false);
                // Still connecting: retry with the same address. A failed call, or no service,
                // ends with code -1 and an unbind.
                if (isConnecting) {
                    if (null != mBluetoothLeService) {
                        if (mBluetoothLeService.connect(mDeviceAddress)) {
                            isConnecting = true;
                        } else {
                            isConnecting = false;
                            unBindService();
                            callBack(-1, mContext.getString(R.string.init_ble_fail));
                        }
                    } else {
                        isConnecting = false;
                        unBindService();
                        callBack(-1, mContext.getString(R.string.init_ble_fail));
                    }
                } else {
                    // A disconnect after a finished connection tears down the binding and reports
                    // code 0 with connected now false.
                    if (null != mIBLEWatcher) {
                        mBluetoothLeService.removeWatcher(mIBLEWatcher);
                    }
                    unBindService();
                    callBack(0, "");
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();
                // Only a full set of characteristics moves on; message 1 enables notifications on
                // the main thread.
                if (displayGattServices(gattServices)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    callBack(-1, mContext.getString(R.string.find_ble_service_fail));
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED".equals(action)) {
                // Notifications are enabled, so the command exchange starts with a state query.
                queryDeviceState();
            } else if ("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE".equals(action)) {
                byte[] resp = intent.getByteArrayExtra("ble_commands_response");
                // mCommands tells DataProgress which command this response answers; the result
                // code and raw bytes go to mHandler as message 2.
                int result = DataProgress.progressCommands(resp, mCommands);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = result;
                msg.obj = resp;
                mHandler.sendMessage(msg);
            } else if ("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE".equals(action)) {
                mStepCount = intent.getIntExtra("ble_step_data", 0);
            } else if ("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL".equals(action)) {
                // A missing extra reads as 100.
                mSuccessResult.setBatteryLevel(intent.getByteExtra("devices_battery_level", (byte) 100));
                callBack(0, "");
            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS".equals(action)) {
                String value = new String(intent.getByteArrayExtra("device_info"));
                // The head of the queue is the characteristic just read, because reads are issued
                // one at a time from it.
                if (mDeviceInfoCharacters.peek().getUuid().equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_MANUFACTURER_NAME)) {
                    mSuccessResult.setManuaFacturerName(value);
                } else if (mDeviceInfoCharacters.peek().getUuid().equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_SERIAL_NUMBER)) {
                    mSuccessResult.setSerialNum(value);
                } else if (mDeviceInfoCharacters.peek().getUuid().equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_HARDWARE_VERSION)) {
                    mSuccessResult.setHardwareVersion(value);
                } else if (mDeviceInfoCharacters.peek().getUuid().equals(UuidAndBroadcastFilter.UUID_CHARACTERISTIC_FIRMWARE_VERSION)) {
                    mSuccessResult.setFirmwareVersion(value);
                }
                // Remove the answered entry and read the next; when the queue is empty, report all
                // the info in one callback.
                mDeviceInfoCharacters.poll();
                if (mDeviceInfoCharacters.size() > 0) {
                    mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
                } else {
                    mDeviceInfoCharacters.clear();
                    callBack(0, "");
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL".equals(action)) {
                // A failed read leaves the head in place, so the same characteristic is requested
                // again.
                if (mDeviceInfoCharacters.size() > 0) {
                    mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
                } else {
                    mDeviceInfoCharacters.clear();
                    callBack(0, "");
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_RSSI".equals(action)) {
                mSuccessResult.setRssi(intent.getIntExtra("devices_rssi", 0));
                callBack(0, "");
            }

        }
    };

    //计次
    private static int reTryTimes = 0;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 1 follows discovery. Message 2 carries a parsed command response in arg1,
            // with the raw bytes in obj. Message 3 follows an arrhythmia result from the draw
            // thread.
            switch (msg.what) {
                case 1:
                    mBluetoothLeService.setCharacteristicNotifications(mNotifyCharacters, true);
                    break;
                case 2:
                    switch (msg.arg1) {
                        case DataProgress.RESULT_FAIL:
                            // The command is rewritten while reTryTimes is 0 or 1; at 2 the count
                            // resets and code -1 is reported. The return skips the reset below, so
                            // the count survives between tries.
                            if (reTryTimes < 2) {
                                writeCommands(mCommands);
                                reTryTimes++;
                                return;
                                //补发
                            } else {
                                reTryTimes = 0;
                                callBack(-1, mContext.getString(R.string.ble_communication_fail));
                            }
                            break;
                        case DataProgress.RESULT_USER_SIGN:
                            // The user sign was accepted, so recording is switched on with the
                            // current time.
                            mCommands = Commands.recordOnCommand(Calendar.getInstance());
                            writeCommands(mCommands);
                            break;
                        case DataProgress.RESULT_RECORD_ON:
                            // A new recording: counters and throttle state start from zero, so the
                            // clock and repeat limits cover only this session.
                            mSuccessResult.setSampling(true);
                            mDataCount = 0;
                            mSampleTimeForShow = 0;
                            mLastAbNormalCode = -1;
                            mInterval = 0;
                            mIntervals.clear();
                            callBack(0, "");
                            break;
                        case DataProgress.RESULT_RECORD_OFF:
                            mDataCount = 0;
                            mSampleTimeOfDevice = 0;
                            mSuccessResult.setSampling(false);
                            callBack(0, "");
                            break;
                        case DataProgress.RESULT_TRANS_ON:
                            // Streaming is confirmed, so the draw thread can start consuming
                            // samples.
                            isReceivingData = true;
                            mSuccessResult.setReceivingData(isReceivingData);
                            startDrawThread();
                            callBack(0, "");
                            break;
                        case DataProgress.RESULT_TRANS_OFF:
                            isReceivingData = false;
                            break;
                        case DataProgress.RESULT_STATE:
                            // obj holds the raw state response, which progressState decodes.
                            progressState((byte[]) msg.obj);
                            break;
                    }
                    // Any handled response, or the final failure, clears the retry count.
                    reTryTimes = 0;
                    break;
                case 3:
                    // An accepted abnormality flags the next full window in drawECGWave for
                    // saving.
                    if (isSegmentProgress()) {
                        isPieceProgressing = true;
                    }
                    break;
            }
        }
    };

    /**
     * Only getInstance creates the object.
     */
    private BLEConnection() {
    }

    /**
     * 创建SurfaceHolder的监听方法
     */
    private void surfaceHolderListener() {
        SurfaceHolder holder = mECGSurfaceView.getHolder();
        // Drawn above the window with a transparent format, so unpainted areas of the surface stay
        // see-through.
        mECGSurfaceView.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);//透明图
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The width is known only once the surface exists, so scale and samples per pixel
                // are set here; smallGridNum must already have been set by setSurfaceView.
                mScale = (float) mECGSurfaceView.getWidth() / smallGridNum;
                mNumberPoint = mSampleRate / (mSpeed * mScale);
                mRealDrawWave = new DrawRealTimeWave(mContext, mECGSurfaceView);
                mRealDrawWave.reDraw();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile IBLEConnection mInstance;

    // 单例连接
    public static IBLEConnection getInstance() {
        if (null == mInstance) {
            synchronized (BLEConnection.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two objects.
                if (null == mInstance) {
                    mInstance = new BLEConnection();
                }
            }
        }
        return mInstance;
    }

    @Override
    public IBLEConnection init(Context context, ConnectCallBack callBack) {
        // The result objects are replaced on each call, so earlier state in them is lost.
        mContext = context;
        mConnectCallBack = callBack;
        mCallResult = new CallResult();
        mSuccessResult = new SuccessResult();
        // Sets up the arrhythmia analysis at the same sample rate the draw path counts with.
        RTECG.initRTECGAnly(mSampleRate, 2.656399965286255, (short) 1);
        return this;
    }

    @Override
    public IBLEConnection addWatcher(IBLEWatcher watcher) {
        // Only one external watcher is kept, and a later call replaces it; it is registered only
        // when the service binds, so it must be set before connect.
        mIBLEWatcher = watcher;
        return this;
    }

    @Override
    public IBLEConnection setSurfaceView(SurfaceView mECGSurfaceView) {
        // Needs mContext, so init must come first; the view must also be set before connect for
        // this object to receive samples.
        smallGridNum = (new WindowUtil(mContext)).getSmallGridNum(mContext);
        this.mECGSurfaceView = mECGSurfaceView;
        surfaceHolderListener();
        return this;
    }

    @Override
    public void connect(String address) {
        // An empty address does nothing and sends no callback.
        if (StringUtil.isEmpty(address)) {
            return;
        }
        mDeviceAddress = address;
        //bindService
        Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
        // The service is started as well as bound, so its lifetime is not tied to this binding
        // alone.
        mContext.startService(gattServiceIntent);
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        //registReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later use the flag-taking overload, which marks the receiver as not
            // exported.
            mContext.registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void enableAbnormalShow(String userFlag) {
        // A fresh result object and SampleAssist are made on each call; mDeviceAddress is read
        // here, so connect should run first.
        isAbnormalEnalbe = true;
        mArrhymiaResult = new SArrhymiaResult();
        mUserFlag = userFlag;
        mSampleAssist = new SampleAssist(mContext, mUserFlag, mDeviceAddress);
    }

    @Override
    public void queryDeviceState() {
        //query
        mCommands = Commands.mBLE_QueryState;
        writeCommands(mCommands);
    }

    @Override
    public void readRSSI() {
        if (null != mBluetoothLeService) {
            mBluetoothLeService.readRemoteRssi();
        }
    }

    @Override
    public void readBattery() {
        if (null != mBluetoothLeService) {
            mBluetoothLeService.readCharacteristic(mBatteryCharacter);
        }
    }

    @Override
    public void readDeviceInfo() {
        if (null != mBluetoothLeService) {
            // Starts the read chain; each success broadcast then reads the next entry.
            mBluetoothLeService.readCharacteristic(mDeviceInfoCharacters.peek());
        }
    }

    @Override
    public int readStepCount() {
        return mStepCount;
    }

    @Override
    public void startSampling() {
        // Only the user sign command goes out here; record on follows when the device accepts it.
        mCommands = Commands.userSignCommand();
        writeCommands(mCommands);
    }

    @Override
    public void showAbNormalEcg() {
        if (null != mSampleAssist) {
            mSampleAssist.showWarnList();
        }
    }

    @Override
    public IBLEConnection stopSampling() {
        mCommands = Commands.mBLE_Record_Off;
        writeCommands(mCommands);
        return this;
    }

    @Override
    public void clearAbNormalEcg(String flag, String address) {
        // Clears stored pieces only when abnormal display was enabled, and disables it either way.
        if (null != mSampleAssist && isAbnormalEnalbe) {
            mSampleAssist.setUserFlag(flag);
            mSampleAssist.setDeviceAddress(address);
            mSampleAssist.clearPiece();
        }
        isAbnormalEnalbe = false;
    }

    @Override
    public void disConnect() {

        // Streaming is stopped before the GATT link drops, so the command can still reach the
        // device.
        if (isReceivingData) {
            //停止数据发送
            mCommands = Commands.mBLE_Trans_Off;
            writeCommands(mCommands);
            isReceivingData = false;
            mSuccessResult.setReceivingData(false);
        }
        if (mSuccessResult.isConnected()) {
            if (null != mBluetoothLeService) {
                mBluetoothLeService.disconnect();
            }
            mSuccessResult.setConnected(false);
        }
        // Unbinding comes before the callback and removeAll, and the service reference is dropped
        // last, so the read methods do nothing afterwards.
        unBindService();
        callBack(0, "");
        if (null != mBluetoothLeService) {
            mBluetoothLeService.removeAll();
        }
        mBluetoothLeService = null;
    }

    @Override
    public void unBindService() {
        // Unbinding, watcher removal and unregistering run only while bound, so a second call
        // skips them.
        if (isBound) {
            mContext.unbindService(mServiceConnection);
            mBluetoothLeService.removeWatcher(this);
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

        if (mRealDrawWave != null) {
            // The background bitmap is recycled and isBGDrawn is cleared, so the next draw
            // repaints the grid.
            mRealDrawWave.recycleBgBitmap();
        }

        isBGDrawn = false;

        isBound = false;
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        // Must list every action the receiver handles; an action missing here is never delivered.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_RSSI");
        return intentFilter;
    }

    private boolean displayGattServices(List<BluetoothGattService> gattServices) {

        UUID uuid;
        // A null or empty list fails discovery.
        if (gattServices == null || gattServices.size() == 0) return false;
        // Queues are cleared first, so a repeated discovery does not queue the same characteristic
        // twice.
        mDeviceInfoCharacters.clear();
        mNotifyCharacters.clear();
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid();
                if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_ECG_DATA.equals(uuid)) {
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_WRITEABLE_COMMAND.equals(uuid)) {
                    // The command characteristic is also notified, which is how command responses
                    // come back.
                    mWritableCharacter = gattCharacteristic;
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_STEP_DATA.equals(uuid)) {
                    mNotifyCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_PRESENTATION.equals(uuid)) {
                    mBatteryCharacter = gattCharacteristic;
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_MANUFACTURER_NAME.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_SERIAL_NUMBER.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_HARDWARE_VERSION.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                } else if (UuidAndBroadcastFilter.UUID_CHARACTERISTIC_FIRMWARE_VERSION.equals(uuid)) {
                    mDeviceInfoCharacters.offer(gattCharacteristic);
                }

                // Returns as soon as three notify characteristics, four info characteristics and
                // the battery characteristic are found; anything less ends false.
                if (3 == mNotifyCharacters.size() && 4 == mDeviceInfoCharacters.size() && null != mBatteryCharacter) {
                    return true;
                }
            }
        }
        return false;
    }


    private void writeCommands(byte[] command) {
        //写命令
        if (null == mWritableCharacter) {
            // Before discovery there is nothing to write to, so commands are dropped without a
            // callback.
            return;
        }
        mWritableCharacter.setValue(command);
        if (null != mBluetoothLeService) {
            //可以在适配器继续封装一下
            synchronized (BLEConnection.class) {
                mBluetoothLeService.writeCharacteristic(mWritableCharacter);
            }
        }
    }

    //some datas Progress
    private void progressState(byte[] resp) {

        // Byte 4 carries the flags decoded below; shorter responses are ignored.
        if (null == resp || resp.length < 5) {
            return;
        }

        // Bit 0 means sampling, bit 2 an existing record and bit 1 streaming. A flag byte of 0x05
        // means sampling with a record but not streaming, so Trans On is sent.
        if ((resp[4] & 0x01) == 0x00) {
            mSampleTimeOfDevice = 0;
            mSuccessResult.setSampling(false);
        } else {
            initAutoSamplingState(resp);
            mSuccessResult.setSampling(true);
        }

        if ((resp[4] & 0x04) == 0x00) {
            mSuccessResult.setExistRecord(false);
        } else {
            mSuccessResult.setExistRecord(true);
        }

        if ((resp[4] & 0x02) == 0x00) {

            //开启数据发送
            mCommands = Commands.mBLE_Trans_On;
            writeCommands(mCommands);
            // Streaming counts as started only when the Trans On response reaches mHandler.
            isReceivingData = false;
        } else {
            //启动绘制
            isReceivingData = true;
            // The device is already streaming, so drawing starts at once and the state is
            // reported.
            startDrawThread();
            mSuccessResult.setReceivingData(isReceivingData);
            callBack(0, "");
        }
    }

    private void initAutoSamplingState(byte[] datas) {
        // Bytes 5 to 8 hold the device's sample count; shorter responses keep the old values.
        if (datas.length < 9) {
            return;
        }
        byte[] bytes = new byte[4];
        bytes[0] = datas[5];
        bytes[1] = datas[6];
        bytes[2] = datas[7];
        bytes[3] = datas[8];
        // Converted to seconds: a count of 12800 gives 100 seconds at 128 samples per second.
        mSampleTimeOfDevice = MathUtil.bytes2Int(bytes) / mSampleRate;
        mSampleTimeForShow = 0;
        mDataCount = 0;
    }

    //回调连接结果
    private void callBack(int code, String msg) {
        // mCallResult is serialized with fastjson, so the caller always gets the whole current
        // mSuccessResult as JSON.
        mCallResult.setCode(code);
        mCallResult.setErrorMsg(msg);
        mCallResult.setSuccessResult(mSuccessResult);
        mConnectCallBack.connectResult(JSON.toJSONString(mCallResult));
    }

    private boolean isSegmentProgress() {
        // -1 means no abnormal position in the result.
        short pos = DataProgress.getAbnormalColumnPos(mArrhymiaResult);
        if (-1 == pos) {
            return false;
        } else {
            // Every detected abnormality is reported, and the result object is replaced before the
            // next RTECG query; only the throttle decides whether a piece is saved.
            mConnectCallBack.diagnoseResult(mArrhymiaResult);
            mArrhymiaResult = new SArrhymiaResult();
            if (isFrequencyReach(pos)) {
                mAbNormalCode = pos;
                return true;
            }
            return false;
        }
    }

    //频率判断
    private boolean isFrequencyReach(int pos) {
        // Repeats of the same code wait lastFreq minutes of sampled data; at 5 minutes that is 5 *
        // 60 * 128 = 38400 samples. Once that is passed, the wait grows to 15 minutes, then to 30,
        // and stays there.
        if (mLastAbNormalCode == pos) {
            int lastFreq = mIntervals.get(pos);
            if (mInterval > lastFreq * 60 * mSampleRate) {
                //重置状态
                mInterval = 0;
                int newFreq;
                if (5 == lastFreq) {
                    newFreq = 15;
                } else {
                    newFreq = 30;
                }
                mIntervals.put(pos, newFreq);
                mLastAbNormalCode = pos;
                return true;
            } else {
                // Too soon: the interval keeps counting from the last accepted report.
                mLastAbNormalCode = pos;
                return false;
            }
        }
        // A new code, or the first one after record on, is always accepted and starts at 5
        // minutes.
        mInterval = 0;
        mIntervals.put(pos, 5);
        mLastAbNormalCode = pos;
        return true;
    }

    // 绘制数据线程
    private void startDrawThread() {
        // Only one draw thread runs; a second start while it runs does nothing.
        if (isDrawThreadRunning) {
            return;
        }
        isDrawThreadRunning = true;
        // Old samples are dropped, so drawing starts with fresh data.
        mToDrawData.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until streaming is on and the service is bound.
                while (!isReceivingData||!isBound) {
                    SystemClock.sleep(500);
                }
                // Runs until streaming stops, the binding goes or there is no view; the flag is
                // then cleared so startDrawThread can start a new thread.
                while (isReceivingData&&isBound&&null!=mECGSurfaceView) {
                    Short data = mToDrawData.poll();
                    if(null!=data){
                        drawECGWave(data);
                    }
                }
                isDrawThreadRunning = false;
            }
        }).start();
    }

    @Override
    public void update(short data, short step, boolean isStepData, int pkt_sn) {
        // Called by the service for each sample; samples are queued only while streaming,
        // otherwise the queue is emptied.
        if (isReceivingData) {
            synchronized (mToDrawData) {
                mToDrawData.offer(data);
            }
        } else {
            mToDrawData.clear();
        }
    }

    private void drawECGWave(short ecg) {

        // The grid is painted once per binding, on the first sample drawn.
        if (!isBGDrawn&&null!=mECGSurfaceView) {
            mRealDrawWave.reDrawBackground();
            isBGDrawn = true;
        }

        boolean isSampling = mSuccessResult.isSampling();

        // mTotalDataCount counts every sample for the one-second tick; mDataCount counts only
        // samples taken while sampling, for the clock.
        mTotalDataCount++;

        if (isSampling) {
            mDataCount++;
        }

        if (null != mECGSurfaceView) {
            Log.i("draw","绘制波形");
            mEcgWaveDrawData.add(ecg);
            // The target is cumulative so fractions do not drift. With mNumberPoint 1.3, groups
            // close after 3 samples (target 2.6), then 3 more (5.2 - 3 = 2.2), then 2 (7.8 - 6 =
            // 1.8).
            float shouldNumPoint = mNumCalCount * mNumberPoint * 2
                    - mLastCalSumPoint;
            int numPoint = mEcgWaveDrawData.size();
            if (numPoint > 0 && numPoint >= shouldNumPoint) {
                // Each finished group is reduced by MathUtil.getMaxMinValue and added to the list
                // waiting to be drawn.
                mRealDrawList.addAll(MathUtil
                        .getMaxMinValue(mEcgWaveDrawData));
                mLastCalSumPoint += numPoint;
                mNumCalCount++;
                // ############### 绘制点的计算是按照8个大格来的###############
                if (mNumCalCount >= (smallGridNum - 5) * 8) {
                    mNumCalCount = 1;
                    mLastCalSumPoint = 0;
                }
                mEcgWaveDrawData.clear();
            }
            // Points are drawn in batches once more than the speed-based count has built up.
            int drawCount = MathUtil.getRefreshInterval(mSpeed);
            if (mRealDrawList.size() > drawCount) {
                mRealDrawWave.drawToView(mRealDrawList);
                mRealDrawList.clear();
            }

        }

        Log.i("draw","检测异常");

        //TimeShow
        int frq = mTotalDataCount % mSampleRate;
        //自动检测异常
        if (frq == 0) {
            if (isSampling) {
                // run() is called directly, so this runs on the draw thread before the check
                // below, and no new thread starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSampleTimeForShow = (mDataCount / mSampleRate) + mSampleTimeOfDevice;
                        //测试显示
                        mConnectCallBack.recordTime(mSampleTimeForShow);
                    }
                }).run();
                // Runs only when abnormal display is on and RTECG has a result; message 3 hands
                // the result to the main thread.
                if (isAbnormalEnalbe && RTECG.getArrhymiaInfo(mArrhymiaResult)) {
                    mHandler.sendEmptyMessage(3);
                    mTotalDataCount = frq;
                }
            } else {
                // Cut back to the remainder, which is zero here, so the count stays small.
                mTotalDataCount = frq;
            }
        }

        //节点维护
        mPieceData.add(ecg);
        // The window never exceeds mPieceLen: at 512 the oldest sample is removed after the check,
        // so each later sample brings it back to 512.
        int listLen = mPieceData.size();
        if (isSampling) {
            // Counts sampled data for isFrequencyReach.
            mInterval++;
            // listLen % mPieceLen is zero only when the window is full, so a flagged piece holds
            // the latest 512 samples and is saved at the first full window after the flag.
            if (isPieceProgressing && listLen % mPieceLen == 0) {
                Log.i("draw","保存异常片段");
                short[] pieces = MathUtil.convList2Arr(mPieceData);
                AbNormalECGPiece piece = new AbNormalECGPiece(null, mDeviceAddress, mUserFlag, mAbNormalCode, "", new Date());
                mSampleAssist.savePiece(piece,pieces);
                // Cleared so that one flag saves one piece.
                isPieceProgressing = false;
            }
        }
        if (listLen == mPieceLen) {
            mPieceData.remove(0);
        }
    }
}
