/*
 * Connects the library's notification center to the Android Bluetooth LE stack through a singleton
 * created by shared(). Publish events arrive in onNotificationCallBack, are dispatched by
 * onHandleEvent while the adapter is on, and become scanner or BluetoothGatt calls. Platform scan
 * and GATT callbacks are mostly moved to a work thread and turned into upload events posted back
 * to the center. Devices seen in scans are classified from their advertised services or
 * manufacturer data, stored in a map keyed by a generated identifier, and persisted to a versioned
 * cache. Scanning is reference-counted across callers and cycled by an interval timer. Connect,
 * disconnect, discovery and notify requests arm a 3000 ms timeout per identifier, which the
 * matching result cancels.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCacheManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICScanRecord;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.err.ICErrorCode;
import cn.galvilio.icdevicemanager.manager.err.ICErrorManager;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSearchModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadRSSIModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Connection flow:
 * - 1. Scan results are uploaded
 * - 2. Receive connection command, start connection, upload connection status
 * - 3. After the device is connected, discover services
 * - 4. Upload the discovered services, then discover characteristics
 * - 5. Upload the discovered characteristics
 * - 6. Read and write characteristics, set notify, generate events and upload
 **/

public class ICBleHandler implements ICNotificationCenter.ICNotificationCallBack {

    /**
     * Log tag for messages not tied to one device; device-specific messages use the peripheral's
     * MAC address as the tag instead.
     */
    final private String MOUDLE_NAME = "BleHanlder";

    /**
     * Singleton returned by shared(); it is created and initialized under ___lock.
     */
    private static ICBleHandler ___gBleHandler = null;
    /**
     * Monitor object for the synchronized block in shared().
     */
    private static final Integer ___lock = 1;

    /**
     * Values of _curScanOpr: START_SCAN means the next scanTimeout tick starts a scan, STOP_SCAN
     * means it stops one.
     */
    private static final Integer START_SCAN = 0;
    private static final Integer STOP_SCAN = 1;

    /**
     * Creation and initHandler run inside the same lock, so a second caller waits until
     * subscriptions, collections and the adapter are set up, then gets the same instance.
     */
    public static ICBleHandler shared() {
        synchronized (___lock) {
            if (___gBleHandler == null) {
                ___gBleHandler = new ICBleHandler();
                ___gBleHandler.initHandler();
            }
        }
        return ___gBleHandler;
    }

    /**
     * Does no setup; the collections, subscriptions and adapter come from initHandler, which
     * shared() calls, so an instance built directly stays uninitialized.
     */
    public ICBleHandler() {
    }

