/*
 * Runs a Bluetooth scan for a target device and relays connect, measure and stream events between
 * UI listeners and a background service. Callers start with startBTAffair, which registers one
 * broadcast receiver and then either reports an existing connection or starts discovery. Scan
 * results arrive as system broadcasts, are filtered by the deviceType name prefix and are reported
 * through OnSECGBTConnectListener. connect2BT, startMeasure, sendCommand and stopMeasure reach
 * SECGBTBaseService only through package-restricted broadcasts or a service start, and the
 * service's replies come back through the same receiver. Connection state is shared through the
 * static SECGBTBaseService.ConnectedBTAddress, which stopBTAffair clears before tearing down the
 * receiver and the service.
 */
package com.brarivik.s_ecg_module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.brarivik.s_ecg_module.bluetooth.device.BTDeviceBase;
import com.brarivik.s_ecg_module.bluetooth.service.SECGBTBaseService;
import com.brarivik.s_ecg_module.utils.FrameUtils;
import com.brarivik.base_module.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SECGBTManager extends ContextWrapper {

    private static final String TAG = "SECGBTManager";

    /**
     * Shared instance, replaced whenever getInstance sees a different Context. A replacement
     * starts with no listeners, no target device and isRegistered false.
     */
    private static SECGBTManager instance;

    /**
     * Guards initReceiver so the receiver is registered at most once per instance. It also lets
     * the delayed teardown in stopBTAffair skip unregistering when nothing was registered.
     */
    private boolean isRegistered;

    /**
     * Static, so it outlives any one instance and holds the Context of the most recently created
     * instance. Every registration, broadcast and service call goes through it.
     */
    private static Context mContext;

    private MyBluetoothReceiver myBlueToothReceiver;

    private OnSECGBTConnectListener onSECGBTConnectListener;

    private OnSECGBTMeasureListener onSECGBTMeasureListener;

    private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();

    /**
     * A HashSet, so repeated ACTION_FOUND broadcasts for the same device collapse to one entry. It
     * is cleared when a scan starts and on any ACL disconnect.
     */
    private Set<BluetoothDevice> deviceSet = new HashSet<>();

    /**
     * Name prefix a found device must start with to be listed. If it is empty when a scan
     * finishes, named devices are reported as errors instead of being listed.
     */
    private String deviceType;

    public static final String BTADDRESS = "btAddress";

    /**
     * These callbacks run on the main thread from the receiver and from doDiscovery. The listener
     * must be set through startBTAffair before any scan or connect broadcast arrives, because
     * several of those paths call it directly.
     */
    public interface OnSECGBTConnectListener {
        void onFounding(boolean isFounding, BTDeviceBase btDeviceBase);

        void onConnecting(BTDeviceBase btDeviceBase);

        void onFoundFinish(List<BTDeviceBase> btDeviceBaseList);

        void onConnected(boolean isConnected, BluetoothDevice btDevice);

        void onFoundError(String state);

        void onConnectError(String state);
    }

    /**
     * Must be set with setOnSECGBTMeasureListener before startMeasure, sendCommand, stopMeasure or
     * any streamed data, since those paths call it directly.
     */
    public interface OnSECGBTMeasureListener {
        void onMeasureStart(boolean isStart);

        void onRunning(byte[] data);

        void onMeasureResult();

        void onMeasureError(String state);

        void onDisConnected(boolean isConnecting);
    }

    /**
     * Target device. When it is null, a finished scan lists every matching device; when it is set,
     * the scan stops early on a match and reports only that device.
     */
    private BTDeviceBase btDeviceBase;

    private SECGBTManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Compares Contexts by their toString, so repeated calls with the same Activity return the
     * same instance. For example, calling with Activity A and then Activity B builds a fresh
     * instance for B.
     */
    public static SECGBTManager getInstance(Context context) {
        if (instance == null) {
            instance = new SECGBTManager(context);
        } else {
            if (mContext != null && !mContext.toString().equals(context.toString())) {
                instance = new SECGBTManager(context);
            }
        }
        return instance;
    }

    /**
     * On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
     * cannot deliver the custom actions to it, while system Bluetooth broadcasts still arrive.
     */
    private void initReceiver() {
        if (!isRegistered) {
            myBlueToothReceiver = new MyBluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.action.ACTION_SECG_BLUETOOTH_CONNECT");
            intentFilter.addAction("com.action.ACTION_SECG_BT_RUNNING");
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(myBlueToothReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(myBlueToothReceiver, intentFilter);
            }
            isRegistered = true;
        }
    }

    public void setDeviceType(String type) {
        deviceType = type;
    }

    /**
     * 用于连接单导设备
     */

    public void setBtDeviceBase(BTDeviceBase btDeviceBase) {
        this.btDeviceBase = btDeviceBase;
    }

    /**
     * If the service is already running, the address is broadcast to it. Otherwise the service is
     * started with the address as an extra, so the first call both starts the service and requests
     * the connection.
     */
    public void connect2BT(String address) {
        if (FrameUtils.isServiceRunning(SECGBTBaseService.class.getName(), mContext)) {
            Intent startIntent = new Intent("com.action.ACTION_SECG_BT_CONNECT_TO");
            startIntent.setPackage(mContext.getPackageName());
            startIntent.putExtra(SECGBTManager.BTADDRESS, address);
            mContext.sendBroadcast(startIntent);
            LogUtil.i(TAG, "开始连接蓝牙" + address);
        } else {
            Intent startIntent = new Intent(mContext.getApplicationContext(), SECGBTBaseService.class);
            startIntent.putExtra(SECGBTManager.BTADDRESS, address);
            mContext.startService(startIntent);
            LogUtil.e(TAG, "开始连接蓝牙" + address);
        }
    }

    /**
     * Clears earlier results and stops any scan in progress before starting a new one. The
     * onFounding(true) call needs the connect listener to be set.
     */
    private void doDiscovery() {

        deviceSet.clear();

        if (_bluetooth.isDiscovering()) {
            _bluetooth.cancelDiscovery();
        }

        LogUtil.d(TAG, "开始搜索");

        _bluetooth.startDiscovery();

        onSECGBTConnectListener.onFounding(true, btDeviceBase);

    }

    /**
     * The listener is assigned first because doDiscovery and the receiver call it. If the adapter
     * is off, enable() only requests power-on, and the scan begins later when STATE_ON reaches the
     * receiver. If the service already holds an address, the connection is reported at once
     * without scanning.
     */
    public void startBTAffair(OnSECGBTConnectListener listener) {
        LogUtil.d(TAG, "启动蓝牙事务");
        this.onSECGBTConnectListener = listener;
        if (mContext != null) {
            initReceiver();
        }
        if (!_bluetooth.isEnabled()) {
            _bluetooth.enable();
        } else {
            if (!TextUtils.isEmpty(SECGBTBaseService.ConnectedBTAddress)) {
                onSECGBTConnectListener.onFounding(false, btDeviceBase);
                onSECGBTConnectListener.onConnected(true, _bluetooth.getRemoteDevice(SECGBTBaseService.ConnectedBTAddress));
            } else {
                doDiscovery();
            }
        }


    }

    public void setOnSECGBTMeasureListener(OnSECGBTMeasureListener listener) {
        this.onSECGBTMeasureListener = listener;
    }

    /**
     * Success depends only on ConnectedBTAddress being non-empty, not on the write reaching the
     * device, and onMeasureStart(true) fires as soon as the broadcast is sent.
     */
    public void startMeasure() {
        if (!_bluetooth.isEnabled()) {
            _bluetooth.enable();
        }
        LogUtil.d(TAG, "启动测量事务");
        if (!TextUtils.isEmpty(SECGBTBaseService.ConnectedBTAddress)) {
            Intent startIntent = new Intent("com.action.ACTION_SECG_BT_WRITE");
            startIntent.setPackage(mContext.getPackageName());
            startIntent.putExtra("com.action.ACTION_SECG_BT_WRITE_EXTRA_DATA", "S VIEW ALL ON\r\n");
            mContext.sendBroadcast(startIntent);
            onSECGBTMeasureListener.onMeasureStart(true);
        } else {
            onSECGBTMeasureListener.onMeasureError("蓝牙连接失败");
            onSECGBTMeasureListener.onMeasureStart(false);
        }
    }


    /**
     * Follows the same path as startMeasure, including the onMeasureStart(true) callback. The text
     * is passed unchanged, so any line terminator the device needs must already be in data.
     */
    public void sendCommand(String data) {
        if (!_bluetooth.isEnabled()) {
            _bluetooth.enable();
        }
        LogUtil.d(TAG, "指令发送");
        if (!TextUtils.isEmpty(SECGBTBaseService.ConnectedBTAddress)) {
            Intent startIntent = new Intent("com.action.ACTION_SECG_BT_WRITE");
            startIntent.setPackage(mContext.getPackageName());
            startIntent.putExtra("com.action.ACTION_SECG_BT_WRITE_EXTRA_DATA", data);
            mContext.sendBroadcast(startIntent);
            onSECGBTMeasureListener.onMeasureStart(true);
        } else {
            onSECGBTMeasureListener.onMeasureError("蓝牙连接失败");
            onSECGBTMeasureListener.onMeasureStart(false);
        }
    }

    /**
     * Reports the measurement as stopped before checking the connection, so onMeasureStart(false)
     * fires in both branches. onMeasureResult is called only when isResult is true and an address
     * is recorded.
     */
    public void stopMeasure(boolean isResult) {
        onSECGBTMeasureListener.onMeasureStart(false);
        if (!TextUtils.isEmpty(SECGBTBaseService.ConnectedBTAddress)) {
            Intent stopIntent = new Intent("com.action.ACTION_SECG_BT_WRITE");
            stopIntent.setPackage(mContext.getPackageName());
            stopIntent.putExtra("com.action.ACTION_SECG_BT_WRITE_EXTRA_DATA", "S VIEW ALL OFF\r\n");
            mContext.sendBroadcast(stopIntent);
            if (isResult) {
                onSECGBTMeasureListener.onMeasureResult();
            }
        } else {
            onSECGBTMeasureListener.onMeasureError("蓝牙连接失败");
        }
    }

    /**
     * The disconnect request and state reset happen at once, but unregistering and stopping the
     * service wait 100 ms. The Handler is bound to the calling thread's Looper, so this method
     * must be called from a thread that has one, such as the main thread.
     */
    public void stopBTAffair() {
        if (_bluetooth.isDiscovering()) {
            _bluetooth.cancelDiscovery();
        }
        Intent disconnectIntent = new Intent("com.action.ACTION_SECG_BT_DISCONNECT_TO");
        disconnectIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(disconnectIntent);
        btDeviceBase = null;
        SECGBTBaseService.ConnectedBTAddress = null;
        Handler handler = new Handler();
        // Runs after the disconnect broadcast has been sent, so the service gets a chance to
        // handle it before stopService.
        handler.postDelayed(() -> {
            if (isRegistered) {
                mContext.unregisterReceiver(myBlueToothReceiver);
                isRegistered = false;
            }
            if (FrameUtils.isServiceRunning(SECGBTBaseService.class.getName(), mContext)) {
                mContext.stopService(new Intent(getApplicationContext(), SECGBTBaseService.class));
                LogUtil.e(TAG, "关闭蓝牙服务");
            }
        }, 100);
    }


    private class MyBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.i(TAG, "蓝牙广播:" + action);
            if (action == null) return;
            switch (action) {
                // Cancelling discovery as soon as the target matches by name or address ends the
                // scan early. The system then sends ACTION_DISCOVERY_FINISHED, which moves the
                // flow to the next case.
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        deviceSet.add(device); //搜索到的蓝牙设备
                        if (SECGBTManager.this.btDeviceBase != null && (SECGBTManager.this.btDeviceBase.getDeviceName().equals(device.getName()) || SECGBTManager.this.btDeviceBase.getDeviceAddress().equals(device.getAddress()))) {
                            if (_bluetooth.isDiscovering()) {
                                _bluetooth.cancelDiscovery();
                            }
                        }
                    }
                    break;

                // Example: with deviceType "ABC" and found names "ABC-1", "XYZ" and one nameless
                // device, only ABC-1 is kept. With no target it goes to onFoundFinish; with a
                // target named ABC-1, onConnecting fires. If deviceType is empty, onFoundError
                // fires once for each named device.
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    onSECGBTConnectListener.onFounding(false, btDeviceBase);
                    if (deviceSet.size() != 0) {
                        List<BTDeviceBase> deviceNames = new ArrayList<>();
                        Iterator iterator = deviceSet.iterator();
                        while (iterator.hasNext()) {
                            BluetoothDevice btDevice = (BluetoothDevice) iterator.next();
                            LogUtil.i(TAG, "搜索到的蓝牙设备:" + btDevice.getName() + "---" + btDevice.getAddress());
                            if (!TextUtils.isEmpty(btDevice.getName())) {
                                if (!TextUtils.isEmpty(deviceType)) {
                                    if (btDevice.getName().startsWith(deviceType)) {
                                        deviceNames.add(new BTDeviceBase(btDevice.getName(), btDevice.getAddress()));
                                    }
                                } else {
                                    onSECGBTConnectListener.onFoundError("请设置蓝牙设备属性");
                                }

                            }
                        }
                        if (deviceNames.size() != 0) {
                            if (btDeviceBase == null) {
                                onSECGBTConnectListener.onFoundFinish(deviceNames);
                            } else {
                                for (BTDeviceBase btDevice : deviceNames) {
                                    if (btDevice.getDeviceName().equals(btDeviceBase.getDeviceName()) || btDevice.getDeviceAddress().equals(btDeviceBase.getDeviceAddress())) {
                                        onSECGBTConnectListener.onConnecting(btDeviceBase);
                                        // Leaves onReceive so the not-found error below is not
                                        // sent after a match.
                                        return;
                                    }
                                }
                                onSECGBTConnectListener.onFoundError("附近没有搜索到" + btDeviceBase.getDeviceName());
                            }
                        } else {
                            onSECGBTConnectListener.onFoundError("附近没有单导设备");
                        }
                    } else {
                        onSECGBTConnectListener.onFoundError("附近没有蓝牙设备");
                    }
                    break;
                // Any STATE_ON restarts discovery, including the one that follows enable() in
                // startBTAffair or a measure call, and that discovery uses the connect listener.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        // ConnectedBTAddress is cleared only when a connect listener is set, so
                        // without one the recorded address survives Bluetooth turning off.
                        case BluetoothAdapter.STATE_OFF:
                            if (onSECGBTConnectListener != null) {
                                SECGBTBaseService.ConnectedBTAddress = null;
                                onSECGBTConnectListener.onConnectError("蓝牙关闭");
                            }
                            if (onSECGBTMeasureListener != null) {
                                onSECGBTMeasureListener.onDisConnected(true);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.d(TAG, "关闭蓝牙");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.d(TAG, "启动蓝牙");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            doDiscovery();
                            break;
                        default:
                            break;
                    }
                    break;
                // No device filter is applied, so an ACL disconnect from any device clears the
                // found results and reports disconnection to both listeners.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    deviceSet.clear();
                    if (onSECGBTConnectListener != null) {
                        onSECGBTConnectListener.onConnected(false, null);
                    }
                    if (onSECGBTMeasureListener != null) {
                        onSECGBTMeasureListener.onDisConnected(true);
                    }
                    break;

                // This is the service's reply to a connect attempt. The true branch reads
                // ConnectedBTAddress, so the service must record the address before sending this
                // broadcast.
                case "com.action.ACTION_SECG_BLUETOOTH_CONNECT":
                    boolean isConnect = intent.getBooleanExtra("com.action.ACTION_SECG_BLUETOOTH_CONNECT_EXTRA_BOOLEAN", false);
                    if (isConnect) {
                        onSECGBTConnectListener.onConnected(true, _bluetooth.getRemoteDevice(SECGBTBaseService.ConnectedBTAddress));
                    } else {
                        onSECGBTConnectListener.onConnected(false, null);
                    }
                    break;
                // Passes the raw bytes on unparsed, and data is null if the sender omitted the
                // extra.
                case "com.action.ACTION_SECG_BT_RUNNING":
                    byte[] data = intent.getByteArrayExtra("com.action.ACTION_SECG_BT_RUNNING_DATA");
                    onSECGBTMeasureListener.onRunning(data);
                    break;
            }
        }
    }
}
