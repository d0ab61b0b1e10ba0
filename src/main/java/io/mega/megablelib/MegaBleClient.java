/*
 * Runs one Bluetooth LE link to a device. connect opens a GATT connection with mGattCallback, and
 * reaching the connected state starts service discovery. A successful discovery looks up the five
 * characteristics of the root service, builds the command and response managers, and turns on the
 * indicate and notify pipes before reporting onStart. After that, changed values are routed by
 * UUID to the response manager, reads fill in the shared MegaBleDevice, and the public command
 * methods forward to MegaCmdApiManager, so they must wait for the managers that discovery builds.
 * startDfu switches the device into update mode and reconnects to a derived address with a
 * separate callback that only reports connection state and readiness.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.mega.megablelib.model.MegaBleDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MegaBleClient {

    private final static String TAG = "MegaBleClient";
    /**
     * Device record for the current link. It is created once connectGatt returns a handle and
     * filled in by read callbacks. Its name decides whether startDfu and dfuConnect treat the
     * device as already in update mode.
     */
    private MegaBleDevice mDevice;
    /**
     * Current GATT handle. It is null before connect and after clearBle or destroyGatt, which the
     * null checks in disConnect, startDfu and clearBle rely on.
     */
    private BluetoothGatt mGatt;
    /**
     * dfuConnect gives the device record this name. Lower-cased it is "dfutarg", which contains
     * "targ", so the update-mode checks always match it.
     */
    private static final String DFU_NAME = "DfuTarg";

    // characteristics
    private BluetoothGattCharacteristic characteristicIndicate;
    /**
     * These references stay null when discovery finds three or fewer services, because
     * initCharacteristic then returns before looking them up.
     */
    private BluetoothGattCharacteristic characteristicNotify;
    private BluetoothGattCharacteristic characteristicRead;
    private BluetoothGattCharacteristic characteristicWrite;
    private BluetoothGattCharacteristic characteristicWriteN;
    private Context mContext;
    private MegaBleCallback megaBleCallback;
    private MegaBleResponseManager mResponseManager;
    /**
     * Both managers are built only by initManagers after a successful discovery. Until then they
     * are null, so command methods must wait for onStart.
     */
    private MegaCmdApiManager mCmdApiManager;

    /**
     * 构造方法
     */
    public MegaBleClient(Context context, MegaBleCallback bleCallback) {
        // Stores the context used for connectGatt and the callback that receives every connection,
        // data and error event. Nothing connects until connect is called.
        mContext = context;
        megaBleCallback = bleCallback;
    }

    /**
     * Order matters here: the characteristics must be looked up before initManagers, because the
     * command manager is handed those references when it is built.
     */
    private void initBleSdk() {
        initCharacteristic();
        initManagers();
    }

    /**
     * A new record replaces the old one rather than updating it, so info read from a previous
     * device does not carry over.
     */
    private void initCurrentDevice(String name, String mac) {
        mDevice = new MegaBleDevice();
        mDevice.setName(name);
        mDevice.setMac(mac);
    }

    private void initCharacteristic() {
        // With three or fewer services this returns early, leaving all characteristic fields null
        // and skipping the pipe opening. No onStart or pipe error is then reported for this
        // connection.
        if (mGatt.getServices().size() <= 3) {
            return;
        }
        BluetoothGattService service = mGatt.getService(MegaBleConfig.ROOT);
        characteristicIndicate = service.getCharacteristic(MegaBleConfig.INDICATE);
        characteristicNotify = service.getCharacteristic(MegaBleConfig.NOTIFY);
        characteristicRead = service.getCharacteristic(MegaBleConfig.READ);
        characteristicWrite = service.getCharacteristic(MegaBleConfig.WRITE);
        characteristicWriteN = service.getCharacteristic(MegaBleConfig.WRITE_N);

        // The pipes are opened only after all five references are set, because they use
        // characteristicIndicate and characteristicNotify.
        openNotifyPipes();
    }

    private void initManagers() {
        // The manager receives the GATT handle and characteristic references as they are now. A
        // reconnect builds a new one through another discovery.
        mCmdApiManager = new MegaCmdApiManager(
                mGatt,
                characteristicIndicate, characteristicNotify, characteristicRead,
                characteristicWrite, characteristicWriteN
        );

        // The response manager gets the command manager so it can send follow-up commands, such as
        // the time, device info and report packs, as replies arrive.
        mResponseManager = new MegaBleResponseManager(mCmdApiManager, megaBleCallback);
    }

    private void openNotifyPipes() {
        // Indicate is enabled at once and notify 500 ms later, which keeps the two enable requests
        // apart. The two results are combined, so onStart fires only if both succeeded; otherwise
        // onError gets ENABLE_UPDATE_PIPES_ERROR.
        final boolean indicateEnabled = toggleIndicate(true);
        // Each call creates a new Timer, and its thread runs the task, so onStart and onError are
        // delivered on that thread.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                final boolean notifyEnabled = toggleNotify(true);
                MLog.d(TAG, "enableBothNotifyPipes: " + indicateEnabled +" " + notifyEnabled);

                if (indicateEnabled && notifyEnabled) {
                    megaBleCallback.onStart();
                } else {
                    megaBleCallback.onError(MegaBleStatusCode.ENABLE_UPDATE_PIPES_ERROR);
                }
            }
        };
        timer.schedule(timerTask, 500);
    }

    /**
     * Both toggles delegate to the static pipe helpers with the current mGatt. Only the enable
     * path is used in this class.
     */
    private boolean toggleIndicate(boolean enable) {
        return enable ? MegaCmdApiManager.openUpdatePipe(mGatt, characteristicIndicate) :
                MegaCmdApiManager.closeUpdatePipe(mGatt, characteristicIndicate);
    }

    private boolean toggleNotify(boolean enable) {
        return enable ? MegaCmdApiManager.openUpdatePipe(mGatt, characteristicNotify) :
                MegaCmdApiManager.closeUpdatePipe(mGatt, characteristicNotify);
    }

    /**
     * Routes changed values by comparing their UUID with the stored indicate and notify
     * characteristics, and drops values from any other characteristic. initCharacteristic must
     * have set both references first.
     */
    private void despatchResponse(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(characteristicIndicate.getUuid())) {
            mResponseManager.handleIndicateResponse(characteristic);
        } else if (characteristic.getUuid().equals(characteristicNotify.getUuid())) {
            mResponseManager.handleNotifyResponse(characteristic);
        }
    }

    // manage
    private void clearBle() {
        // Returns at once when there is no connection, so connect can call it first on a new
        // client.
        if (mGatt == null) {
            return;
        }
        // Disconnects before closing, then drops the handle so later null checks see no
        // connection. The device record is cleared but the object is kept.
        mGatt.disconnect();
        mGatt.close();
        mGatt = null;
        if (mDevice != null) {
            mDevice.clear();
        }
    }

    /**
     * Tears down any earlier connection, then opens a direct connection (autoConnect false).
     * Results arrive later through mGattCallback. Note the parameter order is mac, then name.
     */
    public void connect(String mac, String name) {
        clearBle();
        mGatt = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(mac)
                .connectGatt(mContext, false, mGattCallback);

        // The device record is created only if connectGatt returned a handle. Otherwise mDevice
        // keeps the record cleared by clearBle, or stays null on first use.
        if (mGatt != null) {
            initCurrentDevice(name, mac);
        }
    }

    /**
     * Connects with its own callback, which neither builds managers nor opens pipes. When
     * discovery succeeds it reports the connection and, because the record is named DFU_NAME,
     * onReadyToDfu.
     */
    private void dfuConnect(String mac) {
        clearBle();
        mGatt = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(mac)
                .connectGatt(mContext, false, new BluetoothGattCallback() {

                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            MLog.i(TAG, "Connected to GATT server.");
                            MLog.i(TAG, "Attempting to start service discovery:" +
                                    mGatt.discoverServices());
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            MLog.i(TAG, "Disconnected from GATT server.");
                            megaBleCallback.onConnectionStateChange(false, null);
                            // clearBle disconnects and closes mGatt, sets it to null and clears
                            // the device record.
                            clearBle();
                        }
                    }

                    @Override
                    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            MLog.d(TAG, "onServicesDiscovered GATT_SUCCESS");

                            megaBleCallback.onConnectionStateChange(true, mDevice);
                            // The record was named DFU_NAME after connectGatt returned, so this
                            // check matches for every connection made through dfuConnect.
                            if (mDevice.getName().toLowerCase().contains("targ")) {
                                megaBleCallback.onReadyToDfu();
                            }
                        } else {
                            MLog.e(TAG, "onServicesDiscovered Error, status: " + status);
                        }
                    }
                });

        if (mGatt != null) {
            initCurrentDevice(DFU_NAME, mac);
        }
    }

    // public

    public void startWithoutToken(String phoneModel, String phoneSystem) {
        // Starts binding without a token. The device answers with CMD_FAKEBIND on the indicate
        // pipe, which the response manager uses to report a token and advance its setup steps.
        MLog.d(TAG, "[cmd] bind no token >>> ");
        mCmdApiManager.bindWithoutToken(phoneModel, phoneSystem);
    }

    public void startWithToken(String token, String phoneSystem) {
        // Binds with a token. The reply goes through the same CMD_FAKEBIND handling in the
        // response manager.
        MLog.d(TAG, "[cmd] bind token >>> ");
        mCmdApiManager.bindWithToken(token, phoneSystem);
    }

    public void setUserInfo(byte age, byte weight, byte height, byte sex, byte vipLevel) {
        MLog.d(TAG, "[cmd] set UserInfo >>> ");
        // Each value is sent as one byte. The CMD_SETUSERINFO acknowledgement advances the
        // response manager's step counter, which after the user-info step reports onIdle.
        mCmdApiManager.setUserInfo(age, weight, height, sex, vipLevel);
    }

    public void toggleLive(boolean enable) {
        // The device acknowledges with CMD_LIVECTRL on indicate, reported as onOperationStatus,
        // and sends readings on notify as onLiveDataReceived.
        mCmdApiManager.toggleLiveData(enable);
    }

    public void disConnect() {
        // Stops the heartbeat and RSSI loops first, then only requests disconnection. Closing and
        // clearing happen in mGattCallback once the disconnected state arrives.
        if (mResponseManager != null) {
            mResponseManager.handleDisConnect();
        }
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    private void destroyGatt() {
        // In the disconnect callback this runs after clearBle, which has already set mGatt to
        // null, so it only acts if the handle was set again in between.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    public void startDfu(final String mac) {
        // Switches the device into update mode in three timed steps. It enables the control pipe
        // now, writes the fixed two-byte value after 500 ms, and reconnects to the address from
        // UtilsMega.getDfuMac after 1200 ms, which leaves 700 ms between the write and the
        // reconnect.
        if (mDevice == null) {
            return;
        }

        // A name containing "targ" in any case counts as already in update mode, so the callback
        // fires and nothing is sent.
        if (mDevice.getName().toLowerCase().contains("targ")) {
            megaBleCallback.onReadyToDfu();
            return;
        }

        if (mGatt == null) {
            return;
        }

        // dfuCtrl is effectively final, which lets the timer task below capture it.
        BluetoothGattCharacteristic dfuCtrl = mGatt.getService(MegaBleConfig.DFU_SERVICE_UUID).getCharacteristic(MegaBleConfig.DFU_CTRL_UUID);
        MegaCmdApiManager.openUpdatePipe(mGatt, dfuCtrl);

        Timer dfuTimer = new Timer();
        TimerTask dfuTimerTask = new TimerTask() {
            @Override
            public void run() {
                dfuCtrl.setValue(new byte[]{0x01, 0x04});
                dfuCtrl.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // mGatt is read when the task runs, not when it is scheduled, so the write goes to
                // whatever connection is current 500 ms later.
                mGatt.writeCharacteristic(dfuCtrl);
            }
        };
        dfuTimer.schedule(dfuTimerTask, 500);

        Timer dfuTimer2 = new Timer();
        TimerTask dfuTimerTask2 = new TimerTask() {
            @Override
            public void run() {
                // dfuConnect calls clearBle first, which disconnects and closes the current
                // connection before opening the new one.
                dfuConnect(UtilsMega.getDfuMac(mac));
            }
        };
        dfuTimer2.schedule(dfuTimerTask2, 1200);
    }

    public void toggleMonitor(boolean isStart) {
        // Acknowledged by CMD_MONITOR on indicate and passed to onOperationStatus.
        mCmdApiManager.toggleMonitor(isStart);
    }

    public void syncData() {
        // A STATUS_OK CMD_SYNCDATA reply makes the response manager create a big-data manager.
        // That manager requests report packs and reports progress and the completed monitor data.
        mCmdApiManager.syncMonitorData();
    }

    public void setDebugEnable(boolean enable) {
        MLog.setDebugEnable(enable);
    }

    // callback
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect, only service discovery is started. Everything else waits for
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MLog.d(TAG, "Connected to GATT server.");
                MLog.d(TAG, "Attempting to start service discovery:" +
                        mGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Notifies the app and stops the loops before clearing. clearBle already sets
                // mGatt to null, so destroyGatt after it finds nothing to close.
                MLog.e(TAG, "Disconnected from GATT server.");
                megaBleCallback.onConnectionStateChange(false, null);
                if (mResponseManager != null) {
                    mResponseManager.handleDisConnect();
                }
                clearBle();
                destroyGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onServicesDiscovered GATT_SUCCESS");
                // The app hears of the connection before characteristics and managers are set up,
                // so it must wait for onStart before sending commands.
                megaBleCallback.onConnectionStateChange(true, mDevice);
                initBleSdk();
            } else {
                MLog.e(TAG, "onServicesDiscovered Error, status: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // The status only affects logging. The value is parsed and the record updated whatever
            // the status, and handleReadResponse also advances the setup step.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onRead GATT_SUCCESS");
                MLog.d(TAG, "-> onRead: " + Arrays.toString(characteristic.getValue()));
            } else {
                MLog.e(TAG, "onRead Error, status: " + status);
            }
            // parse charc
            HashMap<String, String> res = mResponseManager.handleReadResponse(characteristic);
            // The parsed map is read by these fixed keys. A missing key passes null to the setter,
            // and for isRunning Boolean.parseBoolean(null) gives false.
            mDevice.setOtherInfo(res.get("otherInfo"));
            mDevice.setHwVer(res.get("hwVer"));
            mDevice.setFwVer(res.get("fwVer"));
            mDevice.setBlVer(res.get("blVer"));
            mDevice.setSn(res.get("sn"));
            mDevice.setRunning(Boolean.parseBoolean(res.get("isRunning")));
            // Each read ends with onDeviceInfoReceived carrying the same shared device object.
            megaBleCallback.onDeviceInfoReceived(mDevice);
            MLog.d(TAG, mDevice.toString());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Write results are only logged; no retry or callback follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onWrite GATT_SUCCESS");
            } else {
                MLog.e(TAG, "onWrite Error, status: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            despatchResponse(characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Readings come from the loop manager's readRssi requests and are forwarded only on
            // success.
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.d(TAG, "onReadRemoteRssi GATT_SUCCESS");
                megaBleCallback.onRssiReceived(rssi);
            } else {
                MLog.e(TAG, "onReadRemoteRssi Error, status: " + status);
            }
        }
    };

}