    /**
     * Subscribes this handler to BLE and global publish events, then registers a
     * BluetoothStateBroadcastReceiver for adapter state changes on the context held by
     * ICConfigManager; it runs first in initHandler, before the Bluetooth manager is checked.
     */
    private void initEvent() {
        ICNotificationCenter.subscribe(ICBlePublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        _bleStateReceiver = new BluetoothStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ICConfigManager.shared().getContext().registerReceiver(_bleStateReceiver, filter);
    }

    /**
     * Stops any running timer before creating the next one, so one scan interval timer is held at
     * a time. The new timer calls scanTimeout after BLE_DEFAULT_SCAN_TIME (4000 ms), and
     * scanTimeout calls back here, which keeps the cycle going until stopScanInterval.
     */
    private void startScanInterval() {
        if (_scanTimer != null) {
            _scanTimer.stop();
            _scanTimer = null;
        }

        _scanTimer = ICTimer.create(BLE_DEFAULT_SCAN_TIME, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                scanTimeout();
            }
        });
        _scanTimer.start();

        ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan interval timer");
    }

    /**
     * Re-arms the interval first, so the cycle continues even when this tick returns early. A tick
     * within 4000 ms of the last platform start or stop recorded in _lastScanOprTime does nothing
     * else; for example, a last start at t=10000 and a tick at t=12500 give 2500 < 4000, so the
     * tick is skipped.
     */
    private void scanTimeout() {
        ICLoggerHandler.logInfo(MOUDLE_NAME, "scan interval timeout");
        startScanInterval();

        if ((System.currentTimeMillis() - _lastScanOprTime) < BLE_DEFAULT_SCAN_TIME) {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "last scan interval is too short");
            return;
        }

        // Alternates the action per eligible tick, starting from START_SCAN. The first calls
        // startScan(null), adding an all-device reference and restarting the platform scan without
        // filters; the next calls stopScan(null), which releases it. If that leaves no scan
        // references, the platform scan and this timer stop.
        if (_curScanOpr == START_SCAN) {
            _curScanOpr = STOP_SCAN;
            startScan(null);
        } else {
            _curScanOpr = START_SCAN;
            stopScan(null);
        }
    }

    /**
     * Null-safe; the field is cleared so startScanInterval and this method see no held timer
     * afterwards.
     */
    private void stopScanInterval() {
        if (_scanTimer != null) {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "stop scan interval timer");
            _scanTimer.stop();
            _scanTimer = null;
        }
    }

    /**
     * Delay in milliseconds for the per-identifier timeouts armed by addToTimeOutCheckList; also
     * the retry delay when connectPeripheral is throttled.
     */
    private static final Integer BLE_DEFAULT_TIMEOUT_TIME = 3000;
    /**
     * Period of the scan interval timer and the minimum gap in milliseconds that scanTimeout
     * requires since the last platform scan start or stop.
     */
    private static final Integer BLE_DEFAULT_SCAN_TIME = 4000;
    /**
     * Last adapter state as mapped by getBleState, or Unsupported when no BluetoothManager exists;
     * onHandleEvent drops publish events unless it is PoweredOn.
     */
    private ICConstant.ICBleState _bleState;
    private BluetoothManager _bleManager;
    private BluetoothAdapter _bleAdapter;
    /**
     * Scanner for Lollipop and later, fetched again by refreshBluetooth after state changes;
     * getBluetoothLeScanner returns null while the adapter is off.
     */
    private BluetoothLeScanner _bleScanner;
    /**
     * True from a startScan until the stopScan that brings _scanRefCount to zero, or until reInit;
     * startScan checks it to stop the running platform scan before restarting with new filters.
     */
    private boolean _isScanning;
    /**
     * Number of startScan calls not yet matched by a stopScan, whatever their service lists; the
     * platform scan stops when it returns to zero.
     */
    private Integer _scanRefCount;
    /**
     * Outstanding scan requests with a null or empty service list; while it is above zero,
     * getScanServiceUUIDs returns null and the scan is unfiltered.
     */
    private Integer _scanAllRefCount;
    /**
     * Callback for the Lollipop scanner API; _scanCallback below serves the older startLeScan API,
     * and refreshBluetooth creates one or the other by API level.
     */
    private ScanCallback _scanCallback2;
    private BluetoothAdapter.LeScanCallback _scanCallback;
    /**
     * One GATT callback shared by every connection; its handlers find the peripheral from the
     * device address.
     */
    private BluetoothGattCallback _gattCallback;
    /**
     * MAC addresses of pending searches; an entry leaves when a scan finds the device or the
     * search is stopped.
     */
    private ArrayList<String> _searchMacList;
    /**
     * Service lists of filtered startScan calls, one entry per call with duplicates kept. Their
     * union becomes the scan filter, and stopScan removes the first entry matching its list.
     */
    private ArrayList<List<String>> _scanServices;
    /**
     * Known devices keyed by generated identifier, filled by addPeripheral from scans and by
     * readBLECache from the stored cache; the shown code never removes entries.
     */
    private HashMap<String, ICPeripheral> _periperals;
    /**
     * At most one pending timeout timer per identifier; arming a new one stops and replaces the
     * previous one.
     */
    private HashMap<String, ICTimer> _timeOutList;
    private BluetoothStateBroadcastReceiver _bleStateReceiver;
    /**
     * Cache keys for the device list and its format version. readBLECache ignores a stored list
     * whose version differs from BLE_HANDLER_VER, so raising BLE_HANDLER_VER discards lists
     * written in an older format.
     */
    private String CACHE_NAME = "ICBLE";
    private String ICBLE_VER_CACHE_NAME = "ICBLE_VER";
    private Integer BLE_HANDLER_VER = 5;
    /**
     * Which action the next scanTimeout tick takes; it starts at START_SCAN and is not reset by
     * reInit.
     */
    private int _curScanOpr = START_SCAN;
    /**
     * Wall-clock milliseconds of the last platform scan start or stop, compared by scanTimeout
     * against BLE_DEFAULT_SCAN_TIME.
     */
    private long _lastScanOprTime = 0;
    private ICTimer _scanTimer;
    /**
     * Decoder for manufacturer data whose first byte is 0xbc, used by onDiscoverPeripheral when a
     * scan result carries no service list.
     */
    private ICBleProtocol _bm15Protocol;

    /**
     * initEvent runs before the support check, so the handler is subscribed even on devices
     * without Bluetooth. In that case _bleAdapter stays null and Unsupported is posted; because
     * the state is not PoweredOn, onHandleEvent then ignores later requests.
     */
    private void initHandler() {
        initEvent();

        _isScanning = false;
        _scanRefCount = 0;
        _scanAllRefCount = 0;
        _scanAllRefCount = 0;

        _searchMacList = new ArrayList<>();
        _scanServices = new ArrayList<>();
        _periperals = new HashMap<>();
        _timeOutList = new HashMap<>();


        _bm15Protocol = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15);

        _bleManager = (BluetoothManager) ICConfigManager.shared().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (_bleManager == null) {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "ble not support");
            _bleState = ICConstant.ICBleState.ICBleStateUnsupported;
            postBleState(_bleState);
            return;
        }

        // refreshBluetooth reads _bleAdapter, so the adapter must be assigned before it runs.
        _bleAdapter = _bleManager.getAdapter();

        refreshBluetooth();

        // The starting state is posted so subscribers learn it without waiting for a state-change
        // broadcast.
        _bleState = getBleState(_bleAdapter.getState());
        postBleState(_bleState);

        ICLoggerHandler.logInfo(MOUDLE_NAME, "BleHandler Init");

        // The cache is read last, after _periperals exists; restored entries have no
        // BluetoothDevice until a lookup such as getICPeripheral fetches one by MAC.
        readBLECache();
    }

    /**
     * Rebuilds the scanner, the scan callback for this API level and the GATT callback.
     * onUpdateBleState calls it again after a state change, since a scanner fetched while the
     * adapter was off is null.
     */
    private void refreshBluetooth() {
        ICLoggerHandler.logInfo(MOUDLE_NAME, "refresh bluetooth");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _bleScanner = _bleAdapter.getBluetoothLeScanner();

            _scanCallback2 = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    String name = result.getScanRecord().getDeviceName();
                    List<ParcelUuid> serviceIds = result.getScanRecord().getServiceUuids();
                    // An empty or missing UUID list becomes null, which makes onDiscoverPeripheral
                    // fall back to the services parsed from the raw record.
                    List<String> serviceUUUID = convertUUIDList2StringList(serviceIds);
                    // getBytes returns the whole raw advertising record, not only the manufacturer
                    // field; ICScanRecord.parse later pulls the manufacturer data and services out
                    // of it.
                    byte[] manfactureData = result.getScanRecord().getBytes();
                    int rssi = result.getRssi();

                    onDiscoverPeripheral(device, name, serviceUUUID, rssi, manfactureData);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    ICLoggerHandler.logDebug(MOUDLE_NAME, "scan device failed " + errorCode);
                    super.onScanFailed(errorCode);
                }
            };
        } else {
            _scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onDiscoverPeripheral(device, null, null, rssi, scanRecord);
                }
            };
        }

        _gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        String identifier = getPeripheralIdentifier(gatt.getDevice());
                        ICPeripheral peripheral = getICPeripheral(identifier);
                        // Saved before the state is updated, both for the logs and for deciding
                        // whether a disconnect is new.
                        ICConstant.ICDeviceConnectState lastConnectState = peripheral.connectState;

                        // For status 133, the gatt's non-public refresh method is invoked by
                        // reflection before the normal handling. Its result is discarded, and
                        // reflection failures are printed without stopping the handling.
                        if (status == 133) {
                            try {
                                Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
                                if (refreshMethod != null)
                                    ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }

                        // Intermediate CONNECTING and DISCONNECTING states return here without
                        // cancelling the timeout or posting, so the pending timer keeps running
                        // until a CONNECTED or DISCONNECTED callback arrives or it fires.
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            ICLoggerHandler.logInfo(peripheral.macAddr, "connected, gatt=%d, lastState=%s", status, lastConnectState);
                        } else {
                            if (newState == BluetoothProfile.STATE_CONNECTING) {
                                ICLoggerHandler.logInfo(peripheral.macAddr, "connecting, gatt=%d, lastState=%s", status, lastConnectState);
                                return;
                            }
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                ICLoggerHandler.logInfo(peripheral.macAddr, "disconnected, gatt=%d, lastState=%s", status, lastConnectState);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                                ICLoggerHandler.logInfo(peripheral.macAddr, "disconnecting, gatt=%d, lastState=%s", status, lastConnectState);
                                return;
                            }
                        }

                        // Cancels whatever timeout is armed for this identifier, since timers are
                        // keyed by identifier alone and not by request.
                        delTimeOutCheckList(identifier);

                        // With GATT_SUCCESS, a CONNECTED state stores the gatt. A DISCONNECTED
                        // state disconnects and closes it only when the peripheral was not already
                        // Disconnected, so a repeated DISCONNECTED callback does not close it
                        // twice.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (newState == BluetoothProfile.STATE_CONNECTED) { // success connect
                                peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected;
                                peripheral.gatt = gatt;
                            } else {
                                peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                                if (lastConnectState != peripheral.connectState) {
                                    gatt.disconnect();
                                    gatt.close();
                                    ICLoggerHandler.logInfo(peripheral.macAddr, "close gatt");
                                }
                            }
                        } else {
                            // A non-success status, even with newState CONNECTED, disconnects and
                            // closes the gatt and marks the peripheral Disconnected.
                            gatt.disconnect();
                            gatt.close();
                            ICLoggerHandler.logInfo(peripheral.macAddr, "close gatt");
                            peripheral.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                        }

                        // The new state is posted for both outcomes; an error status is reported
                        // only as a Disconnected state, with no error object.
                        ICBleUConnectModel model = new ICBleUConnectModel();
                        model.state = peripheral.connectState;
                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged,
                                identifier, model, null));
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        String identifier = getPeripheralIdentifier(gatt.getDevice());
                        delTimeOutCheckList(identifier);

                        ICBleUploadEvent event = null;
                        ICPeripheral peripheral = getICPeripheral(identifier);
                        if (status == BluetoothGatt.GATT_SUCCESS) { // 发现服务
                            List<BluetoothGattService> services = gatt.getServices();
                            ArrayList<String> serviceUUIDs = new ArrayList<>();
                            for (BluetoothGattService service : services) {
                                serviceUUIDs.add(uuid2string(service.getUuid()));
                            }

                            ICLoggerHandler.logInfo(peripheral.macAddr, "upload discover services, %s", ICCommon.convertArrayToString(serviceUUIDs));
                            ICBleUScanServiceModel model = new ICBleUScanServiceModel();
                            model.services = serviceUUIDs;
                            event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, model, null);
                        } else {
                            ICLoggerHandler.logWarn(peripheral.macAddr, "upload discover services err=%d", status);
                            Exception error = ICErrorManager.createSystemError(status, "GATT Exception:" + status);
                            event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error);
                        }

                        ICNotificationCenter.post(event);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                byte[] tdata = characteristic.getValue();
                final byte[] data = tdata == null ? null : Arrays.copyOf(tdata, tdata.length);
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        String identifier = getPeripheralIdentifier(gatt.getDevice());
                        ICPeripheral peripheral = getICPeripheral(identifier);
                        String serviceUUID = uuid2string(characteristic.getService().getUuid());
                        String characteristicUUID = uuid2string(characteristic.getUuid());

                        ICBleUReadDataModel readDataModel = new ICBleUReadDataModel();
                        ICBleCharacteristicModel characteristicModel = new ICBleCharacteristicModel();
                        characteristicModel.characteristic = characteristicUUID;
                        characteristicModel.property = getCharacteristicProperty(characteristic.getProperties());
                        readDataModel.characteristic = characteristicModel;
                        readDataModel.service = serviceUUID;

                        Exception error = null;

                        // On failure, the model still names the service and characteristic but
                        // carries no data, and an error built from the GATT status goes with it.
                        // Reads arm no timeout, so none is cancelled here.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            readDataModel.data = data;
                            ICLoggerHandler.logInfo(peripheral.macAddr, "upload data: %s", ICCommon.byte2hex(data));
                        } else {
                            ICLoggerHandler.logWarn(peripheral.macAddr, "upload data error: %d", status);
                            error = ICErrorManager.createSystemError(status, "GATT Exception:" + status);
                        }

                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData,
                                identifier, readDataModel, error));
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String serviceUUID = uuid2string(characteristic.getService().getUuid());
                ICBleUWriteDataResultModel model = new ICBleUWriteDataResultModel();
                ICBleCharacteristicModel characteristicModel = new ICBleCharacteristicModel();
                characteristicModel.characteristic = uuid2string(characteristic.getUuid());
                characteristicModel.property = getCharacteristicProperty(characteristic.getProperties());
                model.characteristic = characteristicModel;
                model.service = serviceUUID;
                String identifier =  getPeripheralIdentifier(gatt.getDevice());
                ICPeripheral peripheral = getICPeripheral(identifier);

                Exception e = null;
                // A failed write invokes the gatt's non-public refresh method by reflection, as
                // onConnectionStateChange does for status 133, then attaches an error built from
                // the status.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "write data error:%d", status);
                    try {
                        Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
                        if (refreshMethod != null)
                            ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                    }

                    e = ICErrorManager.createSystemError(status, "GATT Exception:" + status);
                } else {
                    ICLoggerHandler.logInfo(peripheral.macAddr, "write data success");
                }

                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData,
                        getPeripheralIdentifier(gatt.getDevice()), model, e));
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                // copied at once, as in onCharacteristicRead: the next notification replaces the value
                byte[] tdata = characteristic.getValue();
                final byte[] data = Arrays.copyOf(tdata, tdata.length);
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        String identifier = getPeripheralIdentifier(gatt.getDevice());

                        String serviceUUID = uuid2string(characteristic.getService().getUuid());
                        String characteristicUUID = uuid2string(characteristic.getUuid());

                        ICBleUReadDataModel readDataModel = new ICBleUReadDataModel();
                        ICBleCharacteristicModel characteristicModel = new ICBleCharacteristicModel();
                        characteristicModel.characteristic = characteristicUUID;
                        characteristicModel.property = getCharacteristicProperty(characteristic.getProperties());
                        readDataModel.characteristic = characteristicModel;
                        readDataModel.service = serviceUUID;


                        readDataModel.data = data;

                        {
                            ICPeripheral peripheral = getICPeripheral(identifier);
                            ICLoggerHandler.logInfo(peripheral.macAddr, "upload data2: %s", ICCommon.byte2hex(data));
                        }

                        // Notifications are posted as ReadData events with no error, so
                        // subscribers receive pushed values and read results through the same
                        // event type.
                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData,
                                identifier, readDataModel, null));
                    }

                });
            }

            @Override
            public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
                // On failure, the model keeps its default rssi and carries an error built from the
                // status.
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        String identifier = getPeripheralIdentifier(gatt.getDevice());
                        ICBleUReadRSSIModel model = new ICBleUReadRSSIModel();
                        ICPeripheral peripheral = getICPeripheral(identifier);
                        Exception error = null;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            model.rssi = rssi;
                            ICLoggerHandler.logInfo(peripheral.macAddr, "upload rssi: %d", rssi);
                        } else {
                            ICLoggerHandler.logWarn(peripheral.macAddr, "upload rssi error: %d", status);
                            error = ICErrorManager.createSystemError(status, "GATT Exception:" + status);
                        }

                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, model, error));
                    }
                });

            }
        };
    }

    /**
     * Resets scan bookkeeping after an adapter state change: counters and flag are zeroed, the
     * interval timer is stopped, pending searches and service filters are dropped, and each
     * pending timeout is stopped before the map is cleared. Known peripherals, their gatt objects
     * and _curScanOpr are left as they are, and no platform stop call is made.
     */
    public void reInit() {
        ICLoggerHandler.logInfo(MOUDLE_NAME, "re-init");
        _scanRefCount = 0;
        _scanAllRefCount = 0;
        _isScanning = false;
        stopScanInterval();

        _searchMacList = new ArrayList<>();
        _scanServices = new ArrayList<>();

        for (ICTimer timer : _timeOutList.values()) {
            timer.stop();
        }
        _timeOutList.clear();
    }

    /**
     * State events carry a type and model but no identifier, as they describe the adapter rather
     * than one device.
     */
    public void postBleState(ICConstant.ICBleState state) {
        ICBleUStateModel model = new ICBleUStateModel();
        model.state = state;

        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeStateChanged;
        event.model = model;
        ICNotificationCenter.post(event);
    }

    /**
     * Maps the raw adapter state; a change of mapped state resets scan state, rebuilds the
     * callbacks and posts the new state. For example, STATE_TURNING_OFF after PoweredOn maps to
     * PoweredOff and triggers the reset. The following STATE_OFF maps to PoweredOff again and
     * returns early, and STATE_TURNING_ON also stays PoweredOff until STATE_ON arrives.
     */
    public void onUpdateBleState(int state) {
        ICConstant.ICBleState bleState = getBleState(state);

        ICLoggerHandler.logInfo(MOUDLE_NAME, "ble state changed: old %s, new %d", _bleState, state);

        // The interval timer stops for any state other than on, even when the mapped state is
        // unchanged and the method returns below.
        if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) { // 停止scan interval
            stopScanInterval();
        }

        if (bleState == _bleState) return;


        _bleState = bleState;

        reInit();

        refreshBluetooth();
        postBleState(bleState);

    }

    /**
     * Called from both scan callbacks; parsing and classification run on a work thread. A device
     * is posted only if it matches a configured service or decodes as a 0xbc packet, passes the
     * byte checks below, and ends with a known type.
     */
    private void onDiscoverPeripheral(final BluetoothDevice peripheral, final String local_Name, final List<String> serviceUuids, final Integer rssi, final byte[] manfactureData) {
        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                String name = local_Name;
                List<String> services = serviceUuids;
                // The name falls back from the advertised name to the device's own name and then
                // to a fixed placeholder, so later code never sees a null name.
                if (name == null) {
                    name = peripheral.getName();
                }

                if (name == null || name.length() == 0) {
                    name = "galvilio";
                }

                String address = peripheral.getAddress();
                // The model gets the uppercase MAC, while addPeripheral and the logs get the
                // address as the platform reported it.
                String macAddr = address.toUpperCase();
                ICScanRecord scanRecord = ICScanRecord.parse(manfactureData);

                List<String> scanServices = null;
                boolean isBM15 = false;
                boolean bScale = false;
                // Starts true, so only a decoded 0xbc packet with a temp value of 0 turns it false
                // and yields a plain fat scale.
                boolean bHasTemp = true;
                // Service UUIDs come from the platform's parsed list when present, otherwise from
                // the services ICScanRecord parsed out of the raw record.
                if (services == null) {
                    scanServices = scanRecord.services;
                } else {
                    scanServices = services;
                }

                // With services present, one case-insensitive match against ICConfigManager's
                // configured list marks the device. Without a match it is dropped, and the
                // manufacturer-data branch below is not tried.
                if (scanServices != null && scanServices.size() > 0) {
                    for (String deviceServiceUUID : ICConfigManager.shared().getServices()) {
                        boolean bFound = false;
                        for (String scanServiceUUID : scanServices) {
                            if (deviceServiceUUID.equalsIgnoreCase(scanServiceUUID)) {
                                bFound = true;
                                break;
                            }
                        }
                        if (bFound) {
                            bScale = true;
                            break;
                        }
                    }
                } else {
                    // Without services, manufacturer data longer than 5 bytes starting with 0xbc
                    // is fed to the decoder. It counts only when the packet status is Perfect and
                    // it decodes to at least one map, whose "temp" entry decides bHasTemp.
                    if (scanRecord.manfactureData != null && scanRecord.manfactureData.length > 5 && scanRecord.manfactureData[0] == (byte) 0xbc) {
                        if (scanServices == null || scanServices.size() == 0) {
                            ICBleProtocolPacketData packetData = _bm15Protocol.addData(scanRecord.manfactureData);
                            if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
                                List<Map<String, Object>> result = _bm15Protocol.decodeData(packetData.data, 0);
                                if (result != null && result.size() > 0) {
                                    Map<String, Object> info = result.get(0);
                                    bHasTemp = ((int) info.get("temp")) != 0;
                                    bScale = true;
                                    isBM15 = true;
                                }
                            }
                        }
                    }
                }

                // Devices matched by neither path end here without any event or log.
                if (!bScale) return;

                ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
                model.broadcastName = name;
                model.rssi = rssi;
                model.services = scanServices;
                model.manfactureData = scanRecord.manfactureData;

                // Other devices need manufacturer data whose first byte read equals 0xac, or they
                // return here; the second byte then encodes transport and device type.
                if (!isBM15) {
                    if (scanRecord.manfactureData == null || scanRecord.manfactureData.length == 0) return;

                    ICStreamBuffer buffer = ICStreamBuffer.createWithData(scanRecord.manfactureData);
                    if (buffer.ReadByte() != 0xac) return;

                    // The second byte is split into bit 7 (first_value, requested from GetBit),
                    // bits 6-4 (second_byte_h4_value, 0 to 7) and bits 3-0 (second_byte_l4_value);
                    // for 0x21 the two fields are 2 and 1.
                    Integer m_byte = buffer.ReadByte() & 0xff;
                    Integer first_value = ICCommon.GetBit(m_byte, 7);
                    int second_byte_h4_value = (m_byte.intValue() & 0x70) >> 4;
                    Integer second_byte_l4_value = m_byte.intValue() & 0x0f;

                    ICConstant.ICDeviceCommunicationType communicationType;
                    ICConstant.ICDeviceType deviceDetailType;

                    // A zero high field selects the older layout, keyed by the whole byte. For
                    // example, 0x01 gives broadcast, subType 2 and fat scale with temperature, and
                    // 0x04 gives connect and kitchen scale. 0x80 also lands here because its bits
                    // 6-4 are zero; it gets connect and Unknown and is dropped later.
                    // deviceSubType is not set in this branch.
                    if (second_byte_h4_value == 0) {
                        model.subType = 0;
                        if (m_byte.intValue() == 0x0a) {
                            buffer.Skip(3);
                        }
                        if (m_byte.intValue() == 0 || m_byte.intValue() == 0x01) {
                            communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                            model.subType = 2;
                        } else if (m_byte.intValue() == 0x02 || m_byte.intValue() == 0x03) {
                            communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        } else {
                            communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        }

                        if (m_byte.intValue() == 0 || m_byte.intValue() == 0x02) {
                            deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                        } else if (m_byte.intValue() == 0x01 || m_byte.intValue() == 0x03) {
                            deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                        } else if (m_byte.intValue() == 0x0a) {
                            deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeRuler;
                        } else if (m_byte.intValue() == 0x04) {
                            deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeKitchenScale;
                        } else {
                            deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeUnKnown;
                        }

                    } else {
                        // In the newer layout, bit 7 picks the transport (0 for connect, otherwise
                        // broadcast), the low field is stored as deviceSubType, and the high field
                        // picks the type. For example, 0x21 gives a fat scale with temperature and
                        // deviceSubType 1, and 0x20 gives a fat scale with subType 4. 0x60 gives
                        // Unknown and is dropped.
                        if (first_value == 0) {
                            communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                        } else {
                            communicationType = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                        }

                        model.deviceSubType = second_byte_l4_value;
                        if (second_byte_l4_value == 0 && second_byte_h4_value == 2) {
                            model.subType = 4;
                        }
                        switch (second_byte_h4_value) {
                            case 1: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeWeightScale;

                            }
                            break;
                            case 2: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                                if (second_byte_l4_value == 1) {
                                    deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                                }
                            }
                            break;
                            case 3: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeBalance;
                            }
                            break;
                            case 4: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeKitchenScale;
                            }
                            break;
                            case 5: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeRuler;
                            }
                            break;
                            default: {
                                deviceDetailType = ICConstant.ICDeviceType.ICDeviceTypeUnKnown;
                            }
                            break;
                        }
                    }

                    model.type = deviceDetailType;
                    model.communication_type = communicationType;
                } else {
                    // A decoded 0xbc packet is reported as a broadcast device with subType 1; the
                    // temp value chooses between fat scale with and without temperature.
                    model.subType = 1;
                    model.communication_type = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
                    if (bHasTemp) {
                        model.type = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                    } else {
                        model.type = ICConstant.ICDeviceType.ICDeviceTypeFatScale;
                    }
                }

                // Two fixed addresses override the classification above, becoming a connect-type
                // fat scale with temperature, deviceSubType 0 and subType 4, whatever was decoded.
                if (ICCommon.isEqualMac("02:B3:EC:4D:11:1F", address) || ICCommon.isEqualMac("00:B3:EC:CC:44:F5", address)) {
                    model.communication_type = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
                    model.type = ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature;
                    model.deviceSubType = 0;
                    model.subType = 4;
                }

                // Unknown or missing types are logged and dropped before registration, so such
                // devices get no identifier and are not cached.
                if (model.type == null || model.type == ICConstant.ICDeviceType.ICDeviceTypeUnKnown) {
                    ICLoggerHandler.logWarn(MOUDLE_NAME, "scan result[unknown], name=%s, manfacture=%s, services=%s", name
                            , ICCommon.byte2hex(manfactureData), ICCommon.convertArrayToString(scanServices));
                    return;
                }

                model.macAddr = macAddr;

                ICLoggerHandler.logInfo(MOUDLE_NAME, "scan result, name=%s,mac=%s,type=%s,com_type=%s,rssi=%d, manfacture=%s, services=%s, bm15=%d",
                        name, address, model.type, model.communication_type, model.rssi,
                        ICCommon.byte2hex(manfactureData), ICCommon.convertArrayToString(scanServices), model.subType);

                // addPeripheral returns the existing identifier for a known MAC, so a device keeps
                // one identifier across scans, and later scans do not update its stored
                // classification.
                String identifier = addPeripheral(peripheral, scanServices, address, name, model.type,
                        model.communication_type, model.subType, model.deviceSubType);
                model.identifier = identifier;

                // A pending search for this MAC is removed and answered with a Search event;
                // breaking right after the removal keeps the loop from continuing over the
                // modified list. The scan reference is released with the configured service list,
                // so stopScan matches against _scanServices rather than decrementing
                // _scanAllRefCount.
                for (String searchMAC : _searchMacList) {
                    if (ICCommon.isEqualMac(macAddr, searchMAC)) {
                        _searchMacList.remove(searchMAC);
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "already search device:%s", address);

                        stopScan(ICConfigManager.shared().getServices());
                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSearch, model.identifier, model, null));
                        break;
                    }
                }

                // The ScanDevice event follows for every posted device, including one that just
                // answered a search, so a subscriber can receive both events.
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice, identifier, model, null));
            }
        });
    }

    /**
     * Returns null while an all-device request is active, which leaves the scan unfiltered;
     * otherwise it returns the union of the requested lists. For example, [[A, B], [B, C]] yields
     * three UUIDs: A, B and C. Deduplication is by exact string, so the same UUID in different
     * letter case appears twice.
     */
    private UUID[] getScanServiceUUIDs() {
        if (_scanAllRefCount > 0) {
            return null;
        }

        Set<String> setServices = new HashSet<>();

        for (List<String> serviceIds : _scanServices) {
            setServices.addAll(serviceIds);
        }

        UUID[] uuids = new UUID[setServices.size()];
        int index = 0;
        for (Object obj : setServices) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, which
            // propagates out of startScan.
            UUID uuid = UUID.fromString(obj.toString());
            if (uuid != null) {
                uuids[index] = uuid;
                index += 1;
            }
        }
        return uuids;
    }

    /**
     * Duplicate requests for a pending MAC are ignored. A device already known from a scan or the
     * cache is answered at once with a Search event built from stored fields, rssi 0 and no
     * manufacturer data, without scanning. Otherwise, the MAC is queued and an unfiltered scan
     * reference is taken, released when onDiscoverPeripheral finds it or stopSerachDevice runs.
     */
    private void searchDevice(String macAddr) {
        ICLoggerHandler.logInfo(MOUDLE_NAME, "start search %s", macAddr);

        for (String mac_addr : _searchMacList) {
            if (ICCommon.isEqualMac(macAddr, mac_addr)) {
                ICLoggerHandler.logWarn(MOUDLE_NAME, "%s already in cache", macAddr);
                return;
            }
        }

        ICPeripheral peripheral = getPeripheralCacheByMacAddr(macAddr);
        if (peripheral != null) {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "already search device:%s", macAddr);
            ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
            model.identifier = peripheral.identifier;
            model.services = peripheral.services;
            model.broadcastName = peripheral.broadcastName;
            model.macAddr = peripheral.macAddr;
            model.type = peripheral.deviceType;
            model.communication_type = peripheral.communication_type;
            model.rssi = 0;
            model.subType = peripheral.subType;
            model.deviceSubType = peripheral.deviceSubType;
            model.manfactureData = null;
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSearch, peripheral.identifier, model, null));
        } else {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "cache no device:%s, start scan", macAddr);
            _searchMacList.add(macAddr);
            startScan(new ArrayList<String>());
        }

    }

    /**
     * Does nothing unless the MAC is pending; then it drops the entry and releases one scan
     * reference with the configured service list, the same call onDiscoverPeripheral makes on a
     * match.
     */
    private void stopSerachDevice(String macAddr) {
        ICLoggerHandler.logInfo(MOUDLE_NAME, "stop search %s", macAddr);
        for (String addr : _searchMacList) {
            if (ICCommon.isEqualMac(macAddr, addr)) {
                _searchMacList.remove(addr);
                ICLoggerHandler.logInfo(MOUDLE_NAME, "remove search %s", macAddr);
                stopScan(ICConfigManager.shared().getServices());
                break;
            }
        }
    }

    /**
     * Negative counters are clamped to zero first. A null or empty list counts as an all-device
     * request; otherwise the list object is appended to _scanServices, and stopScan later matches
     * it by content.
     */
    private void startScan(List<String> services) {
        if (_scanRefCount < 0) {
            _scanRefCount = 0;
        }

        if (_scanAllRefCount < 0) {
            _scanAllRefCount = 0;
        }

        if (services == null || services.size() <= 0) {
            _scanAllRefCount++;
        } else {
            _scanServices.add(services);
        }

        // The filter set is computed after registering the request, so it includes the new
        // services.
        UUID[] uuids = getScanServiceUUIDs();

        // A running platform scan is stopped before restarting with the new filter set; failures
        // here are logged, and the restart still goes ahead.
        if (_isScanning) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _bleScanner.stopScan(_scanCallback2);
                } else {
                    _bleAdapter.stopLeScan(_scanCallback);
                }
            } catch (Exception exception) {
                ICLoggerHandler.logInfo(MOUDLE_NAME, "stop scan exception: " + exception.getLocalizedMessage());
            }
        }

        // The counter rises on every call, filtered or not, so every startScan needs one stopScan
        // to bring it back down.
        _scanRefCount++;

        _isScanning = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later, an empty request scans with an empty filter list, meaning no
            // filter, in low-latency mode. The timestamp and interval timer are reset before the
            // platform call, and a thrown exception is only logged, leaving the counters raised.
            if (services == null || services.size() == 0) {
                ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan1, refCount=%d", _scanRefCount);
                List<ScanFilter> filterList = new ArrayList<>();
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

                ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan2, refCount=%d", _scanRefCount);
                _lastScanOprTime = System.currentTimeMillis();
                startScanInterval();
                try {
                    _bleScanner.startScan(filterList, settings, _scanCallback2);
                } catch (Exception exception) {
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan exception: " + exception.getLocalizedMessage());
                }
            } else {
                // A filtered request scans with one filter per UUID in the union, and a result
                // matching one of them is delivered. For example, startScan([A]) then
                // startScan(null) restarts unfiltered; a later stopScan(null) does not restart the
                // platform scan, so it stays unfiltered until the next startScan.
                List<ScanFilter> filterList = new ArrayList<ScanFilter>();
                // no uuids while a scan for all devices is active, so no filter is set
                if (uuids != null) {
                    for (UUID uuid : uuids) {
                        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid.toString())).build();
                        filterList.add(filter);
                    }
                }
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan2, refCount=%d", _scanRefCount);
                _lastScanOprTime = System.currentTimeMillis();
                startScanInterval();

                try {
                    _bleScanner.startScan(filterList, settings, _scanCallback2);
                } catch (Exception exception) {
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan exception: " + exception.getLocalizedMessage());
                }
            }
        } else {
            // The legacy API takes the UUID array directly, and a null array scans for all
            // devices. Unlike the branches above, an exception from startLeScan is not caught
            // here.
            ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan3, refCount=%d", _scanRefCount);
            _lastScanOprTime = System.currentTimeMillis();
            startScanInterval();
            _bleAdapter.startLeScan(uuids, _scanCallback);
        }
    }

    /**
     * When nothing is counted, the counter is reset and the interval timer stopped, without a
     * platform stop call.
     */
    public void stopScan(List<String> services) {
        if (_scanRefCount <= 0) {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "no start scan, so no stop scan");
            _scanRefCount = 0;
            stopScanInterval();
            return;
        }

        // A null or empty list releases an all-device request. Otherwise, the first stored list of
        // the same size in which each requested string appears, ignoring case, is removed. For
        // example, [b, a] matches [A, B], while [A] does not match [A, B] because the sizes
        // differ.
        if (services == null || services.size() == 0) {
            _scanAllRefCount--;
        } else {
            int idx = -1;
            boolean matched = false;
            for (List<String> serviceIds : _scanServices) {
                idx++;
                if (services.size() != serviceIds.size()) continue;
                boolean bfound1 = true;
                for (String s : services) {
                    boolean bFound = false;
                    for (Object obj : serviceIds) {
                        if (s.equalsIgnoreCase(obj.toString())) {
                            bFound = true;
                            break;
                        }
                    }
                    if (bFound == false) {
                        bfound1 = false;
                        break;
                    }
                }

                if (bfound1) {
                    matched = true;
                    break;
                }
            }

            if (matched && idx >= 0) {
                _scanServices.remove(idx);
            }
        }

        // The reference count drops even when no stored list matched, so an unmatched stopScan
        // still releases one reference.
        _scanRefCount--;
        ICLoggerHandler.logInfo(MOUDLE_NAME, "stop scan, ref count = %d", _scanRefCount);

        if (_scanAllRefCount <= 0)
            _scanAllRefCount = 0;

        // At zero, the interval timer stops, both counters are zeroed, the stop time is recorded
        // and the platform scan is stopped. _scanServices is not cleared here, so lists that were
        // never matched remain in later filter sets.
        if (_scanRefCount <= 0) {
            stopScanInterval();
            _scanRefCount = 0;
            _scanAllRefCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _lastScanOprTime = System.currentTimeMillis();
                _bleScanner.stopScan(_scanCallback2);
            } else {
                _lastScanOprTime = System.currentTimeMillis();
                _bleAdapter.stopLeScan(_scanCallback);
            }

            _isScanning = false;
            ICLoggerHandler.logInfo(MOUDLE_NAME, "no scan ref count , so stop scan");
        }
    }

    /**
     * An unknown identifier, or one whose address yields no device from the adapter, is reported
     * as a ConnectChanged error.
     */
    private void connectPeripheral(final String identifier) {
        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral == null) {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "connect mac=%@ not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error));
            return;
        }

        ICLoggerHandler.logInfo(peripheral.macAddr, "start connect...");

        // Attempts are spaced by more than 5 seconds using the stored lastConnectTime. For
        // example, an attempt at second 100 and a request at 103 give 3, so the request is retried
        // after 3000 ms; at about 106, 6 > 5 lets it through.
        if ((int) (System.currentTimeMillis() / 1000) - peripheral.lastConnectTime > 5) {
            // The connect timeout is armed before the sleep and the main-thread connect, so the
            // 500 ms sleep counts toward the 3000 ms. On timeout, the gatt, if any, is
            // disconnected and a timeout error is posted.
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    if (peripheral.gatt != null) {
                        ICLoggerHandler.logInfo(peripheral.macAddr, "close gatt");
                        peripheral.gatt.disconnect();
                    }
                    ICLoggerHandler.logWarn(peripheral.macAddr, "connect timeout...");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_TIMEOUT);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error));
                }
            });

            final BluetoothDevice device = peripheral.peripheral;
            // The time is recorded before connecting, so the throttle counts from the start of
            // this attempt.
            peripheral.lastConnectTime = (int) (System.currentTimeMillis() / 1000);

            // A previous gatt object is closed before connectGatt creates a new one.
            if (peripheral.gatt != null) {
                peripheral.gatt.close();
            }

            try {
                // Blocks the calling thread for 500 ms before the connect is scheduled.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // connectGatt runs on the main thread with autoConnect false and the shared callback.
            // peripheral.gatt is assigned when that task runs, so until then it still refers to
            // the closed object.
            ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    BluetoothGatt gatt = device.connectGatt(ICConfigManager.shared().getContext(), false, _gattCallback);
                    peripheral.gatt = gatt;
                }
            });

        } else {
            // The request came too soon after the last attempt, so it is re-run once this
            // identifier's timeout fires, replacing any timeout already armed for it.
            ICLoggerHandler.logInfo(peripheral.macAddr, "connect speed too fast, wait connect...");
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    connectPeripheral(identifier);
                }
            });
        }
    }

    private void disConnectPeripheral(final String identifier) {
        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral != null) {

            // Arms a disconnect timeout that onConnectionStateChange cancels when the DISCONNECTED
            // callback arrives.
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "disconnect timeout");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_DISCONNECT_TIMEOUT);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error));
                }
            });

            if (peripheral.gatt == null) {
                ICLoggerHandler.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NO_CONNECT);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error));
            } else {
                ICLoggerHandler.logInfo(peripheral.macAddr, "disconnect...");
                BluetoothGatt gatt = peripheral.gatt;
                final ICConstant.ICDeviceConnectState lastConnectState = peripheral.connectState;
                // If the peripheral was not Connected, a Disconnected state is posted at once
                // instead of waiting for onConnectionStateChange; the armed timeout stays until a
                // callback cancels it or it fires.
                gatt.disconnect();

                if (lastConnectState != ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                    ICBleUConnectModel model = new ICBleUConnectModel();
                    model.state = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, model, null));
                }
            }

        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, " disconnect mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, identifier, null, error));
        }
    }

    private void discoverServices(final String identifier) {
        final ICPeripheral peripheral = getICPeripheral(identifier);

        if (peripheral != null) {
            // The timeout is armed before the 500 ms pause and the discoverServices call;
            // onServicesDiscovered cancels it and posts the services.
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "discover services timeout");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_DISCOVER_SERVICE_TIMEOUT);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error));
                }
            });

            if (peripheral.gatt == null) {
                ICLoggerHandler.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NO_CONNECT);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error));
            } else {
                ICLoggerHandler.logInfo(peripheral.macAddr, "discover services");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                peripheral.gatt.discoverServices();
            }
        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "discover services, mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, identifier, null, error));
        }
    }

    /**
     * Characteristics come from the service list already found on the gatt, so the event is posted
     * at once and no platform callback follows; the armed timeout is cancelled when they are posted.
     */
    private void discoverCharacteristics(final String identifier, String serviceUUID) {
        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral != null) {
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "discover services timeout");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_DISCOVER_CHARACTERISTIC_TIMEOUT);

                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic,
                            identifier, null, error));
                }
            });
            if (peripheral.gatt == null) {
                // The timeout armed just above is cancelled before a missing gatt is reported.
                delTimeOutCheckList(identifier);
                ICLoggerHandler.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NO_CONNECT);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic,
                        identifier, null, error));
                return;
            }
            // The service is looked up among the gatt's already discovered services; string2uuid2
            // throws IllegalArgumentException on a malformed UUID string.
            BluetoothGattService service = peripheral.gatt.getService(string2uuid2(serviceUUID));
            if (service == null) {
                ICLoggerHandler.logWarn(peripheral.macAddr, "gatt is null");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NOT_FOUND_SERVICE);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic,
                        identifier, null, error));
            } else {
                ICLoggerHandler.logInfo(peripheral.macAddr, "discover characteristics");


                // Each characteristic becomes its UUID string plus the library property mask from
                // getCharacteristicProperty.
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                ArrayList<ICBleCharacteristicModel> ms = new ArrayList<>();
                StringBuffer sb = new StringBuffer();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    ICBleCharacteristicModel model = new ICBleCharacteristicModel();
                    model.characteristic = uuid2string(characteristic.getUuid());
                    model.property = getCharacteristicProperty(characteristic.getProperties());
                    ms.add(model);
                    sb.append(model.characteristic + ",");
                }

                ICLoggerHandler.logInfo(peripheral.macAddr, "upload characteristics:%s", sb.toString());

                ICBleUScanCharacteristicModel uModel = new ICBleUScanCharacteristicModel();
                uModel.service = uuid2string(service.getUuid());
                uModel.characteristics = ms;

                delTimeOutCheckList(identifier);

                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic,
                        identifier, uModel, null));
            }
        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "discover characteristics, mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic,
                    identifier, null, error));
        }
    }

    private void readValue(String identifier, String service, String characteristic) {
        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral != null) {
            ICLoggerHandler.logInfo(peripheral.macAddr, "read value ,service=%s, characteristic=%s", service, characteristic);

            // Reads arm no timeout. getCharacteristic resolves through peripheral.gatt and gives
            // null for a missing gatt, service or characteristic, all reported here as not found.
            BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(identifier, service, characteristic);
            if (gattCharacteristic != null) {

                // The read property must be set. If readCharacteristic returns false, the failure
                // is posted at once; otherwise onCharacteristicRead posts the result.
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    if (!peripheral.gatt.readCharacteristic(gattCharacteristic)) {
                        ICLoggerHandler.logWarn(peripheral.macAddr, "read value error");
                        String characteristicUUID = uuid2string(gattCharacteristic.getUuid());
                        ICBleUReadDataModel model = new ICBleUReadDataModel();
                        ICBleCharacteristicModel characteristicModel = new ICBleCharacteristicModel();
                        characteristicModel.characteristic = characteristicUUID;
                        characteristicModel.property = getCharacteristicProperty(gattCharacteristic.getProperties());
                        model.characteristic = characteristicModel;
                        model.service = service;
                        model.data = null;
                        // The fixed custom code marks a read refused by readCharacteristic, as
                        // opposed to the GATT statuses the callback reports.
                        Exception error = ICErrorManager.createCustomError(-15663102, "Read Exception:-15663102");
                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, model, error));
                    }
                } else {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "read value error, not support read");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_READDATA_CHARACTERISTIC_NOT_READ);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error));
                }
            } else {
                ICLoggerHandler.logWarn(peripheral.macAddr, "read value error, not found");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NOT_FOUND_CHARACTERISTIC);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error));
            }
        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "read value, mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error));
        }
    }

    private void writeValue(byte[] data, String identifier, String service, String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type) {
        // Null or empty data is rejected before the peripheral lookup, with the error posted as a
        // WriteData event.
        if (data == null || data.length == 0) {
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_WRITEDATA_DATA_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
            return;
        }

        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral != null) {
            ICLoggerHandler.logInfo(peripheral.macAddr, "write value ,service=%s, characteristic=%s", service, characteristic);

            BluetoothGattCharacteristic bleCharacteristic = getCharacteristic(identifier, service, characteristic);
            if (bleCharacteristic != null) {
                // Either write property is accepted. The value is set on the characteristic object
                // and writeCharacteristic is called; false posts a custom error at once, while
                // true leaves the result to onCharacteristicWrite.
                if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    BluetoothGatt gatt = peripheral.gatt;
                    bleCharacteristic.setValue(data);
                    if (!gatt.writeCharacteristic(bleCharacteristic)) {
                        ICLoggerHandler.logWarn(peripheral.macAddr, "write value error");
                        ICBleUWriteDataResultModel model = new ICBleUWriteDataResultModel();
                        ICBleCharacteristicModel characteristicModel = new ICBleCharacteristicModel();
                        characteristicModel.characteristic = uuid2string(bleCharacteristic.getUuid());
                        characteristicModel.property = getCharacteristicProperty(bleCharacteristic.getProperties());
                        model.characteristic = characteristicModel;
                        model.service = service;
                        Exception error = ICErrorManager.createCustomError(-15663103, "Write Exception:-15663103");
                        ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData,
                                getPeripheralIdentifier(gatt.getDevice()), model, error));
                    }
                } else {
                    ICLoggerHandler.logWarn(peripheral.macAddr, "write value error, not support write");
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_WRITEDATA_CHARACTERISTIC_NOT_WRITE);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
                }

            } else {
                ICLoggerHandler.logWarn(peripheral.macAddr, "write value error, not found");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NOT_FOUND_CHARACTERISTIC);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
            }
        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "write value, mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
        }
    }

    private void setNotify(final boolean enable, final String identifier, final String service, final String characteristicID) {
        final ICPeripheral peripheral = getICPeripheral(identifier);



        // Unknown identifiers and missing characteristics post SetNotify errors. A characteristic
        // with neither notify nor indicate posts an unsupported error that still includes the
        // model.
        if (peripheral != null) {
            ICLoggerHandler.logInfo(peripheral.macAddr, "set notify, characteristic:%s", characteristicID);
            final BluetoothGattCharacteristic bleCharacteristic = getCharacteristic(identifier, service, characteristicID);


            if (bleCharacteristic == null) {
                ICLoggerHandler.logWarn(peripheral.macAddr, "set notify error, not found");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_SETNOTIFY_CHARACTERISTIC_NIL);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, error));
                return;
            }

            final ICBleUSetNotifyModel model = new ICBleUSetNotifyModel();
            model.characteristic = new ICBleCharacteristicModel();
            model.characteristic.characteristic = characteristicID;
            model.characteristic.property = getCharacteristicProperty(bleCharacteristic.getProperties());
            model.service = service;
            model.enable = enable;


            Exception error = null;
            if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0
                    && (bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0) {
                ICLoggerHandler.logWarn(peripheral.macAddr, "set notify error, not support");
                error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_SETNOTIFY_CHARACTERISTIC_NOT_SUPPORT);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, model, error));
                return;
            }

            // The timeout is armed and then cancelled right after the synchronous calls, so it
            // fires only if they block for more than 3000 ms.
            addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                @Override
                public void onCallBack() {
                    ICLoggerHandler.logInfo(peripheral.macAddr, "set notify timeout, characteristic:%s", characteristicID);
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_SETNOTIFY_TIMEOUT);
                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify,
                            identifier, model, error));
                }
            });

            // The local notification switch is set and the client configuration descriptor is
            // written; the result is posted straight away from their boolean returns.
            boolean ret = peripheral.gatt.setCharacteristicNotification(bleCharacteristic, enable);
            // The descriptor value follows the request: disable when enable is false,
            // notifications when the characteristic supports notify, and indications otherwise.
            // For example, a characteristic with INDICATE alone gets ENABLE_INDICATION_VALUE. If
            // the descriptor is missing, ret keeps the result of setCharacteristicNotification,
            // and success is reported without a descriptor write.
            BluetoothGattDescriptor descriptor = bleCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (ret && descriptor != null) {
                if (!enable) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                } else if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                ret = peripheral.gatt.writeDescriptor(descriptor);
            }

            delTimeOutCheckList(identifier);

            model.enable = enable;
            ICBleUploadEvent event = null;
            // Success here means writeDescriptor accepted the request; _gattCallback does not
            // override onDescriptorWrite, so the device's answer is not awaited.
            if (ret) {
                event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, model, null);
            } else {
                ICLoggerHandler.logWarn(peripheral.macAddr, "set notify error");
                error = ICErrorManager.createSystemError(-15663104, "GATT Exception:-15663104");
                event = ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify, identifier, null, error);
            }

            ICNotificationCenter.post(event);

        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "set notify failed, mac=%@ not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeSetNotify,
                    identifier, null, error));
        }
    }

    /**
     * The result arrives through onReadRemoteRssi; a missing gatt posts a not-connected error at
     * once, and no timeout is armed.
     */
    private void readRSSI(String identifier) {
        final ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral != null) {
            ICLoggerHandler.logInfo(peripheral.macAddr, "read rssi");
            if (peripheral.gatt != null) {
                BluetoothGatt gatt = peripheral.gatt;
                peripheral.gatt.readRemoteRssi();

            } else {
                ICLoggerHandler.logInfo(peripheral.macAddr, "read rssi error");
                Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_NO_CONNECT);
                ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, null, error));
            }
        } else {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "read rssi failed, mac=%s not found", identifier);
            Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_CONNECT_IDENTIFIER_NIL);
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadRSSI, identifier, null, error));
        }
    }

    /**
     * Only STATE_ON maps to PoweredOn; every other value, including the turning-on and turning-off
     * states, maps to PoweredOff, and Unsupported is never returned here.
     */
    private ICConstant.ICBleState getBleState(int state) {

        ICConstant.ICBleState bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
        if (BluetoothAdapter.STATE_ON == state) {
            bleState = ICConstant.ICBleState.ICBleStatePoweredOn;
        } else if (BluetoothAdapter.STATE_OFF == state) {
            bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
        }

        return bleState;
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        if (event instanceof ICBlePublishEvent) {
            onHandleEvent((ICBlePublishEvent) event);
        } else if (event instanceof ICGPublishEvent) {
            onHandleGlobalEvent((ICGPublishEvent) event);
        }
    }

    public void onReceiveMemoryWarning() {

    }

    /**
     * UUID.toString gives the 36-character lowercase form, so UUID strings this handler builds
     * from UUID objects are lowercase, whatever case the device or caller used.
     */
    private String uuid2string(UUID obj) {
        return obj.toString();
    }

    private String uuid2string(ParcelUuid obj) {
        return obj.toString();
    }

    /**
     * ParcelUuid.fromString throws on a malformed string, as UUID.fromString does below.
     */
    private ParcelUuid string2uuid(String str) {
        return ParcelUuid.fromString(str);
    }

    private UUID string2uuid2(String str) {
        return UUID.fromString(str);
    }

    /**
     * An empty list is returned as null, which onDiscoverPeripheral treats as having no services
     * and replaces with the parsed record's list.
     */
    private List<String> convertUUIDList2StringList(List<ParcelUuid> obj) {
        if (obj == null || obj.size() == 0) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (ParcelUuid parcelUuid : obj) {
            list.add(uuid2string(parcelUuid));
        }
        return list;
    }

    /**
     * Mirror of the conversion above, with the same null result for an empty or null list.
     */
    private List<ParcelUuid> convertStringList2UUIDList(List<String> obj) {
        if (obj == null || obj.size() == 0) {
            return null;
        }

        List<ParcelUuid> list = new ArrayList<>();
        for (String s : obj) {
            list.add(string2uuid(s));
        }
        return list;
    }

    /**
     * Resolves a device address to its stored identifier by searching the known peripherals; it
     * relies on the device having been registered by a scan or the cache.
     */
    private String getPeripheralIdentifier(BluetoothDevice device) {
        ICPeripheral peripheral = getPeripheralCacheByMacAddr(device.getAddress());
        return peripheral.identifier;
    }

    /**
     * Null when the identifier is unknown or has no gatt yet; otherwise the gatt's discovered
     * services.
     */
    private List<BluetoothGattService> geServices(String identifier) {
        ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral == null || peripheral.gatt == null)
            return null;

        return peripheral.gatt.getServices();
    }

    /**
     * Looks up in the gatt's discovered services, so it returns null before service discovery
     * completes; a malformed UUID string throws.
     */
    private BluetoothGattService getService(String identifier, String serviceUUID) {
        ICPeripheral peripheral = getICPeripheral(identifier);
        if (peripheral == null || peripheral.gatt == null)
            return null;

        return peripheral.gatt.getService(UUID.fromString(serviceUUID));
    }

    /**
     * Translates Android property bits into the library's flags by OR-ing them onto the UnSupport
     * value; notify and indicate both map to Notify. For example, READ plus INDICATE yields Read
     * and Notify.
     */
    private int getCharacteristicProperty(int property) {
        int propertyRet = ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyUnSupport.getValue();
        if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            propertyRet |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyRead.getValue();
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            propertyRet |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue();
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            propertyRet |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue();
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                || (property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            propertyRet |= ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyNotify.getValue();
        }

        return propertyRet;
    }

    /**
     * Null if a step fails: unknown identifier, no gatt, service not found, or characteristic not
     * on the service.
     */
    private BluetoothGattCharacteristic getCharacteristic(String identifier, String serviceUUID, String characteristicUUID) {
        BluetoothGattService service = getService(identifier, serviceUUID);
        if (service == null)
            return null;

        return service.getCharacteristic(UUID.fromString(characteristicUUID));
    }

    private List<BluetoothGattCharacteristic> getCharacteristics(String identifier, String serviceUUID) {
        BluetoothGattService service = getService(identifier, serviceUUID);
        if (service == null)
            return null;

        return service.getCharacteristics();
    }

    /**
     * Keeps one timer per identifier: a new request stops and replaces the earlier timer, which
     * also cancels the earlier request's timeout. When a timer fires, it stops itself, leaves the
     * map and then runs the callback, so the callback can arm a new timer for the same identifier,
     * as connect throttling does.
     */
    private void addToTimeOutCheckList(final String identifier, final ICTimer.ICTimerCallBack callBack) {
        if (isExistTimeOutCheckList(identifier)) {
            delTimeOutCheckList(identifier);
        }

        ICTimer timer = ICTimer.create(BLE_DEFAULT_TIMEOUT_TIME, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                ICTimer timer = _timeOutList.get(identifier);
                timer.stop();
                _timeOutList.remove(identifier);
                if (callBack != null) {
                    callBack.onCallBack();
                }
            }
        });

        _timeOutList.put(identifier, timer);
        timer.start();
    }

    /**
     * True while a timer is stored for the identifier.
     */
    private boolean isExistTimeOutCheckList(final String identifier) {
        ICTimer timer = _timeOutList.get(identifier);
        if (timer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No-op when no timer is stored; result callbacks call it to cancel a pending timeout.
     */
    private void delTimeOutCheckList(final String identifier) {
        ICTimer timer = _timeOutList.get(identifier);
        if (timer != null) {
            timer.stop();
            _timeOutList.remove(identifier);
        }
    }

    private void readBLECache() {

        // A stored version other than BLE_HANDLER_VER skips loading; the stale list stays until
        // refreshBLECache overwrites it with the current version.
        Integer ver = ICCacheManager.shared().getIntValue(ICBLE_VER_CACHE_NAME).intValue();
        if (ver != BLE_HANDLER_VER.intValue()) {
            ICLoggerHandler.logInfo(MOUDLE_NAME, "refresh ble cache");

            return;
        }


        List<Object> obj = ICCacheManager.shared().getArrayValue(CACHE_NAME);

        if (obj == null) return;

        // Unchecked cast: entries are expected to be maps in the form refreshBLECache writes.
        List<Map> array = (List<Map>) (List) obj;

        for (Map item : array) {
            int communication_int = Integer.parseInt(item.get("communicationType").toString());
            // Enums come back by ordinal, so reordering ICDeviceCommunicationType or ICDeviceType
            // changes what cached entries decode to unless BLE_HANDLER_VER is raised. Values are
            // read through toString and parseInt, so either numbers or numeric strings are
            // accepted.
            ICConstant.ICDeviceCommunicationType communication_type = ICConstant.ICDeviceCommunicationType.values()[communication_int];

            int deviceType_int = Integer.parseInt(item.get("deviceType").toString());
            ICPeripheral peripheral = new ICPeripheral();
            peripheral.broadcastName = item.get("name").toString();
            peripheral.macAddr = item.get("macAddr").toString();
            peripheral.identifier = item.get("identifier").toString();
            peripheral.deviceType = ICConstant.ICDeviceType.values()[deviceType_int];
            peripheral.communication_type = communication_type;
            peripheral.services = (List<String>) item.get("services");
            peripheral.subType = Integer.parseInt(item.get("subType").toString());
            peripheral.deviceSubType = Integer.parseInt(item.get("deviceSubType").toString());

            // Restored entries have no BluetoothDevice and no connect state; lookups fill in the
            // device from the MAC.
            _periperals.put(peripheral.identifier, peripheral);
        }
    }

    /**
     * Rewrites the whole list and is called by addPeripheral after each new device. Peripherals
     * missing an identifier, name, MAC or service list are left out, which covers 0xbc finds that
     * carry a null service list.
     */
    private void refreshBLECache() {
        List<Object> array = new ArrayList();

        for (ICPeripheral peripheral : _periperals.values()) {
            if (peripheral.identifier == null || peripheral.broadcastName == null
                    || peripheral.macAddr == null || peripheral.services == null) {
                continue;
            }

            Map map = new HashMap();

            map.put("identifier", peripheral.identifier);
            // Enums are stored by ordinal, the form readBLECache indexes back into values().
            map.put("deviceType", peripheral.deviceType.ordinal());
            map.put("name", peripheral.broadcastName);
            map.put("macAddr", peripheral.macAddr);
            map.put("subType", peripheral.subType);
            map.put("deviceSubType", peripheral.deviceSubType);
            map.put("communicationType", peripheral.communication_type.ordinal());
            map.put("services", peripheral.services);

            array.add(map);
        }

        ICCacheManager.shared().setArrayValue(CACHE_NAME, array);
        // The version is written with the list so that readBLECache accepts it on the next start.
        ICCacheManager.shared().setIntValue(ICBLE_VER_CACHE_NAME, BLE_HANDLER_VER);
    }

    /**
     * Returns the identifier of an existing entry with the same MAC, compared by isEqualMac, and
     * changes nothing. Otherwise it creates an entry with a generated identifier in the
     * Disconnected state and persists the list.
     */
    private String addPeripheral(BluetoothDevice peripheral, List<String> servic, String mac_addr, final String name,
                                 ICConstant.ICDeviceType deviceType, ICConstant.ICDeviceCommunicationType com_type,
                                 int subType, int deviceSubType) {
        String oldIdentifier = null;
        ICPeripheral oldPripheral = null;
        for (String identifier : _periperals.keySet()) {
            // oldIdentifier is set on each pass, and the break keeps it paired with the matching
            // entry.
            oldIdentifier = identifier;
            ICPeripheral item = _periperals.get(identifier);

            if (ICCommon.isEqualMac(item.macAddr, mac_addr)) {
                oldPripheral = item;
                break;
            }
        }

        if (oldPripheral != null) {
            return oldIdentifier;
        }

        String identifier = ICCommon.generateUUID();
        String broadcastName = name;
        // The name falls back to the device's own name when none is given.
        if (broadcastName == null) {
            broadcastName = peripheral.getName();
        }
        ICPeripheral pp = new ICPeripheral();
        pp.broadcastName = broadcastName;
        pp.macAddr = mac_addr;
        pp.identifier = identifier;
        pp.services = servic;
        pp.deviceType = deviceType;
        pp.subType = subType;
        pp.communication_type = com_type;
        pp.peripheral = peripheral;
        pp.deviceSubType = deviceSubType;
        pp.connectState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
        _periperals.put(identifier, pp);

        refreshBLECache();

        return identifier;
    }

    /**
     * Refreshes the stored BluetoothDevice from the normalized MAC on each lookup; returns null
     * for an unknown identifier or when the adapter gives no device.
     */
    private BluetoothDevice getPeripheral(String identifier) {
        if (identifier == null) return null;

        ICPeripheral peripheral = _periperals.get(identifier);

        if (peripheral != null) {
            BluetoothDevice device = _bleAdapter.getRemoteDevice(ICCommon.prettyMacAddr(peripheral.macAddr));
            if (device != null) {
                peripheral.peripheral = device;
                return device;
            } else {
                return null;
            }
        }

        return null;

    }

    /**
     * Like getPeripheral, but returns the record; every lookup replaces its BluetoothDevice with
     * one fetched by MAC, which is how cache-restored entries get a device.
     */
    private ICPeripheral getICPeripheral(String identifier) {
        if (identifier == null) return null;

        ICPeripheral peripheral = _periperals.get(identifier);

        if (peripheral != null) {
            BluetoothDevice device = _bleAdapter.getRemoteDevice(ICCommon.prettyMacAddr(peripheral.macAddr));

            if (device != null) {
                peripheral.peripheral = device;
                return peripheral;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Linear search by MAC with isEqualMac; the matched record's device is refreshed from the
     * adapter before it is returned.
     */
    private ICPeripheral getPeripheralCacheByMacAddr(String macAddr) {
        if (macAddr == null) return null;
        ICPeripheral oldPripheral = null;
        for (String identifier : _periperals.keySet()) {
            ICPeripheral item = _periperals.get(identifier);

            if (ICCommon.isEqualMac(item.macAddr, macAddr)) {
                oldPripheral = item;
                break;
            }
        }

        if (oldPripheral == null) return null;
        BluetoothDevice device = _bleAdapter.getRemoteDevice(ICCommon.prettyMacAddr(macAddr));

        if (device != null) {
            oldPripheral.peripheral = device;
            return oldPripheral;
        } else {
            return null;
        }
    }


    private void onHandleGlobalEvent(ICGPublishEvent event) {
        // Memory warnings are forwarded to onReceiveMemoryWarning.
        if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring) {
            onReceiveMemoryWarning();
        } else if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeEnableBle) {
        } else if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeDisableBle) {
        }
    }

    private void onHandleEvent(ICBlePublishEvent event) {
        // While the adapter is not on, requests are dropped without an error event, so callers get
        // no reply.
        if (_bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
            return;
        }

        ICBlePBaseModel model = event.model;
        String identifier = event.identifier;

        switch (event.type) {
            // A null model is treated as an empty list, that is, an unfiltered all-device scan.
            case ICBlePublishEventTypeStartScan: {
                ICBlePScanModel pModel = (ICBlePScanModel) model;
                if (pModel == null) {
                    startScan(new ArrayList<String>());
                } else {
                    startScan(pModel.services());
                }
            }
            break;
            // A null model releases an all-device reference, matching the null-model start above.
            case ICBlePublishEventTypeStopScan: {
                ICBlePScanModel pModel = (ICBlePScanModel) model;
                if (pModel == null) {
                    stopScan(new ArrayList<String>());
                } else {
                    stopScan(pModel.services());
                }
            }
            break;
            // The MAC is normalized by prettyMacAddr before it is compared or queued.
            case ICBlePublishEventTypeSearch: {
                ICBlePSearchModel pModel = (ICBlePSearchModel) model;
                searchDevice(ICCommon.prettyMacAddr(pModel.macAddr));
            }
            break;
            case ICBlePublishEventTypeStopSearch: {
                ICBlePSearchModel pModel = (ICBlePSearchModel) model;
                stopSerachDevice(ICCommon.prettyMacAddr(pModel.macAddr));
            }
            break;
            case ICBlePublishEventTypeConnect: {
                connectPeripheral(identifier);
            }
            break;
            case ICBlePublishEventTypeDisconnect: {
                disConnectPeripheral(identifier);
            }
            break;
            case ICBlePublishEventTypeDiscoverService: {
                ICBlePScanModel pModel = (ICBlePScanModel) model;
                if (pModel == null) {
                    discoverServices(identifier);
                } else {
                    discoverServices(identifier);
                }
            }
            break;
            // The service used is the first key, in the map's iteration order, whose list is
            // non-null. If every list is null, the last key visited is used, and an empty map
            // gives null. The listed characteristic UUIDs are not passed on, so every
            // characteristic of that service is reported.
            case ICBlePublishEventTypeDiscoverCharacteristic: {
                ICBlePScanModel pModel = (ICBlePScanModel) model;
                String serviceUUID = null;
                int count = 0;

                Map<String, List<String>> characteristics = pModel.characteristics();
                for (String key : characteristics.keySet()) {
                    serviceUUID = key;
                    List<String> list = characteristics.get(key);

                    if (list == null) continue;
                    count = list.size();
                    break;
                }


                discoverCharacteristics(identifier, serviceUUID);
            }
            break;
            // A null model is reported as a ReadData error without a call to the device.
            case ICBlePublishEventTypeReadValue: {
                ICBlePReadDataModel pModel = (ICBlePReadDataModel) model;

                if (pModel == null) {
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_READDATA_MODEL_NIL);

                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeReadData, identifier, null, error));
                    return;
                }
                readValue(identifier, pModel.service, pModel.characteristic);
            }
            break;
            // A null model is reported as a WriteData error without a call to the device.
            case ICBlePublishEventTypeWriteValue: {
                ICBlePWriteDataModel pModel = (ICBlePWriteDataModel) model;
                if (pModel == null) {
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_READDATA_MODEL_NIL);

                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
                    return;
                }
                writeValue(pModel.data, identifier, pModel.service, pModel.characteristic, pModel.type);
            }
            break;
            case ICBlePublishEventTypeSetNotify: {
                ICBlePSetNotifyModel pModel = (ICBlePSetNotifyModel) model;
                if (pModel == null) {
                    Exception error = ICErrorManager.createError(ICErrorCode.BLE_ERROR_WRITEDATA_MODEL_NIL);

                    ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeWriteData, identifier, null, error));
                    return;
                }
                setNotify(pModel.enable, identifier, pModel.service, pModel.characteristic);
            }
            break;
            // readRSSI handles the missing-peripheral and missing-gatt cases itself.
            case ICBlePublishEventTypeReadRSSI: {
                readRSSI(identifier);
            }
            break;
            default:
                break;
        }

    }

}
