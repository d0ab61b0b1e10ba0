/*
 * Keeps trying to connect to one BLE device, given either as a BluetoothDevice or as a MAC address
 * that must first be found by scanning. connect resets state, asks DeviceConnectorCache to close
 * any connector for that address, and starts the AutoConnectHandler. In address mode, onScan
 * records a matching device; when the scan stops, onStop either starts the handler again with that
 * device or schedules another try. Failures return through ConnectListenerAdapter, which forwards
 * them to the user listener and schedules the next attempt. Command and GATT lookup calls go to
 * the current DeviceConnector and give null or Integer.MAX_VALUE when there is none.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.lorrovel.bluetoothle.BluetoothLeApp;
import cn.lorrovel.bluetoothle.connector.listener.OnConnectListener;
import cn.lorrovel.bluetoothle.connector.listener.OnOperationListener;
import cn.lorrovel.bluetoothle.scanner.DeviceScanner;
import cn.lorrovel.bluetoothle.scanner.ScanDeviceWrapper;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;

import java.util.UUID;

/**
 * 处理自动重连：如果没有检测到设备会一直等待下次尝试
 */
public class AutoDeviceConnector implements ScannerListener {

    /**
     * Equal to the Integer.MAX_VALUE that the command methods return when there is no
     * DeviceConnector.
     */
    public static final int GATT_NULL = Integer.MAX_VALUE;
    /**
     * 取消
     */
    public static final int GATT_CANCELED = Integer.MAX_VALUE - 2;
    /**
     * 连接已断开
     */
    public static final int GATT_DISCONNECT = Integer.MAX_VALUE - 3;
    /**
     * 超时
     */
    public static final int GATT_TIMEOUT = Integer.MAX_VALUE - 1;
    /**
     * 发送的数据的返回值为0时表示发送成功
     */
    public static final int GATT_SUCCESS = 0x00000000;
    private static final String TAG = "AutoDeviceConnector";
    /**
     * Target device; in address mode it stays null until onScan sees a matching address.
     */
    BluetoothDevice device;
    /**
     * Address being searched for; onStop clears it once the device is found, which moves the
     * handler to a direct connect.
     */
    String address;
    /**
     * 自动连接功能
     */
    AutoConnectHandler tryController;
    /**
     * Current connection; reset and close set it to null, and volatile makes that change visible
     * to any thread calling the command methods.
     */
    volatile DeviceConnector deviceConnector;
    /**
     * 设备扫描器
     */
    DeviceScanner deviceScanner;
    /**
     * 计算下次的尝试时间
     */
    TryTimeStrategy tryTimeStrategy;
    /**
     * 尝试连接的上下文
     */
    Context context;
    /**
     * Listens for adapter state broadcasts; registered in the constructor and unregistered only in
     * destory.
     */
    private BroadcastReceiver stateReceiver = new AdapterStateReceiver(this);
    /**
     * Wraps connectListener: it forwards every event and, on a failure, also schedules the next
     * try.
     */
    OnConnectListener internalConnectListener = new ConnectListenerAdapter(this);
    OnConnectListener connectListener;
    volatile OnOperationListener operationListener;

    /**
     * 各类回调是否需要通知
     */
    boolean[] callbackEnabled = {true, true, true, true, true, true};

    /**
     * Registers as a scanner listener only when a scanner exists, but registers the state receiver
     * in every case, so destory must be called to release it.
     */
    public AutoDeviceConnector(Context context) {
        tryTimeStrategy = new DefaultTryTimeStrategy(this);
        this.context = context;
        deviceScanner = BluetoothLeApp.getDeviceScanner();
        if (deviceScanner != null) {
            deviceScanner.addScannerListener(this, null);
        }
        tryController = new AutoConnectHandler(this);
        this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Unlike close, detaches both listeners before closing, so events the old connector raises
     * afterwards have no listener to reach.
     */
    private void reset() {
        if (deviceConnector != null) {
            deviceConnector.setOnConnectListener(null);
            deviceConnector.setOnOperationListener(null);
            deviceConnector.close();
            deviceConnector = null;
        }
        tryController.reset();
        address = null;
        device = null;
    }

    /**
     * Unlike reset, leaves the listeners attached while the connector closes, and it does not
     * unregister the state receiver.
     */
    public void close() {
        if (deviceConnector != null) {
            deviceConnector.close();
            deviceConnector = null;
        }
        tryController.reset();
        address = null;
        device = null;
    }

    public void connect(BluetoothDevice device) {
        if (device == null) {
            throw new NullPointerException("");
        }
        // reset runs first, so the previous connector, target and handler state are cleared before
        // the new attempt.
        reset();
        // Asks DeviceConnectorCache to close any connector held for this address before the new
        // attempt starts.
        DeviceConnectorCache.closeConnector(device.getAddress());
        this.device = device;
        tryController.start();
    }

    public void connect(String address) {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException("address不允许为空");
        }
        reset();
        DeviceConnectorCache.closeConnector(address);
        // Only address is set; device is filled in later by onScan when a scan result matches.
        this.address = address;
        tryController.start();
    }

