package com.ixlevia.ble;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnUnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;
import com.ixlevia.ble.operator.AndroidBleOperator;
import com.ixlevia.ble.operator.IBleOperator;

/**
 * Bluetooth operator manager
 *
 */
@SuppressLint("StaticFieldLeak")
public class BleOperatorManager {

    private IBleOperator operator;

    /**
     * Held statically for the life of the process, so init should receive the application context;
     * an Activity passed here would stay in memory.
     */
    private static Context context = null;

    private static volatile BleOperatorManager instance = null;

    /**
     * Throws IllegalStateException when init was not called first, so getInstance before init
     * fails rather than building an operator with a null context.
     */
    private BleOperatorManager() {
        if (context == null) {
            throw new IllegalStateException("You should initialize BleOperatorManager before using," +
                    "You can initialize in your Application class");
        }
        // Every call on the manager goes to this one AndroidBleOperator, created once per process
        // together with the singleton.
        operator = new AndroidBleOperator(context);
    }

    /**
     * The constructor always sets operator, so this check only matters if operator is ever cleared
     * later.
     */
    private IBleOperator getOperator() {
        if (operator == null)
            throw new IllegalArgumentException("you must have one operator");
        return operator;
    }

    /**
     * singleton, Double detection to make sure the thread safe
     *
     * @return BleOperatorManager instance
     */
    public static BleOperatorManager getInstance() {
        // Double-checked locking: the volatile instance field keeps other threads from seeing a
        // partly built manager, and the lock is only taken while the instance is still null.
        if (instance == null) {
            synchronized (BleOperatorManager.class) {
                if (instance == null) {
                    // If the constructor throws, instance stays null and the next call tries
                    // again.
                    instance = new BleOperatorManager();
                }
            }
        }
        return instance;
    }

    /**
     * initialize
     *
     * @param context context
     */
    public static void init(Context context) {
        // Only the first getInstance reads this value; calling init again after the instance
        // exists does not replace the operator.
        BleOperatorManager.context = context;
    }

    /**
     * scan device
     *
     * @param listener     listener
     * @param scanTimeOut  scan timeout
     * @param serviceUUIDs filter device by service uuid
     */
    public void scanDevice(OnScanListener listener, int scanTimeOut, String... serviceUUIDs) {
        getOperator().scanDevice(listener, scanTimeOut, serviceUUIDs);
    }

    /**
     * scan device
     *
     * @param listener     listener
     * @param serviceUUIDs filter device by service uuid
     */
    public void scanDevice(OnScanListener listener, String... serviceUUIDs) {
        // Default scan timeout of 10000, passed on unchanged to the operator with the same units
        // as the explicit overload.
        scanDevice(listener, 10000, serviceUUIDs);
    }

    /**
     * stop scan device
     */
    public void stopScan() {
        getOperator().stopScan();
    }

    /**
     * scan device and connect automatic
     *
     * @param scanTimeOut scan timeout
     * @param nameRegex   name regex
     */
    public void scanAndConnect(int scanTimeOut, String nameRegex) {
        getOperator().scanAndConnect(scanTimeOut, nameRegex);
    }

    /**
     * scan device and connect automatic
     *
     * @param nameRegex name regex
     */
    public void scanAndConnect(String nameRegex) {
        // The timeout here is chosen by the operator, not by this class.
        getOperator().scanAndConnect(nameRegex);
    }

    /**
     * connect by device mac address
     *
     * @param mac mac address
     */
    public void connect(String mac) {
        getOperator().connect(mac);
    }

    /**
     * disconnect device
     *
     * @param mac mac address
     */
    public void disConnect(String mac) {
        getOperator().disConnect(mac);
    }

    /**
     * check if ble device connected
     *
     * @param mac mac address
     * @return connect state
     */
    public boolean isConnected(String mac) {
        return getOperator().isConnected(mac);
    }

    /**
     * check if mobile phone support ble
     *
     * @return supported ble
     */
    public boolean isSupportBle() {
        return getOperator().isSupportBle();
    }

    /**
     * check if bluetooth opened
     *
     * @return open state
     */
    public boolean isBluetoothOpened() {
        return getOperator().isBluetoothOpened();
    }

    /**
     * open bluetooth
     */
    public void openBluetooth() {
        getOperator().openBluetooth();
    }

    /**
     * close bluetooth
     */
    public void closeBluetooth() {
        getOperator().closeBluetooth();
    }

    /**
     * set device extended mtu
     *
     * @param mac mac address
     * @param mtu mtu
     */
    public void setMTU(String mac, int mtu) {
        getOperator().setMTU(mac, mtu);
    }

    /**
     * set connect state changed listener
     *
     * @param listener listener
     */
    public void setConnectListener(OnConnectListener listener) {
        // A single listener is handed to the operator for every device; whether a later call
        // replaces the earlier listener depends on the operator.
        getOperator().setConnectListener(listener);
    }

    /**
     * unsubscribe notification
     *
     * @param mac              mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic uuid
     */
    public void unsubscribeNotification(String mac, String serviceUUID, String characteristicID) {
        // The overload without a listener gives the caller no report of the result.
        getOperator().unsubscribeNotification(mac, serviceUUID, characteristicID);
    }

    /**
     * unsubscribe notification
     *
     * @param mac              mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic uuid
     * @param listener         listener
     */
    public void unsubscribeNotification(String mac, String serviceUUID, String characteristicID,
                                        OnUnSubscribeListener listener) {
        getOperator().unsubscribeNotification(mac, serviceUUID, characteristicID, listener);
    }

    /**
     * subscribe notification
     *
     * @param mac              mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic uuid
     */
    public void subscribeNotification(String mac, String serviceUUID, String characteristicID) {
        // Same as the overload with a listener, but the caller is not told whether subscribing
        // succeeded.
        getOperator().subscribeNotification(mac, serviceUUID, characteristicID);
    }

    /**
     * subscribe notification
     *
     * @param mac              mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic uuid
     * @param listener         listener
     */
    public void subscribeNotification(String mac, String serviceUUID, String characteristicID, OnSubscribeListener listener) {
        getOperator().subscribeNotification(mac, serviceUUID, characteristicID, listener);
    }

    /**
     * read data from device
     *
     * @param macAddress       mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic id
     * @param listener         listener
     */
    public void read(String macAddress, String serviceUUID, String characteristicID,
                     OnReadCharacterListener listener) {
        getOperator().read(macAddress, serviceUUID, characteristicID, listener);
    }

    /**
     * write data to device
     *
     * @param macAddress       mac address
     * @param serviceUUID      service uuid
     * @param characteristicID characteristic uuid
     * @param data             data
     * @param listener         listener
     */
    public void write(String macAddress, String serviceUUID, String characteristicID,
                      byte[] data, OnWriteCharacterListener listener) {
        getOperator().write(macAddress, serviceUUID, characteristicID, data, listener);
    }

    /**
     * cancel ongoing connection
     *
     * @param macAddress mac address
     */
    public void cancelConnect(String macAddress) {
        // Passes the address through unchecked; how an unknown or already connected address is
        // handled depends on the operator.
        getOperator().cancelConnect(macAddress);
    }
}
