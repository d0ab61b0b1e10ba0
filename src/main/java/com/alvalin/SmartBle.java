/*
 * Keeps a single, lazily created coordinator for a BLE link to one stored device, and relays its
 * events to registered listeners. init() stores the application context, registers a receiver for
 * adapter on/off, binds the protocol object and creates the command queue. connect() loads the
 * saved device, reuses or builds a GattDevice and registers mDeviceListener on it. The GattDevice
 * callbacks update mBleState and mIsReady and fan out by listener type. The protocol sends reads
 * and writes through mBleDeviceManager, and its decoded notifications return through
 * mNotificationListener to every ANotificationListener. connect() and setBluetoothLeDevice() read
 * and write storage through mContext, so init() must run before them.
 */
package com.alvalin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alvalin.blecore.common.BleConfig;
import com.alvalin.blecore.common.BleExceptionCode;
import com.alvalin.blecore.common.UUIDStorage;
import com.alvalin.blecore.device.readwrite.Command;
import com.alvalin.blecore.exception.BleException;
import com.alvalin.blecore.exception.ConnectException;
import com.alvalin.blecore.gatt.DeviceListener;
import com.alvalin.blecore.gatt.GattConnection;
import com.alvalin.blecore.gatt.GattDevice;
import com.alvalin.blecore.gatt.ReadCallback;
import com.alvalin.blecore.listener.AConncetStateLinstener;
import com.alvalin.blecore.listener.AConnectionListener;
import com.alvalin.blecore.listener.ANotificationListener;
import com.alvalin.blecore.listener.IBaseListener;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStorage;
import com.alvalin.blecore.scan.ScanBase;
import com.alvalin.blecore.util.ByteUtils;
import com.alvalin.future.FailCallback;
import com.alvalin.future.Future;
import com.alvalin.future.FutureUtils;
import com.alvalin.future.Promise;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceNotificationListener;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.AlvalinDeviceProtocal;
import com.alvalin.protocal.model.health.AutoUpdateData;
import com.alvalin.protocal.utils.Logger;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.msgpack.value.Value;

/**
 * Ble Operator. e.g.:Connect BLE.
 */
public class SmartBle {
    private static final String TAG = "SmartBle";
    private Context mContext;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private IPaceProtocal mAlvalinDeviceProtocal;
    /**
     * One static BleConfig shared by every caller and handed out unchanged by config().
     */
    private static BleConfig bleConfig = BleConfig.getInstance();
    private GattDevice mDevice;
    /**
     * Set true only in onConnectedReady(), after notifications are enabled on a non-null mDevice.
     * Cleared by close() and by a disconnect, and it decides whether close() announces
     * onDisconnected itself.
     */
    private boolean mIsReady = false;
    private boolean mIsDebugEnabled = false;
    /**
     * Iteration runs over a snapshot, so a listener may register or unregister from inside a
     * callback without a ConcurrentModificationException. The set semantics also stop one object
     * from being stored twice.
     */
    private final Set<IBaseListener> mListener = new CopyOnWriteArraySet<>();
    /**
     * Static flag read when the adapter turns back on, to decide whether to reconnect
     * automatically.
     */
    private static boolean mHasPair = false;
    private boolean mDataEnable = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton.
     * That thread is the first caller of getInstance(), so that caller must be on a thread with a
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Null until init() runs, which is why each disconnect path null-checks it.
     */
    private PaceCmdQueue mPaceCmdQueue;
    /**
     * Milliseconds passed to waitForUnbonded() by removeBond().
     */
    private static final long DFU_UNBOND_TIMEOUT = 10000;

    public void setMainLooper(Looper looper) {
        // Only forwards the looper to Promise's static setting; this class never reads it back.
        Promise.setMainLooper(looper);
    }

    /**
     * SmartBle ctor.
     */
    private SmartBle() {
    }