    /**
     * Call this only once: on Android, unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void destory() {
        close();
        context.unregisterReceiver(stateReceiver);
    }

    public BluetoothDevice getBluetoothDevice() {
        if (deviceConnector != null) {
            return deviceConnector.getBluetoothDevice();
        }
        return null;
    }

    public final BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        if (deviceConnector != null) {
            return deviceConnector.getGattCharacteristic(service, characteristic);
        }
        return null;
    }

    public final BluetoothGattService getGattService(UUID service) {
        if (deviceConnector != null) {
            return deviceConnector.getGattService(service);
        }
        return null;
    }

    /**
     * Returns a target only while an attempt is running and not yet ready. It prefers address over
     * device, so in address mode it reports the address being searched for.
     */
    public String getTryingDeviceAddress() {
        if (!isReady()) {
            if (isTrying()) {
                if (!TextUtils.isEmpty(address)) {
                    return address;
                } else if (device != null) {
                    return device.getAddress();
                }
            }
        }
        return null;
    }

    public boolean isReady() {
        return deviceConnector != null && deviceConnector.isReady();
    }

    public boolean isTrying() {
        return tryController.running;
    }

    /**
     * 是否需要通知 运行结果  true:通知用户
     */
    public void needCallback(int index, boolean need) {
        // Indexes outside 0 to 5 are ignored without any error.
        if (index >= 0 && index <= 5) {
            callbackEnabled[index] = need;
        }
    }

    @Override
    public void onScan(ScanDeviceWrapper wrapper) {
        // Scan results matter only while connecting by address.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        final BluetoothDevice device = wrapper.getDevice();
        // String.equals compares exactly and is case-sensitive, so the stored address must match
        // the format the device reports.
        if (device != null && device.getAddress().equals(this.address)) {
            this.device = device;
            if (deviceScanner != null) {
                // When the scanner then reports onStop, the non-null device makes the handler
                // start a direct connection.
                deviceScanner.stop();
            }
        }
    }

    @Override
    public void onStop() {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // A scan that ended without a match waits for the next scheduled try. A match clears
        // address, so onScan ignores further results and the handler restarts with device.
        if (device == null) {
            tryController.scheduleNextTry();
        } else {
            address = null;
            tryController.start();
        }
    }

    @Deprecated
    public final int readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (deviceConnector != null) {
            return deviceConnector.readCharacteristic(characteristic);
        }
        // Integer.MAX_VALUE equals GATT_NULL and means there is no connector.
        return Integer.MAX_VALUE;
    }

    /**
     * 手动重置尝试连接的次数
     */
    public void resetTryTimes() {
        // Zeroing tryCount makes waitTrying return false, and a check is then scheduled for 15000
        // ms later.
        tryController.tryCount = 0;
        tryController.scheduleCheck(15000L);
    }

    /**
     * @return 只是表示发送是否成功
     */
    public boolean sendCommand(Command command) {
        // false means either that there is no connector or that the connector did not accept the
        // command.
        return deviceConnector != null && deviceConnector.sendCommand(command);
    }

    public int sendCommandSync(Command command) {
        // With no connector it returns Integer.MAX_VALUE (GATT_NULL); otherwise it returns the
        // connector's status, where GATT_SUCCESS (0) means the command was sent.
        if (deviceConnector != null) {
            return deviceConnector.sendCommandSync(command);
        }
        return Integer.MAX_VALUE;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        operationListener = listener;
    }

    /**
     * 设置自动连接策略
     */
    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        tryTimeStrategy = strategy;
    }

    public void terminateCommandSend() {
        if (deviceConnector != null) {
            deviceConnector.terminateCommandSend();
        }
    }

    /**
     * 是否在等待尝试连接,即在两次尝试中间
     */
    public boolean waitTrying() {
        // true once at least one try has been counted; resetTryTimes sets it back to false.
        return tryController.tryCount > 0;
    }

    @Deprecated
    public final int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (deviceConnector != null) {
            return deviceConnector.writeCharacteristic(characteristic, value);
        }
        // Same no-connector result as readCharacteristic.
        return Integer.MAX_VALUE;
    }
}
