/*
 * Keeps one Bluetooth LE GATT link to a bound device alive and queues writes to it. connect() or
 * reConnect() (direct or via a scan) starts an attempt, and a one-second Timer abandons it after
 * MAX_CONN_TIME ticks. MyBluetoothGattCallback then drives the steps: link up, service discovery,
 * enable the normal notification, then the health notification, then report connected to
 * listeners. write() picks the health or normal write characteristic and queues a Request;
 * nextRequest() sends one at a time, gated by mOperationInProgress, which onCharacteristicWrite or
 * a 10 s timeout message on mHandler clears. Disconnects lead to delayed reconnects while a device
 * is bound and unConnect is true.
 */
package com.solmeza.multi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velraria.log.DeviceRebootLogManager;
import com.solmeza.multi.cmd.BaseCmdUtil;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.event.stat.EventStat;
import com.solmeza.multi.inter.IGetStrDeviceLog;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.AsyncTaskUtil;
import com.solmeza.multi.util.BleScanTool;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.LogUtil;
import com.solmeza.multi.util.MessageType;
import com.solmeza.multi.util.PairedDeviceUtils;
import com.solmeza.multi.util.PhoneSystemUtil;
import com.solmeza.multi.util.SPUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {

    /**
     * Service UUID checked by isInDfuMode after discovery; if it or the 0xFE59 one is present, the
     * normal notification setup is skipped and listeners get onInDfuMode instead.
     */
    public final static UUID RX_UPDATE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    //dfu mode
    public final static UUID RX_UPDATE_UUID_0XFE59 = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    //最大重连次数
    private static final int MAX_RECONNECT_COUNT = Integer.MAX_VALUE;
    /**
     * SPUtils key holding the wall-clock milliseconds of the last successful link, read back in
     * disconnectedSuccess to work out minutes online.
     */
    private static final String connecteTime = "connecteTime";
    //限制发送任务队列大小，避免过多积压
    private static final int MAX_CMD_QUEUE_SIZE = 10;
    //最大延迟时间
    private static final int MAX_DELAY = 1 * 60 * 1000;
    //蓝牙连接超时机制
    private int mConnTime = 0;
    /**
     * Ticks of the one-second connection timer before an attempt is abandoned. The task first runs
     * at delay 0, making mConnTime 1, so the 40th tick comes about 39 s after the attempt starts.
     */
    private final int MAX_CONN_TIME = 40;
    /**
     * Null whenever no attempt is being timed; callOnBleConnecting starts a timer only when this
     * is null, so one attempt never gets two timers.
     */
    private Timer mConnTimer = null;
    /**
     * Guards closing and nulling mBluetoothGatt in connect() and close(), so only one of them
     * closes a given GATT object.
     */
    private static final Object mLock = new Object();
    private static BleManager mInstance = null;
    /**
     * Passed to listeners by handleDfuMode; set on every connect() call, even one that is then
     * rejected.
     */
    private BleDevice currentDevice;//上次连接的蓝牙设备
    //重连次数
    private int mConnectFialCount = 0;
    //连接状态 0：未连接 1：正在连接 2：连接成功
    private int mConnectionState = 0;
    //蓝牙地址
    private String mBluetoothDeviceAddress;
    /**
     * Needed by connectGatt, so init() must run before any connect().
     */
    private Context mContext;
    /**
     * Gate for writeForce: a write is posted only while this handler does not report pending.
     */
    private PendingHandler mWriteHandler;
    /**
     * Write characteristics are looked up lazily on the first write of each kind and cached;
     * callOnBLEDisConnected and close() null them, so a new GATT gets a fresh lookup.
     */
    private BluetoothGattCharacteristic mWriteNormalGattCharacteristic;
    private BluetoothGattCharacteristic mWriteHealthGattCharacteristic;
    /**
     * Consecutive scan rounds that ended without finding the bound address. The retry delay is
     * count × 1000 ms capped at MAX_DELAY: 3 misses give 3000 ms, 60 or more give 60000 ms. It
     * resets when the device is found.
     */
    private int mScanFaildCount = 0;
    //阻塞蓝牙数据收发
    private boolean isResolverState = true;
    /**
     * Set true only in callOnBLEConnected, after the health notification is confirmed.
     * isDeviceConnected returns it and write() needs it, so writes are dropped until both
     * notifications are on.
     */
    private boolean mOpenNotificationSuccess;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT client, or null after close(); write paths check for null before use.
     */
    private BluetoothGatt mBluetoothGatt;
    private BleScanTool mBleScanTool = BleScanTool.getInstance();
    public IGetStrDeviceLog iGetStrDeviceLog;

    /**
     * Timestamp prefix for the send log in write(), with milliseconds after the bar.
     */
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss|SSS",
            Locale.CHINESE);
    //阻断强制重连
    public boolean unConnect = true;
    /**
     * Start of the current attempt, used only for the elapsed-seconds log lines.
     */
    private long startTime;
    /**
     * Copy-on-write, so listeners can be added or removed while mHandler is iterating over them.
     */
    private CopyOnWriteArrayList<AppBleListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Queue of write requests waiting to be sent
     */
    private final LinkedList<Request> mTaskQueue = new LinkedList<>();
    /**
     * A flag indicating whether a Request is currently being written to the device
     */
    private boolean mOperationInProgress;
    //开启通知
    private boolean notifyNormal;
    //开启健康通知
    private boolean enablePeerDeviceNotifyHealth;

    /**
     * Result of the last discoverServices() call; false triggers one retry after 200 ms.
     */
    private boolean mDiscoverServices;

    /**
     * Called from disconnectedSuccess when mConnectFialCount reaches MAX_RECONNECT_COUNT, after
     * the counter is reset and timeout listeners are posted.
     */
    public interface IReconnectCallBack {
        void reconnectFaild();
    }

    public IReconnectCallBack iReconnectCallBack;

    /**
     * True while receiverLog is collecting a text log from the device.
     */
    private boolean isStrLog = false;

    /**
     * Lets reConnect try one direct connection to the saved device. Once it is set, later calls in
     * the shown code go to scanning.
     */
    private boolean hasTryConnectByDirect = false;

    /**
     * Shared handler for listener callbacks, retries and the write timeout. Message what=0 is sent
     * 10 s after each characteristic write and removed in onCharacteristicWrite.
     * removeCallbacksAndMessages(null) in connectedSuccess and callOnBLEDisConnected also drops
     * pending scan retries and timeouts.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The write got no callback within 10 s. If more than 10 requests have piled up, they
            // are all dropped and the link is torn down; in every case the gate is released so the
            // queue keeps moving.
            if (mOperationInProgress) {
                ProtocolUtils.getInstance().showMessage("命令发送超时了 , 当前队列长度 = " + mTaskQueue.size(), MessageType.TYPE_BLUETHOOTH_CONNECT);
                if (mTaskQueue.size() > MAX_CMD_QUEUE_SIZE) {
                    ProtocolUtils.getInstance().showMessage("当前队列长度超过" + MAX_CMD_QUEUE_SIZE + "个 , 清空队列", MessageType.TYPE_BLUETHOOTH_CONNECT);
                    mTaskQueue.clear();
                    disconnectBluethoothConnection();
                }
                mOperationInProgress = false;
                nextRequest();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Registered with ProtocolUtils in init(); gets scan results and the end-of-scan signal.
     */
    private BleScanTool.ScanDeviceListener scanDevice = new BleScanTool.ScanDeviceListener() {

        @Override
        public void onFind(BleDevice device) {
            // With no bound device, scan results never lead to a connection.
            if (!isBind()) {
                return;
            }
            ProtocolUtils.getInstance().showMessage("扫描到的设备列表, device.toString() = " + device.toString(), MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (!isResolverState) {
                return;
            }
            // A later result for the same address would start a second connect; the flag is reset
            // in callOnBleConnecting, callOnBLEDisConnected and close().
            if (isScanDevice) {
                return;
            }
            if (device != null) {
                // Matches against getMac(), which is the bound address or, if none is saved, the
                // last attempted one.
                if (!TextUtils.isEmpty(device.mDeviceAddress) && device.mDeviceAddress.equals(getMac())) {
                    isScanDevice = true;
                    mScanFaildCount = 0;
                    ProtocolUtils.getInstance().showMessage("找到设备, 停止扫描, 去连接设备......", MessageType.TYPE_BLUETHOOTH_CONNECT);
                    // Scanning is stopped before connecting; connect() stops it again if it is
                    // still running.
                    ProtocolUtils.getInstance().scanDevices(false);
                    connect(device);
                }
            }
        }

        @Override
        public void onFinish() {
            if (!isBind()) {
                return;
            }
            ProtocolUtils.getInstance().showMessage("扫描结束", MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (!isResolverState) {
                return;
            }
            if (isScanDevice) {
                return;
            }
            // Backoff grows one second per missed round, e.g. the 5th miss in a row waits 5000 ms
            // before reConnect scans again.
            mScanFaildCount++;
            int delay = mScanFaildCount * 1000;
            if (delay > MAX_DELAY) {
                delay = MAX_DELAY;
            }
            ProtocolUtils.getInstance().showMessage("未扫描到设备，过" + "[" + delay + "]" + "秒后再去扫描", MessageType.TYPE_BLUETHOOTH_CONNECT);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    reConnect();
                }
            }, delay);
            EventStat.onConnectFailedEffectCause("未扫描到已绑定的设备");
        }
    };
    private int statEventReconnectTimes = 0;
    private boolean statEventIsConnectToDevice = false;
    private long statEventLastStartConnectTimeMs = 0;
    private int discoverServicesCount = 0;
    private boolean isScanDevice;

    /**
     * Lazily created singleton; synchronized so callers on different threads share one instance.
     */
    public static synchronized BleManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleManager();
        }
        return mInstance;
    }

    private BleManager() {
    }

    /**
     * Must run before connect(). mWriteHandler is bound to the calling thread's Looper, so the
     * call must come from a thread that has one.
     */
    public void init(Context context) {
        mContext = context;
        mBluetoothAdapter = mBleScanTool.getBluetoothAdapter();
        mWriteHandler = new PendingHandler(Looper.myLooper());
        ProtocolUtils.getInstance().setScanDeviceListener(scanDevice);
    }


    // [start]蓝牙连接相关操作
    private boolean getAndroidSystemVersionLessThanFive() {
        // True on API 20 and below; on those versions connectGatt, discoverServices and disconnect
        // are posted to mHandler instead of being called directly.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * 根据BleDevice来连接蓝牙
     */
    public boolean connect(final BleDevice device) {
        // Turns callback processing back on in case DFU handling or setResolverState(false) turned
        // it off. The device is saved as the last connected one before any check can reject the
        // call.
        isResolverState = true;
        currentDevice = device;
        BleSharedPreferences.getInstance().saveLastConnectedDeviceInfo(device);
        //1、判断蓝牙是否开启
        if (!mBleScanTool.isBluetoothOpen()) {
            ProtocolUtils.getInstance().showMessage("蓝牙未打开,不连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //2、判断蓝牙地址是否为空
        if (TextUtils.isEmpty(device.mDeviceAddress)) {
            ProtocolUtils.getInstance().showMessage("蓝牙地址为空,不连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //, 过滤正在连接中
        if (deviceConnecting()) {
            ProtocolUtils.getInstance().showMessage("设备正在连接中,不连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //, 过滤连接成功过的的设备
        if (isConnBluetoothSuccess()) {
            ProtocolUtils.getInstance().showMessage("蓝牙连接成功,不连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //, 判断远程设备是否为null
        final BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.mDeviceAddress);
        if (remoteDevice == null) {
            ProtocolUtils.getInstance().showMessage("获取的远程设备不存在,不连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        } else {
            if (!TextUtils.isEmpty(remoteDevice.getName())) {
                BleSharedPreferences.getInstance().setDeviceName(remoteDevice.getName());
            }
        }
        //, 连接前关闭上次的Gatt连接
        synchronized (mLock) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        //, 检查设备配对状态
        BluetoothDevice bluetoothDevice = PairedDeviceUtils.getPairedDeviceByMacAddress(device.mDeviceAddress);
        if (bluetoothDevice != null) {
            ProtocolUtils.getInstance().showMessage("[BaseConnect] connect() device is in paired state, and remove this state.", MessageType.TYPE_BLUETHOOTH_CONNECT);
            PairedDeviceUtils.removeBondState(bluetoothDevice);
        }
        //停止扫描
        if (BleScanTool.getInstance().isScanning()) {
            ProtocolUtils.getInstance().scanDevices(false);
        }
        // Sets state 1, resets per-attempt flags and starts the timeout timer before connectGatt,
        // so a posted connectGatt on old versions is timed too.
        callOnBleConnecting(device.mDeviceAddress);
        //, 连接
        if (getAndroidSystemVersionLessThanFive()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // autoConnect is false, so this is a direct attempt; each attempt gets a new
                    // callback instance.
                    mBluetoothGatt = remoteDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
                }
            });
        } else {
            mBluetoothGatt = remoteDevice.connectGatt(mContext, false, new MyBluetoothGattCallback());
        }
        // True only means an attempt was started; the outcome arrives in onConnectionStateChange
        // or the connection timer.
        return true;
    }

    //, 重连一次
    public boolean reConnect() {

        //1、判断蓝牙是否开启
        if (!mBleScanTool.isBluetoothOpen()) {
            ProtocolUtils.getInstance().showMessage("蓝牙未开启,不重连....", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //, 正在连接中过滤
        if (deviceConnecting()) {
            ProtocolUtils.getInstance().showMessage("正在连接中,不重连......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //2、判断是否连接成功
        if (isConnBluetoothSuccess()) {
            ProtocolUtils.getInstance().showMessage("蓝牙连接成功,不重连......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return false;
        }
        //3、开始去连接
        ProtocolUtils.getInstance().showMessage("设备未被连接,正在尝试重连......", MessageType.TYPE_BLUETHOOTH_CONNECT);

        BleDevice lastDevice = BleSharedPreferences.getInstance().getLastConnectedDeviceInfo();

        if (!isNeedScan() && lastDevice != null && !hasTryConnectByDirect) {
            hasTryConnectByDirect = true;
            ProtocolUtils.getInstance().showMessage("设备未被连接,直接连接", MessageType.TYPE_BLUETHOOTH_CONNECT);
            connect(lastDevice);
        } else {
            ProtocolUtils.getInstance().showMessage("设备未被连接,先扫描设备......", MessageType.TYPE_BLUETHOOTH_CONNECT);
            ProtocolUtils.getInstance().scanDevices();
        }

        // Keeps the earliest start across retries, so the success stat measures from the first
        // attempt; callOnBLEConnected clears it.
        if (statEventLastStartConnectTimeMs == 0) {
            statEventLastStartConnectTimeMs = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Runs on the Timer's own thread every 1000 ms, starting at once. At MAX_CONN_TIME it stops
     * itself, disconnects, notifies listeners (the timeout callback only when unbound), closes the
     * GATT and, if bound and unConnect allows, reconnects.
     */
    private void startConnTimer() {
        if (mConnTimer == null) {
            mConnTimer = new Timer();
        }
        mConnTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mConnTime++;
                ProtocolUtils.getInstance().showMessage("连接计时器 ====> 连接中 , 连接时间 = " + mConnTime, MessageType.TYPE_BLUETHOOTH_CONNECT);
                if (mConnTime >= MAX_CONN_TIME) {
                    ProtocolUtils.getInstance().showMessage("连接计时器 ====> 连接超时", MessageType.TYPE_BLUETHOOTH_CONNECT);
                    cancelConnTimer();
                    if (isBind()) {
                        disconnectBluethoothConnection();
                    } else {
                        disconnectBluethoothConnection();
                        callOnBleConnectOutTime();
                    }
                    callOnBLEDisConnected();
                    close();
                    if (isBind() && unConnect) {
                        reConnect();
                    }
                    EventStat.onConnectFailed();
                }
            }
        }, 0, 1000);
    }

    /**
     * Called on every connection state change and on full connection; resetting mConnTime lets the
     * next attempt count from zero.
     */
    public void cancelConnTimer() {
        mConnTime = 0;
        if (mConnTimer != null) {
            mConnTimer.cancel();
            mConnTimer = null;
        }
    }
    // [end]蓝牙连接相关操作

    // [start]蓝牙数据读写相关操作
    private void handleTaskQueue() {
        if (mTaskQueue.size() > MAX_CMD_QUEUE_SIZE) {
            ProtocolUtils.getInstance().showMessage("发送队列数量超限，强制移除旧命令，保留最后2个命令", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            for (int i = 0; i < MAX_CMD_QUEUE_SIZE - 2; i++) {
                mTaskQueue.pollFirst();
            }
        }
    }

    /**
     * Only for non-success GATT statuses. If the link had reached connectedSuccess, the event
     * counts as a break; otherwise as a failed connect. The flag is then cleared.
     */
    private void statConnectFailOrBreakEvent(int status, int newState) {
        if (!isBind()) {
            return;
        }
        if (statEventIsConnectToDevice) {
            EventStat.onConnectBreak("status=" + status + ",newState=" + newState);
        } else {
            String method = "(" + status + "," + newState + ")";
            EventStat.onConnectFailedEffectCause("GATT错误" + method);
        }
        statEventIsConnectToDevice = false;
    }

    /**
     * Handles every disconnect callback and every non-success status. Listeners are always told
     * first; the rest runs only for a bound device. Online time uses integer minutes, e.g. 125 s
     * since the saved connect time gives 2. The persistent "unLine" count goes up by one.
     */
    private void disconnectedSuccess() {
        callOnBLEDisConnected();
        if (!isBind()) {
            return;
        }
        long connTime = (long) SPUtils.get(connecteTime, 0l);
        long useTime = ((System.currentTimeMillis() - connTime) / 1000) / 60;
        int times = (int) SPUtils.get("unLine", 0);
        times++;
        SPUtils.put("unLine", times);
        EventStat.onOnlineTime(useTime);
        ProtocolUtils.getInstance().showMessage("蓝牙连接持续时长[" + useTime + "]分钟," + "断线次数:" + times, MessageType.TYPE_BLUETHOOTH_CONNECT);
        //1、蓝牙是否开启
        if (!mBleScanTool.isBluetoothOpen()) {
            ProtocolUtils.getInstance().showMessage("蓝牙未开启", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return;
        }
        //2、设备地址是否为null
        if (TextUtils.isEmpty(getMac())) {
            ProtocolUtils.getInstance().showMessage("蓝牙地址为空", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return;
        }
        //3、判断是否连接成功
        if (isConnBluetoothSuccess()) {
            ProtocolUtils.getInstance().showMessage("蓝牙连接成功", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return;
        }

        if (!unConnect) {
            ProtocolUtils.getInstance().showMessage("断线不再重连", MessageType.TYPE_BLUETHOOTH_CONNECT);
            return;
        }
        // Reconnects wait 10 s, or 60 s on every 5th failure in a row: failures 1–4 wait 10 s, 5
        // waits 60 s, 6–9 wait 10 s. The sleep runs in doInBackground, and reConnect runs in
        // onPostExecute.
        mConnectFialCount++;
        ProtocolUtils.getInstance().showMessage("蓝牙连接失败,重连次数:" + mConnectFialCount, MessageType.TYPE_BLUETHOOTH_CONNECT);

        if (mConnectFialCount < MAX_RECONNECT_COUNT) {
            // reconnectDelay
            new AsyncTaskUtil().setIAsyncTaskCallBack(new AsyncTaskUtil.IAsyncTaskCallBack() {

                @Override
                public void onPostExecute(Object object) {
                    ProtocolUtils.getInstance().showMessage("");
                    reConnect();
                }

                @Override
                public Object doInBackground(String... params) {
                    long connectWaitTime = mConnectFialCount % 5 == 0 ? 60 * 1000 : 10 * 1000;
                    try {
                        Thread.sleep(connectWaitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).execute("");
        } else {
            mConnectFialCount = 0;
            callOnBleConnectOutTime();
            if (iReconnectCallBack != null) {
                iReconnectCallBack.reconnectFaild();
            }
            EventStat.onConnectFailed();
        }

    }

    /**
     * The GATT link is up but nothing can be written yet. State 2 is set here, while
     * isDeviceConnected stays false until both notifications are on. Pending handler work is
     * dropped and failure counters reset. Service discovery follows; it is retried once after 200
     * ms, and a second failure disconnects.
     */
    private void connectedSuccess() {
        statEventIsConnectToDevice = true;
        ProtocolUtils.getInstance().showMessage("蓝牙连接成功处理" + " ====> 从连接开始到连上蓝牙总用时 = "
                + (System.currentTimeMillis() - startTime) / 1000, MessageType.TYPE_BLUETHOOTH_CONNECT);
        SPUtils.put(connecteTime, System.currentTimeMillis());
        mHandler.removeCallbacksAndMessages(null);
        mConnectFialCount = 0;
        discoverServicesCount = 0;
        mConnectionState = 2;
        if (mBluetoothGatt != null) {
            if (getAndroidSystemVersionLessThanFive()) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mDiscoverServices = BleManager.this.mBluetoothGatt.discoverServices();
                        if (!mDiscoverServices) {
                            ProtocolUtils.getInstance().showMessage("开启通知服务失败，则再去尝试1次", MessageType.TYPE_BLUETHOOTH_CONNECT);
                            // 开启通知服务失败，则再去尝试1次
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mDiscoverServices = BleManager.this.mBluetoothGatt.discoverServices();
                                    EventStat.onTest("discoverServices", mDiscoverServices);
                                    if (!mDiscoverServices) {
                                        serviceDiscoverFail();
                                    }
                                }
                            }, 200);
                        }
                    }
                });
            } else {
                mDiscoverServices = mBluetoothGatt.discoverServices();
                if (!mDiscoverServices) {
                    ProtocolUtils.getInstance().showMessage("开启通知服务失败，则再去尝试1次", MessageType.TYPE_BLUETHOOTH_CONNECT);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mDiscoverServices = BleManager.this.mBluetoothGatt.discoverServices();
                            EventStat.onTest("discoverServices", mDiscoverServices);
                            if (!mDiscoverServices) {
                                serviceDiscoverFail();
                            }
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Before anything else, a device exposing an update service is handed to handleDfuMode, and
     * further callbacks are ignored. Otherwise the write gate is released so queued requests go
     * out, listeners hear of the discovery, and the normal notification is enabled. Its descriptor
     * write finishes in onDescriptorWrite. A failed enable is retried once after 200 ms.
     */
    private void serviceDiscoverSuccess(final BluetoothGatt gatt, int status) {
        ProtocolUtils.getInstance().showMessage("开启服务成功", MessageType.TYPE_BLUETHOOTH_CONNECT);

        if (isInDfuMode(gatt)) {
            isResolverState = false;
            ProtocolUtils.getInstance().showMessage("device in dfu mode", MessageType.TYPE_BLUETHOOTH_CONNECT);
            handleDfuMode();
            return;
        }

        mOperationInProgress = false;
        nextRequest();
        notifyServiceDiscover(gatt, status);

        discoverServicesCount = 0;
        notifyNormal = BleGattAttributes.enablePeerDeviceNotifyNormal(gatt, true);
        ProtocolUtils.getInstance().showMessage("开启第1个通知" + (notifyNormal ? "成功" : "失败"), MessageType.TYPE_BLUETHOOTH_CONNECT);
        if (!notifyNormal) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ProtocolUtils.getInstance().showMessage("开启第1个通知失败，则再去尝试1次", MessageType.TYPE_BLUETHOOTH_CONNECT);
                    notifyNormal = BleGattAttributes.enablePeerDeviceNotifyNormal(gatt, true);
                    ProtocolUtils.getInstance().showMessage("开启第1个通知" + (notifyNormal ? "成功" : "失败"), MessageType.TYPE_BLUETHOOTH_CONNECT);
                    EventStat.onTest("NotifyNormal-1", notifyNormal);
                    if (!notifyNormal) {
                        openNormalNotifyFail();
                    }
                }
            }, 200);
        }
    }

    /**
     * Runs on mHandler: drops the link, turns off automatic reconnects and passes the last
     * connect() device to each listener.
     */
    private void handleDfuMode() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                disconnectBluethoothConnection();
                getInstance().unConnect = false;
                for (AppBleListener listener : mListeners) {
                    listener.onInDfuMode(currentDevice);
                }
            }
        });

    }

    /**
     * Counts the failure and drops the link; any reconnect then comes from the disconnect callback
     * through disconnectedSuccess.
     */
    private void serviceDiscoverFail() {
        EventStat.onConnectFailedEffectCause("发现服务失败");
        discoverServicesCount++;
        ProtocolUtils.getInstance().showMessage("开启服务失败，次数 = " + discoverServicesCount, MessageType.TYPE_BLUETHOOTH_CONNECT);
        disconnectBluethoothConnection();
    }

    /**
     * Also reached when either descriptor write fails in onDescriptorWrite, not only the normal
     * one.
     */
    private void openNormalNotifyFail() {
        EventStat.onConnectFailedEffectCause("开启通知失败");
        discoverServicesCount++;
        ProtocolUtils.getInstance().showMessage("开启服务失败，次数 = " + discoverServicesCount, MessageType.TYPE_BLUETHOOTH_CONNECT);
        disconnectBluethoothConnection();
    }

    private void openHealthNotifyFail() {
        EventStat.onConnectFailedEffectCause("开启通知失败");
        discoverServicesCount++;
        ProtocolUtils.getInstance().showMessage("开启服务失败，次数 = " + discoverServicesCount, MessageType.TYPE_BLUETHOOTH_CONNECT);
        disconnectBluethoothConnection();
    }

    /**
     * Listeners are called on mHandler, not on the GATT callback thread.
     */
    private void notifyServiceDiscover(final BluetoothGatt gatt, final int status) {
        ProtocolUtils.getInstance().showMessage("BleSharedPreferences.getInstance().getIsRebootCmd() = " + BleSharedPreferences.getInstance().getIsRebootCmd(), MessageType.TYPE_BLUETHOOTH_CONNECT);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AppBleListener listener : mListeners) {
                    listener.onServiceDiscover(gatt, status);
                }
            }
        });
    }

    /**
     * Second step of the notification chain. A confirmed normal notification leads to enabling the
     * health one, and a confirmed health one reports the link as connected. Only a first
     * descriptor byte of 0x01, the notification-enable value of the standard client configuration
     * descriptor, counts as enabled; any other value stops the chain here.
     */
    private void openSecondNotifition(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor) {
        ProtocolUtils.getInstance().showMessage("descriptor.getCharacteristic().getUuid() = " + descriptor.getCharacteristic().getUuid(), MessageType.TYPE_BLUETHOOTH_CONNECT);
        mOperationInProgress = false;
        nextRequest();
        if (BleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
            boolean enabled = descriptor.getValue()[0] == 0x01;
            ProtocolUtils.getInstance().showMessage("enabled characteristic : " + enabled, MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (enabled) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (BleGattAttributes.NOTIFY_UUID_HEALTH.equals(uuid)) {
                    callOnBLEConnected(gatt);
                } else if (BleGattAttributes.NOTIFY_UUID_NORMAL.equals(uuid)) {
                    enablePeerDeviceNotifyHealth = BleGattAttributes.enablePeerDeviceNotifyHealth(gatt, true);
                    ProtocolUtils.getInstance().showMessage("开启第2个通知" + (enablePeerDeviceNotifyHealth ? "成功" : "失败"), MessageType.TYPE_BLUETHOOTH_CONNECT);
                    if (!enablePeerDeviceNotifyHealth) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ProtocolUtils.getInstance().showMessage("开启第2个通知失败，则再去尝试1次", MessageType.TYPE_BLUETHOOTH_CONNECT);
                                enablePeerDeviceNotifyHealth = BleGattAttributes.enablePeerDeviceNotifyHealth(gatt, true);
                                ProtocolUtils.getInstance().showMessage("开启第2个通知"
                                        + (enablePeerDeviceNotifyHealth ? "成功" : "失败"), MessageType.TYPE_BLUETHOOTH_CONNECT);
                                EventStat.onTest("NotifyHealth-2", enablePeerDeviceNotifyHealth);
                                if (!enablePeerDeviceNotifyHealth) {
                                    openHealthNotifyFail();
                                }
                            }
                        }, 200);
                    }
                }
            }
        }
    }

    /**
     * Text-log capture: a packet starting with bytes 33, 11 starts it. The following 20-byte
     * packets are written as comma-separated signed ints, e.g. bytes 1 and -2 give "1,-2,". The
     * first packet of any other length ends it and calls iGetStrDeviceLog. values must hold at
     * least two bytes. The start check runs after the capture block, so the start packet is not
     * itself logged as data.
     */
    public void receiverLog(byte[] values) {
        ProtocolUtils.getInstance().showMessage("data.length:" + values.length + ",isStrLog:" + isStrLog, MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
        if (isStrLog) {
            if (values.length != 20) {
                ProtocolUtils.getInstance().showMessage("接收文本日志结束........", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
                //终端文本日志代码结束
                LogUtil.writeStrDeviceLog("获取手环的文本日志成功");
                isStrLog = false;
                if (iGetStrDeviceLog != null) {
                    iGetStrDeviceLog.getStrDeviceLogSuccess();
                }
            } else {
                //正在接收终端文本日志代码
                StringBuilder r = new StringBuilder();
                for (byte b : values) {
                    r.append((int) b + ",");
                }
                ProtocolUtils.getInstance().showMessage(r.toString());
                LogUtil.writeStrDeviceLog(r.toString());
            }
        }
        if (values[0] == 33 && (int) values[1] == 11) {
            ProtocolUtils.getInstance().showMessage("开始接收文本日志........", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            //开始接收终端文本日志代码
            StringBuffer msg = new StringBuffer();
            msg.append("\n蓝牙连接状态:" + BleManager.getInstance().isDeviceConnected());
            msg.append("\n 开始获取手环的文本日志");
            LogUtil.writeStrDeviceLog(msg.toString());
            isStrLog = true;
        }
    }

    /**
     * Drops unsent requests and opens the gate; a timeout message already armed on mHandler stays
     * armed.
     */
    public void clearTaskQueue() {
        mTaskQueue.clear();
        mOperationInProgress = false;
    }

    /**
     * Posts write() onto mWriteHandler's thread. It returns postF's result, or false without
     * posting while the handler reports pending.
     */
    public synchronized boolean writeForce(final byte[] cmd) {
        if (!mWriteHandler.pending()) {
            return mWriteHandler.postF(new Runnable() {

                @Override
                public void run() {
                    write(cmd);
                }
            });
        } else {
            ProtocolUtils.getInstance().showMessage("invalid state.(write)", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            return false;
        }
    }

    /**
     * Public send path. Commands are dropped silently until notifications are fully enabled.
     * BaseCmdUtil.isHealthCmd chooses the health or normal write characteristic; a failed lookup
     * logs and drops the command.
     */
    public synchronized void write(final byte[] cmd) {
        if (!isDeviceConnected()) {
            return;
        }

        if (mBluetoothGatt == null) {
            ProtocolUtils.getInstance().showMessage("mBluetoothGatt is null!", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            //由於之前本類有強制複位,可能會有mBluetoothGatt為空,在此加此判斷
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(sdf3.format(new Date()));
        sb.append("write : send > ");
        String sendStr = "[" + ByteDataConvertUtil.bytesToHexString(cmd) + "]";
        sb.append(sendStr);
        sb.append("\r\n");
        ProtocolUtils.getInstance().showMessage(sb.toString(), MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
        sb.delete(0, sb.length() - 1);

        if (BaseCmdUtil.isHealthCmd(cmd)) {
            if (mWriteHealthGattCharacteristic == null) {
                mWriteHealthGattCharacteristic = BleGattAttributes.getHealthWriteCharacteristic(mBluetoothGatt);
                if (mWriteHealthGattCharacteristic == null) {
                    ProtocolUtils.getInstance().showMessage("mWriteHealthGattCharacteristic is nul", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
                    return;
                }
            }
            write(mBluetoothGatt, mWriteHealthGattCharacteristic, cmd);
        } else {
            if (mWriteNormalGattCharacteristic == null) {
                mWriteNormalGattCharacteristic = BleGattAttributes.getNormalWriteCharacteristic(mBluetoothGatt);
                if (mWriteNormalGattCharacteristic == null) {
                    ProtocolUtils.getInstance().showMessage("mWriteNormalGattCharacteristic is nul", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
                    return;
                }
            }
            write(mBluetoothGatt, mWriteNormalGattCharacteristic, cmd);
        }
    }

    /**
     * Adds to the tail and tries to send right away; a null task is refused with false.
     */
    public boolean enqueue(final Request task) {
        if (task != null) {
            mTaskQueue.add(task);
            ProtocolUtils.getInstance().showMessage("添加了1条消息,消息队列里面有<" + mTaskQueue.size() + ">条消息等待发送 mOperationInProgress:" + mOperationInProgress, MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            nextRequest();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends at most one request at a time. The value is set on the characteristic and the flag
     * raised before writing. If the write cannot start, the flag drops and the next request is
     * tried at once, so a run of failing requests drains in one call.
     */
    private void nextRequest() {
        ProtocolUtils.getInstance().showMessage("...mOperationInProgress:" + mOperationInProgress, MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
        // 如果队列在执行具体消息，就先不执行下条消息，避免发送过快导致丢包
        if (mOperationInProgress) {
            return;
        }
        // 从消息队列中取出下一条消息
        if (mTaskQueue.size() == 0) {
            return;
        }

        Request request = null;
        try {
            request = mTaskQueue.poll();
        } catch (NoSuchElementException e2) {
            e2.printStackTrace();
        }
        if (request == null) {
            return;
        }

        final BluetoothGattCharacteristic characteristic = request.characteristic;
        final byte[] value = request.value;
        // 发送消息
        final boolean result;
        characteristic.setValue(value);
        mOperationInProgress = true;

        result = internalWriteCharacteristic(characteristic);
        if (!result) {
            // 发送消息失败，尝试下条消息
            mOperationInProgress = false;
            nextRequest();
        }
    }

    /**
     * Wraps the bytes and characteristic in a Request and queues it; a null characteristic is only
     * logged.
     */
    private synchronized void write(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic c, byte[] content) {
        if (c != null && (c.getProperties() | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            ProtocolUtils.getInstance().showMessage("向蓝牙设备发送数据 , write [" + ByteDataConvertUtil.bytesToHexString(content) + "]", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            Request request = Request.newWriteRequest(c, content);
            enqueue(request);
        } else {
            if (c == null) {
                ProtocolUtils.getInstance().showMessage("发送数据失败 , c is null", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            } else {
                ProtocolUtils.getInstance().showMessage("发送数据失败 , c.getProperties():" + c.getProperties(), MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            }
        }
    }

    /**
     * Returns false without sending when there is no GATT or the characteristic has neither write
     * property. Otherwise it arms the 10 s timeout (what=0) before writeCharacteristic, and
     * mHandler handles it if no write callback arrives.
     */
    private boolean internalWriteCharacteristic(BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null)
            return false;

        // Check characteristic property
        final int properties = characteristic.getProperties();
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
            return false;
        ProtocolUtils.getInstance().showMessage("发送消息 , 还有<" + mTaskQueue.size() + ">条消息未发送", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
        ProtocolUtils.getInstance().showMessage("gatt.writeCharacteristic(" + characteristic.getUuid() + ")", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
        // 发送超时检测
        mHandler.sendEmptyMessageDelayed(0, 10000);
        return gatt.writeCharacteristic(characteristic);
    }
    // [end]蓝牙数据读写相关操作

    protected static final class Request {

        private enum Type {
            CREATE_BOND, WRITE, READ, WRITE_DESCRIPTOR, READ_DESCRIPTOR, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS, READ_BATTERY_LEVEL, ENABLE_BATTERY_LEVEL_NOTIFICATIONS, DISABLE_BATTERY_LEVEL_NOTIFICATIONS, ENABLE_SERVICE_CHANGED_INDICATIONS
        }

        private BluetoothGattCharacteristic characteristic;
        private byte[] value;

        private Request(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }

        public static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value) {
            return new Request(characteristic, value);
        }
    }

    /**
     * While false, scan results and the state, discovery and descriptor callbacks are ignored;
     * characteristic change and write callbacks still run.
     */
    public boolean isResolverState() {
        return isResolverState;
    }

    public void setResolverState(boolean commandState) {
        this.isResolverState = commandState;
    }

    /**
     * Listener calls are posted to mHandler, so they run after the current code returns.
     */
    public void callOnBleConnectOutTime() {
        ProtocolUtils.getInstance().showMessage("连接超时处理", MessageType.TYPE_BLUETHOOTH_CONNECT);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AppBleListener listener : mListeners) {
                    listener.onBLEConnectTimeOut();
                }
            }
        });
    }

    /**
     * Starts an attempt: remembers the address for getMac, resets per-attempt flags and sets state
     * 1, then notifies listeners and starts the timer if none is running.
     */
    private void callOnBleConnecting(String address) {
        ProtocolUtils.getInstance().showMessage("设备未被连接,正在连接中...", MessageType.TYPE_BLUETHOOTH_CONNECT);
        mBluetoothDeviceAddress = address;

        startTime = System.currentTimeMillis();
        isScanDevice = false;
        mOpenNotificationSuccess = false;
        mConnectionState = 1;
        //通知监听器设备正在连接中
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AppBleListener listener : mListeners) {
                    listener.onBLEConnecting(getMac());
                }
            }
        });
        if (mConnTimer == null) {
            startConnTimer();
        }

        if (statEventLastStartConnectTimeMs == 0) {
            statEventLastStartConnectTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Reached only when the health notification is confirmed. It logs the seconds since the first
     * attempt and resets those stats, stops the timer and sets mOpenNotificationSuccess, which
     * unblocks write().
     */
    private void callOnBLEConnected(final BluetoothGatt gatt) {
        EventStat.onConnectSuccess(((System.currentTimeMillis() - statEventLastStartConnectTimeMs) / 1000));
        statEventLastStartConnectTimeMs = 0;
        statEventReconnectTimes = 0;
        ProtocolUtils.getInstance().showMessage("蓝牙连接成功，总用时 = " + (System.currentTimeMillis() - startTime) / 1000, MessageType.TYPE_BLUETHOOTH_CONNECT);
        cancelConnTimer();
        ProtocolUtils.getInstance().setConnect();
        mOpenNotificationSuccess = true;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AppBleListener listener : mListeners) {
                    listener.onBLEConnected(gatt);
                }
            }
        });
    }

    /**
     * Clears pending handler work before posting the listener call, so that call is not removed
     * with it. The queue and cached characteristics are dropped so nothing is sent over a stale
     * GATT.
     */
    public void callOnBLEDisConnected() {
        ProtocolUtils.getInstance().showMessage("蓝牙断开连接......", MessageType.TYPE_BLUETHOOTH_CONNECT);
        mHandler.removeCallbacksAndMessages(null);
        mConnectionState = 0;
        ProtocolUtils.getInstance().setDisConnect();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AppBleListener listener : mListeners) {
                    listener.onBLEDisConnected(getMac());
                }
            }
        });
        clearTaskQueue();
        mWriteHealthGattCharacteristic = null;
        mWriteNormalGattCharacteristic = null;
        isScanDevice = false;
        mOpenNotificationSuccess = false;
    }

    /**
     * Asks the GATT to disconnect but does not close it; the callback that follows leads to
     * disconnectedSuccess. For one specific phone brand and model it also closes at once and
     * notifies listeners directly.
     */
    public void disconnectBluethoothConnection() {
        ProtocolUtils.getInstance().setDisConnect();
        mOpenNotificationSuccess = false;
        mConnectionState = 0;
        if (mBluetoothGatt != null) {
            refreshDeviceCache(mBluetoothGatt);
            if (getAndroidSystemVersionLessThanFive()) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                        }
                    }
                });
            } else {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                }

                if (PhoneSystemUtil.getPhoneDeviceBrand().equalsIgnoreCase("Honor")
                        && PhoneSystemUtil.getPhoneSystemModel().equalsIgnoreCase("CHM-TL00")) {
                    close();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (AppBleListener listener : mListeners) {
                                listener.onBLEDisConnected(getMac());
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Releases the GATT and resets all link and queue state; afterwards a new connect() has to
     * build a new GATT.
     */
    public void close() {
        statEventIsConnectToDevice = false;
        ProtocolUtils.getInstance().showMessage("关闭蓝牙资源", MessageType.TYPE_BLUETHOOTH_CONNECT);
        ProtocolUtils.getInstance().setDisConnect();
        mConnectionState = 0;

        clearTaskQueue();

        mWriteHealthGattCharacteristic = null;
        mWriteNormalGattCharacteristic = null;

        isScanDevice = false;
        discoverServicesCount = 0;
        mOperationInProgress = false;
        mOpenNotificationSuccess = false;

        synchronized (mLock) {
            if (mBluetoothGatt != null) {
                try {
                    mBluetoothGatt.close();
                } catch (NullPointerException e) {

                    ProtocolUtils.getInstance().showMessage(e.getMessage(), MessageType.TYPE_BLUETHOOTH_CONNECT);
                }
                refreshDeviceCache(mBluetoothGatt);
                mBluetoothGatt = null;
            }
        }
    }

    /**
     * Calls BluetoothGatt's non-public "refresh" method by reflection; any failure, such as the
     * method being absent, is only logged.
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                refreshMethod.invoke(gatt, new Object[0]);
            }
        } catch (Exception e) {
            ProtocolUtils.getInstance().showMessage(e.getMessage());
        }
    }

    /**
     * True only once both notifications are on; isConnBluetoothSuccess is true as soon as the GATT
     * link is up.
     */
    public boolean isDeviceConnected() {
        return mOpenNotificationSuccess;
    }

    // , 蓝牙连接成功
    public boolean isConnBluetoothSuccess() {
        return mConnectionState == 2;
    }

    // , 蓝牙连接进行中
    private boolean deviceConnecting() {
        return mConnectionState == 1;
    }

    /**
     * Prefers the bound address from preferences and otherwise uses the last attempted address,
     * which is null before any attempt.
     */
    public String getMac() {
        String bindDeviceAddr = BleSharedPreferences.getInstance().getBindDeviceAddr();
        if (TextUtils.isEmpty(bindDeviceAddr)) {
            return mBluetoothDeviceAddress;
        } else {
            return bindDeviceAddr;
        }
    }

    private boolean isBind() {
        return BleSharedPreferences.getInstance().getIsBind();
    }

    /**
     * Ignores null and listeners already registered.
     */
    public void setBleListener(AppBleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AppBleListener listener) {
        if (listener != null && !mListeners.isEmpty()) {
            mListeners.remove(listener);
        }
    }

    /**
     * Removing during the loop works because the copy-on-write list iterates over a snapshot.
     */
    public void clearListener() {
        for (AppBleListener listener : mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * True if either update service was found in the discovered services.
     */
    private boolean isInDfuMode(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(RX_UPDATE_UUID);
        final BluetoothGattService service0XFE59 = gatt.getService(RX_UPDATE_UUID_0XFE59);
        return service != null || service0XFE59 != null;
    }

    /**
     * True when the screen is interactive or PowerManager is unavailable, so reConnect tries a
     * direct connect only with the screen off. API 20 and above use isInteractive, older versions
     * isScreenOn.
     */
    private boolean isNeedScan() {

        PowerManager powerManager = (PowerManager) ProtocolUtils.getInstance().getContext().getSystemService(Context.POWER_SERVICE);

        if (powerManager == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // private inner class
    ///////////////////////////////////////////////////////////////////////////
    private class MyBluetoothGattCallback extends BluetoothGattCallback {

        /**
         * Ignored while resolver state is off. Any change stops the connection timer. Success with
         * connected goes to connectedSuccess, and success with disconnected goes to
         * disconnectedSuccess. Any other status is recorded and treated as a disconnect whatever
         * newState is.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ProtocolUtils.getInstance().showMessage("onConnectionStateChange , [status = " + status + ", newState = "
                    + newState + ",isResolverState = " + isResolverState + "]", MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (!isResolverState) {
                return;
            }
            cancelConnTimer();
            // 连接成功、连接断开，可以在这块做
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        connectedSuccess();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        disconnectedSuccess();
                        break;
                }
            } else {
                statConnectFailOrBreakEvent(status, newState);
                disconnectedSuccess();
            }
        }

        /**
         * Failure disconnects through serviceDiscoverFail; success continues the notification
         * setup.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ProtocolUtils.getInstance().showMessage("onServicesDiscovered , [status = " + status + ",isResolverState = " + isResolverState + "]", MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (!isResolverState) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                serviceDiscoverSuccess(gatt, status);
            } else {
                serviceDiscoverFail();
            }
        }

        /**
         * Each success moves the notification chain one step on; any failure drops the link.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ProtocolUtils.getInstance().showMessage("onDescriptorWrite ,  , isResolverState = " + isResolverState, MessageType.TYPE_BLUETHOOTH_CONNECT);
            if (!isResolverState) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 开启消息通知成功，可以和手环进行交互
                openSecondNotifition(gatt, descriptor);
            } else {
                // 开启消息通知失败，断开连接
                openNormalNotifyFail();
            }
        }

        // 接收消息
        @Override
        public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt,
                android.bluetooth.BluetoothGattCharacteristic characteristic) {
            // Received data is copied into a fixed 20-byte buffer, so every handler below gets a
            // 20-byte array.
            byte[] values = new byte[20];
            characteristic.getValue();
            BaseCmdUtil.copy(characteristic.getValue(), values);

            ProtocolUtils.getInstance().showMessage("接收到手环数据===" + ByteDataConvertUtil.bytesToHexString(values),
                    MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            // Device reboot-log responses are handled first and stop dispatch; then two fixed
            // header pairs pick specific callbacks, and anything else goes to both the general and
            // the health handlers.
            if (DeviceRebootLogManager.getManager().isDeviceLogCmd(values)) {
                DeviceRebootLogManager.getManager().handleDeviceRespond(values);
                return;
            }

            if ((values[0] == (byte) 0xf7) && (values[1] == (byte) 0xf7)) {
                ProtocolUtils.getInstance().showMessage("接收到获取设置最大心率预警值的命令", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
                Protocol.getInstance().callBackMaxHeartRateEarlyWarning();
            } else if ((values[0] == 0x03) && (values[1] == (byte) 0xE1)) {
                //防丢 自定义参数回调
                Protocol.getInstance().callBackSetCustomAntLiLostPara(values);
            } else if ((values[0] == 0x03) && (values[1] == (byte) 0xE2)) {
                //防丢 自定义开关回调
                Protocol.getInstance().callBackSetCustomAntLiLostSwitch(values);
            } else {
                Protocol.getInstance().ReceiveDatafromBle(values);
                Protocol.getInstance().callBackHealth(values);
            }
        }

        // 发送消息
        @Override
        public void onCharacteristicWrite(android.bluetooth.BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
            // The write status is not checked, so any callback counts as completion. The timeout
            // is cancelled, then under the same lock as the synchronized write methods the queue
            // is trimmed, the gate released and the next request sent.
            Protocol.getInstance().tranDataSendComplete();
            String value = ByteDataConvertUtil.bytesToHexString(characteristic.getValue());
            ProtocolUtils.getInstance().showMessage("onCharacteristicWrite:" + value, MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            ProtocolUtils.getInstance().showMessage("发送消息成功 , 还有[" + mTaskQueue.size() + "]条消息未发送", MessageType.TYPE_BLETHOOTH_RECEIVE_SEND_LOG);
            mHandler.removeMessages(0);
            synchronized (BleManager.this) {
                handleTaskQueue();
                mOperationInProgress = false;
                // 发送消息成功，尝试下一条消息
                nextRequest();
            }

            LogUtil.writeInfo("send:" + value);
        }
    }
}