    /**
     * SmartBle Instance holder.
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE once, thread-safely, when getInstance() first
         * touches SingletonHolder.
         */
        private static final SmartBle INSTANCE = new SmartBle();
    }

    /**
     * get instance of SmartBle.
     *
     * @return instance of SmartBle
     */
    public static SmartBle getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Changed only by the mDeviceListener callbacks and the adapter-off path. connect() proceeds
     * only while the value is BLE_STATE_UNKNOW.
     */
    private int mBleState = BLE_STATE_UNKNOW;
    private static final int BLE_STATE_UNKNOW = 0;
    private static final int BLE_STATE_CONNECTING = 1;
    private static final int BLE_STATE_CONNECTED = 2;
    private static final int BLE_STATE_DISCONNECTING = 3;

    /**
     * Registered by init() for ACTION_STATE_CHANGED and used to drive reconnects and resets as the
     * adapter toggles.
     */
    private final BroadcastReceiver mAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1 when missing, so an intent carrying neither one counts as
            // an unchanged state and is dropped below.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            final int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            Logger.i(TAG, "onReceive. state = " + state + ", prevState = " + prevState);

            if (state == prevState) {
                return;
            }

            // The handling is deferred to mHandler's looper, so state changes and listener calls
            // run on that thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only STATE_ON and STATE_OFF act. The turning-on and turning-off transitions
                    // fall through and do nothing.
                    if (state == BluetoothAdapter.STATE_ON) {
                        onBluetoothTurnedOn();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        Logger.i(TAG, "BluetoothAdapter.STATE_OFF");

                        // Resetting to BLE_STATE_UNKNOW is what lets the reconnect on a later
                        // STATE_ON pass connect()'s state guard.
                        mBleState = BLE_STATE_UNKNOW;
                        if (mPaceCmdQueue != null) {
                            mPaceCmdQueue.onDeviceDisconnect();
                        }

                        for (IBaseListener l : mListener) {
                            if (l instanceof AConnectionListener) {
                                ((AConnectionListener)l).onDisconnected();
                            }
                        }
                    }
                }
            });
        }

    };

    /**
     * Reconnects to the stored device only when the static pair flag is set. Otherwise the adapter
     * coming back on is only logged.
     */
    private void onBluetoothTurnedOn() {
        Logger.i(TAG, "Bluetooth was turned on. Lets retry the whole connection, mDevice = " + mDevice);

        if (getInstance().getHasPair()) {
            connect();
        } else {
            Logger.i(TAG, "BluetoothTurnedOn but  haspaired == false, so do nothing.");
        }

    }

    /**
     * Called by GattDevice when a connection attempt runs too long. It aborts the attempt and then
     * reports onHardToConnect to each AConnectionListener.
     */
    private GattDevice.IConnecitonTooLongTimeCallback mToolongTimeCb = new GattDevice.IConnecitonTooLongTimeCallback() {
        @Override
        public void onConnecitonTooLongTime() {
            // stopConnection() disconnects with reason 4. The onDisconnected handler therefore
            // keeps mDevice, so a retry reuses the same GattDevice.
            stopConnection();

            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener)l).onHardToConnect();
                }
            }
        }
    };
    /**
     * Adapter that lets the protocol object reach the GATT layer. Reads and writes fail at once
     * while mDevice is null.
     */
    private IPaceProtocal.IBleDeviceManager mBleDeviceManager = new IPaceProtocal.IBleDeviceManager() {
        @Override
        public void readCmd(String cmd, int delay, final IPaceProtocal.ICallback<byte[]> callback) {
            if (mDevice == null) {
                callback.onFailed(new RuntimeException("gatt device is null"));
                return;
            }

            // Reads the read characteristic of the service given by UUIDStorage, with cmd passed
            // along to the read. The boolean from callback.onSucceed is returned to the
            // ReadCallback.
            mDevice.read(UUIDStorage.getSerice(), UUIDStorage.getReadCharUUID(), new ReadCallback() {
                @Override
                public boolean onSuccess(byte[] bytes) {
                    return callback.onSucceed(bytes);
                }

                @Override
                public void onError(Throwable throwable) {
                    callback.onFailed(throwable);
                }
            }, cmd);
        }

        @Override
        public int getMaxSendSize() {
            // Without a device it reports 23, the default BLE ATT MTU, so the protocol can still
            // size its packets.
            return mDevice != null ? mDevice.getMaxSendSize() : 23;
        }

        @Override
        public void writeCmd(String cmd, int delay, byte[] data, final IPaceProtocal.ICallback callback) {
            if (mDevice == null) {
                callback.onFailed(new RuntimeException("mDevice is null"));
                // close() with mDevice null sends no disconnect. It only announces onDisconnected
                // if a link was marked ready.
                close();
                return;
            }

            // The command name and payload are wrapped in a Command. The Future's success and
            // failure are mapped onto the protocol callback, and success carries null.
            Command command = new Command(cmd, data);
            mDevice.write(command).success(new SuccessCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    callback.onSucceed(null);
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Throwable e) {
                    callback.onFailed(e);
                }
            });
        }
    };
    /**
     * Receives every GattDevice event. It is the only place mBleState moves through CONNECTING,
     * CONNECTED and DISCONNECTING.
     */
    private final DeviceListener mDeviceListener = new DeviceListener() {

        @Override
        public void onConnected() {
            mBleState = BLE_STATE_CONNECTED;
            Logger.i(TAG, "onConnected:mIsBleConnectting = false");

            // State becomes CONNECTED before onConnectedReady() enables notifications and
            // announces onConnected to listeners.
            onConnectedReady();
        }

        @Override
        public void onConnecting() {
            // connect() also calls this directly, so listeners see "connecting" before the stored
            // device is even looked up.
            mBleState = BLE_STATE_CONNECTING;

            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener) l).onConnecting();
                }
            }
        }

        @Override
        public void onDisconnecting() {
            mBleState = BLE_STATE_DISCONNECTING;
        }

        @Override
        public void onDisconnected(int reson) {
            // Back to BLE_STATE_UNKNOW so that connect() or the adapter-on path can start again.
            mBleState = BLE_STATE_UNKNOW;
            Logger.i(TAG, "onDisconnected:mIsBleConnectting = false, reason = " + reson);

            if (mPaceCmdQueue != null) {
                mPaceCmdQueue.onDeviceDisconnect();
            }

            // mIsReady is cleared here so a following close() does not announce a second
            // disconnect. Listeners are told onDisconnected either way.
            if (mIsReady) {
                mIsReady = false;
                for (IBaseListener l : mListener) {
                    if (l instanceof AConnectionListener) {
                        ((AConnectionListener)l).onDisconnected();
                    }
                }
            } else {
                for (IBaseListener l : mListener) {
                    if (l instanceof AConnectionListener) {
                        ((AConnectionListener)l).onDisconnected();
                    }
                }
            }

            Logger.i(TAG, "onDisconnected:mDevice = " + mDevice + ", reason = " + reson + ", mListener = " + mListener);

            // reason 0 is the one passed by close()
            if (mDevice != null && reson == 0) {
                // Only a disconnect carrying reason 0 drops the GattDevice and its listener. Any
                // other reason keeps mDevice, so a later connect() to the same address reuses it
                // instead of building a new one.
                mDevice.unregisterListener(mDeviceListener);
                mDevice = null;
            }
        }

        @Override
        public void onCharacteristicChanged(UUID serviceUUID, UUID charUUID, byte[] bytes) {
            // Every notification is handed to the protocol. mAlvalinDeviceProtocal is expected to
            // be bound by init() or onConnectedReady() before any arrives.
            Logger.e(TAG, "onCharacteristicChanged " + ByteUtils.bytesToHex(bytes));
            mAlvalinDeviceProtocal.onNotification(bytes);
        }

        @Override
        public void onBonded() {
        }

        @Override
        public void onConnectionStateChange(int status, int newState) {
            // Raw status and state pairs go only to AConncetStateLinstener instances, not to
            // AConnectionListener.
            for (IBaseListener l : mListener) {
                if (l instanceof AConncetStateLinstener) {
                    ((AConncetStateLinstener)l).onConnectionStateChange(status, newState);
                }
            }
        }

        @Override
        public void onConnectFailure(BleException e) {
            // Resetting the state lets a later connect() retry after a failure, including the
            // early failures raised inside connect() itself.
            mBleState = BLE_STATE_UNKNOW;

            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener)l).onConnectFailure(e);
                }
            }
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
            // Relays the negotiated MTU and its status unchanged to each AConnectionListener.
            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener)l).onMtuChanged(mtu, status);
                }
            }
        }
    };
    /**
     * Receives parsed events from the protocol object and forwards each one unchanged to every
     * registered ANotificationListener.
     */
    private IPaceNotificationListener mNotificationListener = new IPaceNotificationListener() {
        @Override
        public void onStepAutoReport(AutoUpdateData data) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onStepAutoReport(data);
                }
            }
        }

        @Override
        public void onSettingsReturn(String result, boolean isSuccess) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onSettingsReturn(result, isSuccess);
                }
            }
        }

        @Override
        public void onNotification(Value orignData) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onNotification(orignData);
                }
            }
        }

        @Override
        public void onRequestFetchWechatPaymentCodes() {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestFetchWechatPaymentCodes();
                }
            }
        }

        @Override
        public void onRequestWechatRelevancy(int result) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestWechatRelevancy(result);
                }
            }
        }

        @Override
        public void onRequestWechatAuth(int result) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestWechatAuth(result);
                }
            }
        }

        @Override
        public void onRequestOpenLegalNotice() {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestOpenLegalNotice();
                }
            }
        }

        @Override
        public void onWifiConnection(String ssid, int status) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onWifiConnection(ssid, status);
                }
            }
        }

        @Override
        public void onWifiConnectionError(int err) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onWifiConnectionError(err);
                }
            }
        }

        @Override
        public void onUserBondReturn(int result) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onUserBondReturn(result);
                }
            }
        }

        @Override
        public void onFactoryTestReturn(byte[] data) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onFactoryTestReturn(data);
                }
            }
        }

        // Storage sync responses are not forwarded to any listener.
        @Override
        public void onStorageSyncResponse(IPaceProtocal.StoragySyncType type, int err) {

        }

        @Override
        public void onRequestPushWechatAuthState() {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestPushWechatAuthState();
                }
            }
        }

        @Override
        public void onRequestPassword() {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onRequestPassword();
                }
            }
        }

        @Override
        public void onMusicRefreshResult(int type) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onMusicRefreshResult(type);
                }
            }
        }

        @Override
        public void onDFURespnse(int errorType) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onDFURespnse(errorType);
                }
            }
        }

        @Override
        public void onMusicDeleteReturn(int result) {
            for (IBaseListener l : mListener) {
                if (l instanceof ANotificationListener) {
                    ((ANotificationListener)l).onMusicDeleteReturn(result);
                }
            }
        }
    };

    public PaceCmdQueue getHistoryCmdQueue() {
        // Returns null until init() has run.
        return mPaceCmdQueue;
    }

    /**
     * The int in each constant is the value handed to UUIDStorage.forceType by setType().
     */
    public enum DeviceType {
        DEVICE_TYPE_LANJING(0), DEVICE_TYPE_BOHAI(1);
        int data;

        DeviceType(int data) {
            this.data = data;
        }

        public int getData() {
            return data;
        }
    }

    public static void setType(DeviceType type) {
        // Passes the enum's int, 0 or 1, to UUIDStorage.forceType.
        UUIDStorage.forceType(type.getData());
    }



    /**
     * whether the device has been paired.
     *
     * @return pair flag
     */
    public static boolean getHasPair() {
        // Static, so it is shared with onBluetoothTurnedOn() regardless of instance.
        return mHasPair;
    }

    /**
     * set whether the device has been paired.
     *
     * @param hasPair pair flag
     */
    public static void setHasPair(boolean hasPair) {
        Logger.i(TAG, "setHasPair: mHasPair = " + hasPair);
        mHasPair = hasPair;
    }

    /**
     * Reads a system property through reflection on the non-public
     * android.os.SystemProperties.get(key, default). Any Throwable, such as a missing class or
     * method, is printed and the default is returned.
     */
    public static String getProp(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String)(get.invoke(null, key, defaultValue));
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * init the SmartBle.
     *
     * @param context used to init context
     */
    public void init(Context context) {
        // Only the first non-null context is kept. Later init() calls leave mContext,
        // bluetoothManager and bluetoothAdapter as they were.
        if (mContext == null) {
            if (context != null) {
                // The application context is stored so the process-wide singleton does not hold on
                // to an Activity.
                mContext = context.getApplicationContext();

                bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }

        // Registers the adapter-state receiver on the context passed in.
        context.registerReceiver(mAdapterStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


        // Binds the protocol here as well as on connect, so getProtocal() returns an object right
        // after init.
        bindProtocol();

        // An empty default means an unreadable property never matches the model checks below.
        String product = getProp("ro.product.model", "");
        String brand = getProp("ro.product.brand", "");
        Logger.i(TAG, "init:product = " + product + ", brand = " + brand);
        // MTU request is turned off on these models
        if (product != null
            &&
            (product.equalsIgnoreCase("OPPO A59s") || product.equalsIgnoreCase("vivo x7"))) {
            // GattConnection.sDoRequestMTU is a static flag, so clearing it turns off MTU requests
            // for every later connection in the process. Each of the three checks clears it for
            // one listed model and brand.
            GattConnection.sDoRequestMTU = false;
        }

        if (product != null && product.equalsIgnoreCase("mx5") && brand != null
            && brand.equalsIgnoreCase("Meizu")) {
            GattConnection.sDoRequestMTU = false;
        }
        
        if (product != null && product.equalsIgnoreCase("ZUK Z1") && brand != null
                && brand.equalsIgnoreCase("ZUK")) {
            GattConnection.sDoRequestMTU = false;
        }

        // A new queue is made on every init() call, replacing any earlier one.
        mPaceCmdQueue = new PaceCmdQueue();
    }

    /**
     * Start Ble's scan.
     *
     * @param scannerBase scanner of scan a Ble device.
     */
    public void startScan(ScanBase scannerBase) {
        if (scannerBase == null) {
            // Fails fast on a null scanner instead of letting startScan() throw a
            // NullPointerException.
            throw new IllegalArgumentException("this ScanBase is Null!");
        }

        scannerBase.startScan();
    }

    /**
     * stop Ble's scan.
     *
     * @param scannerBase scanner of scan a Ble device.
     */
    public void stopScan(ScanBase scannerBase) {
        if (scannerBase == null) {
            throw new IllegalArgumentException("this ScanBase is Null!");
        }

        scannerBase.stopScan();
    }

    /**
     * disconnect ble device.
     */
    public void stopConnection() {
        if (mDevice != null) {
            // Reason 4 is not 0, so the onDisconnected handler keeps mDevice for reuse.
            mDevice.disconnect(4);
        }
    }


    /**
     * save the device to connect to.
     */
    public void setBluetoothLeDevice(BluetoothLeDevice device) {
        // connect() and onConnectedReady() load the device saved here.
        BluetoothLeDeviceStorage.saveDevice(mContext, device);
    }

    public void setFunction(IPaceProtocal protocal) {
    }

    /**
     * connect BLE device.
     */
    public synchronized void connect() {
        // Synchronized so two callers cannot both pass the state check and start parallel
        // connections.
        Logger.i(TAG, "connect:mBleState = " + mBleState);
        // Logs a Throwable so the log shows which caller asked to connect.
        Logger.e(TAG, new Throwable());

        // Any state other than UNKNOW returns at once, including CONNECTING and DISCONNECTING, not
        // only CONNECTED.
        if (mBleState != BLE_STATE_UNKNOW) {
            Logger.e(TAG, "connect:STATE_CONNECTED, so return!");
            return;
        }

        // The check uses the default adapter, not the adapter cached by init().
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Logger.e(TAG, "connect：bluetooth is not enable, so return!");
            return;
        }

        Logger.i(TAG, "ui display onConnecting. because connect.");
        // Moves the state to CONNECTING before lookup. The failure paths below call
        // onConnectFailure, which returns it to UNKNOW.
        mDeviceListener.onConnecting();

        BluetoothLeDevice bleDevice = BluetoothLeDeviceStorage.loadDevice(mContext);
        Logger.i(TAG, "BleDevice = " + bleDevice + ", BleDevice.getAddress() = " + (bleDevice != null ? bleDevice.getAddress() : "null"));
        // A missing stored device or an empty address, for example "", reports CONNECT_ERROR_1 and
        // never reaches the GATT layer.
        if (bleDevice == null || bleDevice.getAddress().isEmpty()) {
            Logger.i(TAG,
                    "ui display onDisconnected, BluetoothLeDevice 对象为空或者地址为空");
            mDeviceListener.onConnectFailure(new ConnectException(BleExceptionCode.CONNECT_ERROR_1));
            return;
        }

        doConnectInner(bleDevice);
    }

    /**
     * Reuses mDevice when its address matches the stored one. Otherwise it builds a new
     * GattDevice, then registers the listener and starts the connection.
     */
    private void doConnectInner(BluetoothLeDevice bleDevice) {
        Logger.i(TAG, "doConnectInner:mBleState = " + mBleState);

        // getRemoteDevice throws IllegalArgumentException for a malformed address. The null check
        // below covers only a null return.
        BluetoothDevice tempRemoteDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(bleDevice.getAddress());

        if (tempRemoteDevice == null) {
            Logger.i(TAG,
                    "ui display onDisConnected. because创建remoteBle 失败");
            mDeviceListener.onConnectFailure(new ConnectException(BleExceptionCode.CONNECT_ERROR_3));
            return;
        }

        // A GattDevice is built only when none exists for the stored address. One kept for a
        // different address is dropped first.
        if (mDevice != null && !bleDevice.getAddress().equals(mDevice.getAddress())) {
            mDevice.unregisterListener(mDeviceListener);
            mDevice = null;
        }
        if (mDevice == null) {
            mDevice = new GattDevice(mContext, tempRemoteDevice, mToolongTimeCb);
        }

        // The listener is registered on every connect, for reused as well as newly built devices.
        mDevice.registerListener(mDeviceListener);
        mDevice.connect();
    }

    public GattDevice getDeviceControl() {
        return mDevice;
    }
    public IPaceProtocal getProtocal() {
        return mAlvalinDeviceProtocal;
    }

    /**
     * tell if device connect not.
     *
     * @return return if this device is connect.
     */
    public boolean isConnect() {
        Logger.i(TAG, "isConnect:mBleState = " + mBleState);
        // Only CONNECTED counts, so a link that is still connecting or disconnecting reports
        // false.
        return mBleState == BLE_STATE_CONNECTED;
    }

    public void setDataEnable(boolean enable) {
        mDataEnable = enable;
    }

    public boolean getDataEnable() {
        return mDataEnable;
    }


    public Context getmContext() {
        return mContext;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * get config for BleConfig.
     *
     * @return bleConfig
     */
    public static BleConfig config() {
        return bleConfig;
    }

    public void registerListener(IBaseListener listener) {
        // A duplicate registration is only logged. The set would drop it anyway.
        if (!mListener.contains(listener)) {
            Logger.i(TAG, "registerListener " + listener.getClass());
            mListener.add(listener);
        } else {
            Logger.w(TAG, listener.getClass() + " has been registered");
        }
    }

    public void unregisterListener(IBaseListener listener) {
        // Removing an unknown listener is only logged as a warning.
        if (mListener.contains(listener)) {
            Logger.i(TAG, "unregisterListener " + listener.getClass());
            mListener.remove(listener);
        } else {
            Logger.w(TAG, listener.getClass() + " has been unregistered");
        }
    }

    public int getConnectState() {
        // Logs a Throwable with each call, which records the caller's stack trace.
        Logger.e("SmartBle" + "getConnectState:mBleState = " + mBleState, new Throwable());
        return mBleState;
    }

    public Future<Void> removeBond() {
        // The stored device is replaced with null before unbonding.
        setBluetoothLeDevice(null);
        try {
            Logger.i(TAG, "Removing bonding for " + (mDevice != null ? mDevice.getAddress() : "null"));
            // Any exception from removeBond() is turned into a failed Future instead of being
            // thrown to the caller.
            mDevice.removeBond();
        } catch (Exception e) {
            Logger.e(TAG, "Removing bond failed : " + e);
            return FutureUtils.error(e);
        }

        // Otherwise the returned Future waits up to DFU_UNBOND_TIMEOUT, 10000 ms, for the bond to
        // clear.
        return mDevice.waitForUnbonded(DFU_UNBOND_TIMEOUT);
    }

    public void close() {
        Logger.e("SmartBleclose begin!", new Throwable());

        // Listeners hear onDisconnected here only if the link had been marked ready. The
        // disconnect callback then repeats it.
        if (mIsReady) {
            mIsReady = false;

            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener)l).onDisconnected();
                }
            }
        }

        if (mDevice != null) {
            // Reason 0 makes the onDisconnected handler unregister and drop mDevice, so the next
            // connect() builds a fresh GattDevice.
            mDevice.disconnect(0);
        }
    }

    public void setDebugMode(boolean enable) {
        // The flag is stored and applied to the current device only. A GattDevice created later
        // does not receive it here.
        mIsDebugEnabled = enable;
        if (mDevice != null) {
            mDevice.setDebugMode(mIsDebugEnabled);
        }
    }

    private void onConnectedReady() {
        // The protocol is bound first so notifications that arrive after setNotification have a
        // receiver.
        bindProtocol();

        Logger.i(TAG, "onConnectedReady:mDevice = " + mDevice);

        // If mDevice was dropped, it is rebuilt from the stored address. The rebuilt device has no
        // listener registered by this method.
        if (mDevice == null) {
            BluetoothLeDevice tempBleDevice = BluetoothLeDeviceStorage.loadDevice(mContext);
            BluetoothDevice tempRemoteDevice = null;

            if (tempBleDevice == null || tempBleDevice.getAddress().isEmpty()) {
                Logger.e(TAG, "onConnectedReady:tempBleDevice = null or getAddress is null.");
            } else {
                tempRemoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tempBleDevice.getAddress());
            }

            if (tempRemoteDevice != null) {
                mDevice = new GattDevice(mContext, tempRemoteDevice, mToolongTimeCb);
            } else {
                Logger.e(TAG, "onConnectedReady:tempRemoteDevice = null.");
            }
        }

        if (mDevice != null) {
            // Enables notifications on the notify characteristic given by UUIDStorage before the
            // link is marked ready and announced.
            mDevice.setNotification(UUIDStorage.getSerice(), UUIDStorage.getNotiCharUUID());
            mIsReady = true;

            for (IBaseListener l : mListener) {
                if (l instanceof AConnectionListener) {
                    ((AConnectionListener)l).onConnected();
                }
            }
        } else {
            Logger.e(TAG, "onConnectedReady:mDevice == null.");
        }
    }

    /**
     * Creates the protocol once and wires it to this class's notification listener and device
     * manager. Later calls do nothing.
     */
    private void bindProtocol() {
        if (mAlvalinDeviceProtocal == null) {
            mAlvalinDeviceProtocal = new AlvalinDeviceProtocal();

            mAlvalinDeviceProtocal.setNofiticationListener(mNotificationListener);
            mAlvalinDeviceProtocal.setBleDeviceManager(mBleDeviceManager);
        }
    }

}
