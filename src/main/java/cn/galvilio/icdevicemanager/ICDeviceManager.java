/*
 * Provides a single entry point that an app uses to start a Bluetooth LE scale SDK, scan for
 * devices, add or remove devices, and receive their measurements. Public calls are checked on the
 * caller's thread, then queued onto the work thread of ICThreadManager, where they become publish
 * events posted through ICNotificationCenter to the BLE, worker and settings modules. Results flow
 * back as upload events that the manager subscribes to during initialisation; it turns them into
 * delegate or callback calls posted to the main thread. The fields bleState, scanDelegate,
 * connectedList and userInfo are shared state updated from those handlers. setDelegate and
 * initMgrWithConfig must come first: initialisation completes only when the BLE module reports its
 * first state change.
 */
package cn.galvilio.icdevicemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.manager.algorithms.ICBodyFatAlgorithmsImpl;
import cn.galvilio.icdevicemanager.manager.ble.ICBleHandler;
import cn.galvilio.icdevicemanager.manager.setting.ICSettingManagerImpl;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPBaseModel;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPManagerDevicesModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUDeviceOperateModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ICDeviceManager {

    /**
     * Request code passed to ActivityCompat.requestPermissions by requestBlePermission, so the
     * calling activity can match it in its permission result callback.
     */
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 1;

    /**
     * Tag passed as the module name to every ICLoggerHandler call in this class.
     */
    private final String MOUDLE_NAME = "ICDMGR";
    /**
     * Lazily created by shared(); every public instance method goes through this one object.
     */
    private static ICDeviceManager sharedInstance = null;
    /**
     * Monitor used both for creating the singleton and around every public call that queues work,
     * so checks and queuing from different caller threads do not interleave.
     */
    private static final Integer lock = 1;
    /**
     * Receives init, BLE state, connection and measurement callbacks. Handlers copy it into a
     * local before posting to the main thread, so a callback already queued still reaches the
     * delegate that was current when the event arrived.
     */
    private ICDeviceManagerDelegate delegate = null;
    /**
     * Non-null exactly while a scan started by scanDevice is active; scan results are dropped when
     * it is null, and stopScan uses it to decide whether a stop is needed.
     */
    private ICScanDeviceDelegate scanDelegate;
    /**
     * Profile sent to the other modules as a global event; unit-change events from devices also
     * write their new unit or mode back into it.
     */
    private ICUserInfo userInfo;
    /**
     * Cached result of the last isSupportBLE check.
     */
    private boolean isSupportBLE = false;
    /**
     * Becomes true only when the first BLE state change is handled; add and remove requests are
     * refused with SDKNotInit until then.
     */
    private boolean isInitFinish = false;
    /**
     * Starts as PoweredOff, so isBLEEnable returns false and scanDevice refuses to scan until the
     * BLE module reports PoweredOn.
     */
    private ICConstant.ICBleState bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
    /**
     * MAC addresses already reported to the delegate as connected; used to send at most one
     * Connected and one Disconnected callback per connection. Created in __Init__, so the handlers
     * depend on initialisation having run.
     */
    private HashSet<String> connectedList;

    protected ICDeviceManager() {}

    /**
     * Double creation is prevented by the lock; later calls return the same object without
     * creating anything.
     */
    public static ICDeviceManager shared(){

        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ICDeviceManager();
            }
        }
        return sharedInstance;
    }

    /**
     * Must run before the logger is initialised and before the BLE support check, because both
     * read the context back from ICConfigManager.
     */
    private void handleConfig(ICDeviceManagerConfig config){

        ICConfigManager.shared().setContext(config.context);
        ICConfigManager.shared().is_fill_adc = config.is_fill_adc;

    }

    /**
     * Runs on the work thread queued by initMgrWithConfig. It applies the config, checks BLE
     * support and permission, registers the service list, subscribes to upload events, and creates
     * the modules. Success is not reported here: onInitFinish(true) comes later from
     * onHandleBleUploadEvent. Only the two early failures report onInitFinish(false).
     */
    private void __Init__(final ICDeviceManagerConfig config){

        // isInitFinish turns true only after the first BLE state event, so this guard stops repeat
        // initialisation from that point on.
        if (this.isInitFinish) {
            ICLoggerHandler.logWarn(MOUDLE_NAME, "SDK already Init Finish!");
            return;
        }

        // Captured before any return so both failure paths report to the delegate that was set
        // when initialisation began.
        final ICDeviceManagerDelegate tempDelegate = delegate;

        handleConfig(config);

        ICLoggerHandler.Init(config.context);

        // Also stores the result in the isSupportBLE field through the method of the same name.
        this.isSupportBLE = isSupportBLE(ICConfigManager.shared().getContext());

        // Without BLE the method stops before subscribing or creating any module, so nothing else
        // in the manager will work afterwards.
        if (!this.isSupportBLE) {
            ICLoggerHandler.logError(MOUDLE_NAME, "don't support ble");
            ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (tempDelegate != null) tempDelegate.onInitFinish(false);
                }
            });
            return;
        }

        // Runtime permissions exist only from Android M; older versions have them granted at
        // install, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only coarse location decides here (see checkBlePermission). Without it, init fails
            // with onInitFinish(false) and the app must call requestBlePermission and initialise
            // again.
            if(!checkBlePermission(config.context)) {
                ICLoggerHandler.logError(MOUDLE_NAME, "no ble permission");
                ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (tempDelegate != null) tempDelegate.onInitFinish(false);
                    }
                });
                return;
            }
        }

        // The two service UUID strings are stored in ICConfigManager for the BLE module to read;
        // the scan models built in scanDevice and stopScan pass an empty list of their own.
        ArrayList<String> list = new ArrayList<>();
        list.add("0000FFB0-0000-1000-8000-00805F9B34FB");
        list.add("0000FEB0-0000-1000-8000-00805F9B34FB");
        ICConfigManager.shared().setServices(list);

        // A new set is made on each successful initialisation, so no connection from an earlier
        // run is remembered.
        this.connectedList = new HashSet<>();

        // Keeps a profile that updateUserInfo stored before init; otherwise a default ICUserInfo
        // is used so the global event below never carries null.
        if (this.userInfo == null) {
            this.userInfo = new ICUserInfo();
        }

        // Routes every BLE upload event (state changes and scan hits) to onHandleBleUploadEvent;
        // the cast relies on the centre delivering only events of the subscribed class.
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {

            @Override
            public void onNotificationCallBack(ICBaseEvent notification) {

                onHandleBleUploadEvent((ICBleUploadEvent) notification);
            }
        });

        // Routes worker upload events (connections, measurement data, add/remove results) to
        // onHandleWorkerEvent.
        ICNotificationCenter.subscribe(ICWUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent notification) {
                onHandleWorkerEvent((ICWUploadEvent) notification);
            }
        });

        initAppNotify();

        // Unknown differs from the states a BLE module reports, so the first real state event
        // counts as a change and triggers the init-complete path.
        this.bleState = ICConstant.ICBleState.ICBleStateUnknown;
        // Left false on purpose: completion is signalled by the first state change, not by the end
        // of this method.
        this.isInitFinish = false;

        {
            //init module
            ICNotificationCenter.initCenter();

            ICSettingManagerImpl.shared();
            ICWorkerManager.shared();
            ICBleHandler.shared();

            postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, this.userInfo);
        }

        ICLoggerHandler.logInfo(MOUDLE_NAME, "SDK Init Finish!");
    }


    /**
     * check ble permission
     * @param context application context
     * @return result, true / false
     */
    public static boolean checkBlePermission(Context context) {
        // Below Android M permissions are granted at install, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Only the coarse location result reaches the return value; the storage check is made
            // only after location is granted and does not change isAllow.
            boolean isAllow = true;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isAllow = false;
            }
            if (isAllow) {
                // the storage permission does not affect the result
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return isAllow;

        } else {
            return true;
        }
    }

    /**
     * request ble permission
     * @param activity Activity
     */
    public static void requestBlePermission(Activity activity) {

        // Nothing is requested when location is already granted, even if storage is not. Otherwise
        // both permissions are asked for in one request under REQUEST_ACCESS_COARSE_LOCATION, and
        // the answer arrives in the activity's permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!checkBlePermission(activity.getApplicationContext())) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_ACCESS_COARSE_LOCATION);
            }
        }
    }

    /**
     * init sdk with config
     * @param config config
     */
    public void initMgrWithConfig(final ICDeviceManagerConfig config){

        // Returns at once; __Init__ runs later on the work thread and the outcome arrives through
        // onInitFinish. Set the delegate first, since __Init__ and the state handler read it when
        // they run.
        synchronized (lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {

                @Override
                public void onRun() {
                    __Init__(config);
                }
            });
        }
    }

    /**
     * replace user info ,the method you can use to change user info.
     * @param userInfo user info
     */
    public void updateUserInfo(final ICUserInfo userInfo){

        // Works before or after init: the stored profile is replaced on the work thread and
        // broadcast to the modules as a global event.
        synchronized (lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    // Logging is skipped until a context has been configured, because the logger
                    // is initialised with that context in __Init__.
                    if (ICConfigManager.shared().getContext() != null)
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "update user info : " + userInfo);

                    // Stores what userInfo.clone() returns rather than the caller's object itself.
                    ICDeviceManager.this.userInfo = userInfo.clone();
                    postGlobalEvent(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, ICDeviceManager.this.userInfo);
                }
            });
        }
    }

    /**
     * check system support ble
     * @param context application context
     * @return result, true / false
     */
    public boolean isSupportBLE(Context context) {
        // Asks the package manager for the BLE system feature and caches the answer in the field
        // of the same name.
        isSupportBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        return isSupportBLE;
    }

    /**
     * check ble state
     * @return state, true / false
     */
    public  boolean isBLEEnable() {
        // Reads as bleState == PoweredOn; any other state, including Unknown before the first
        // report, gives false.
        return !(bleState != ICConstant.ICBleState.ICBleStatePoweredOn);
    }

    /**
     * scan device action ,you can start scan device. device info call back in delegate
     * @param delegate scan result call back delegate
     */
    public void scanDevice(final ICScanDeviceDelegate delegate) {

        // The check and the swap of delegates run on the work thread, in order with other queued
        // calls.
        synchronized (lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    // If BLE is not powered on the request is dropped with only a log line; the
                    // new delegate is not stored and is never called.
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan...failed,ble is disable");
                        return;
                    }
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "start scan...");
                    ICBlePScanModel model = new ICBlePScanModel();
                    // An empty service list goes into the scan model.
                    model.addServices(new ArrayList<String>());

                    // A scan already running is stopped before the new one starts, so only one
                    // scan is active and its results go to the newest delegate.
                    if (scanDelegate != null) {
                        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    }
                    scanDelegate = delegate;

                    postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, model);
                }
            });
        }
    }

    /**
     * stop scan action, you can use this method to stop scan device.
     */
    public void stopScan() {
        // Queued on the work thread like scanDevice, so a stop issued right after a start runs
        // after it.
        synchronized (lock) {
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {

                @Override
                public void onRun() {
                    // Clearing scanDelegate before posting the stop means scan hits that still
                    // arrive are dropped by onHandleBleUploadEvent.
                    if (scanDelegate != null) {
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "stop scan");
                        scanDelegate = null;

                        ICBlePScanModel model = new ICBlePScanModel();
                        model.addServices(new ArrayList<String>());

                        //stop scan
                        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
                    } else {
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "no start scan, so don't stop scan");
                    }
                }
            });
        }
    }

    /**
     * add device
     * @param device device
     * @param callback callback
     */
    public void addDevice(final ICDevice device, final ICConstant.ICAddDeviceCallBack callback) {

        synchronized (lock) {
            // A valid MAC must have exactly 12 characters once colons are removed. For example,
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" (12) and passes. A null MAC becomes ""
            // (0) and fails. Only the length is checked.
            String macAddr = device.getMacAddr() == null?"":device.getMacAddr();
            if (macAddr.replace(":","").length() != 12) {
                ICLoggerHandler.logWarn(MOUDLE_NAME, "add device failed, no mac");

                // In this single-device path the failure callback receives the device itself, not
                // null as in addDevices.
                runInMainThread(new ICThreadManager.ICThreadTask() {

                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }
            // Delegates to addDevices; re-entering the same monitor is allowed because Java locks
            // are re-entrant.
            ArrayList<ICDevice> list = new ArrayList<>();
            list.add(device);
            addDevices(list, callback);
        }
    }

    /**
     * add devices
     * @param devices devices
     * @param callback callback
     */
    public void addDevices(final List<ICDevice> devices, final ICConstant.ICAddDeviceCallBack callback) {

        // Devices are filtered on the caller's thread; the init check and the posting happen on
        // the work thread.
        synchronized (lock) {
            // A null or empty list gives one ParamError callback with a null device.
            if (devices == null || devices.size() == 0) {
                ICLoggerHandler.logWarn(MOUDLE_NAME, "add device failed, no device");

                runInMainThread(new ICThreadManager.ICThreadTask() {

                    @Override
                    public void onRun() {

                        if (callback != null) {
                            callback.onCallBack(null, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }

            final ArrayList<ICDevice> temp = new ArrayList<>();
            // Each device whose MAC fails the 12-character test gets its own ParamError callback
            // with a null device, and the rest continue. With three devices and one bad MAC, there
            // is one failure callback and two devices are forwarded.
            for (final ICDevice device:devices) {

                String macAddr = device.getMacAddr() == null?"":device.getMacAddr();
                if (macAddr.replace(":","").length() != 12) {
                    ICLoggerHandler.logWarn(MOUDLE_NAME, "add device failed, no mac");
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (callback != null) {
                                callback.onCallBack(null, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                    continue;
                }
                temp.add(device);
            }
            // When every device was rejected nothing is queued; each one has already had its
            // failure callback.
            if (temp.size() == 0) {

                return;
            }

            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    // Init state is checked on the work thread, so it reflects state events
                    // handled before this task runs.
                    if (!ICDeviceManager.this.isInitFinish) {
                        ICLoggerHandler.logWarn(MOUDLE_NAME, "add device failed, sdk not init");
                        // Each remaining device gets its own SDKNotInit callback on the main
                        // thread, and the request is not forwarded.
                        for (final ICDevice d:temp) {
                            if (callback != null) {
                                runInMainThread(new ICThreadManager.ICThreadTask() {
                                    @Override
                                    public void onRun() {
                                        callback.onCallBack(d, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    }

                    ICLoggerHandler.logInfo(MOUDLE_NAME, "add devices: %s", temp);
                    // The callback travels inside the model; onHandleWorkerEvent later calls the
                    // addCallback carried by a device-operate event.
                    ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                    model.devices = temp;
                    model.addCallback = callback;
                    postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeAddDevices,null, model);
                }
            });

        }

    }

    /**
     * remove device
     * @param device device
     * @param callback callback
     */
    public void removeDevice(final ICDevice device, final ICConstant.ICRemoveDeviceCallBack callback) {

        // Same MAC length rule as addDevice; an invalid device gets the ParamError remove callback
        // with the device itself.
        synchronized (lock) {
            String macAddr = device.getMacAddr() == null?"":device.getMacAddr();
            if (macAddr.replace(":","").length() != 12) {
                ICLoggerHandler.logWarn(MOUDLE_NAME, "remove device failed, no mac");

                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            callback.onCallBack(device, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }
            // Wraps the device in a one-element list so both paths share removeDevices.
            ArrayList<ICDevice> list = new ArrayList<>();
            list.add(device);
            removeDevices(list, callback);
        }
    }

    /**
     * remove devices
     * @param devices devices
     * @param callback callback
     */
    public void removeDevices(final List<ICDevice> devices, final ICConstant.ICRemoveDeviceCallBack callback) {

        // Mirrors addDevices: invalid entries get null-device ParamError callbacks, and valid ones
        // are forwarded from the work thread only after init.
        synchronized (lock) {
            if (devices == null || devices.size() == 0) {
                ICLoggerHandler.logWarn(MOUDLE_NAME, "add device failed, no devices");

                runInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {

                        if (callback != null) {
                            callback.onCallBack(null, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                        }
                    }
                });
                return;
            }

            final ArrayList<ICDevice> temp = new ArrayList<>();
            for (final ICDevice device:devices) {

                String macAddr = device.getMacAddr() == null?"":device.getMacAddr();
                if (macAddr.replace(":","").length() != 12) {
                    ICLoggerHandler.logWarn(MOUDLE_NAME, "remove device failed, no mac");
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (callback != null) {
                                callback.onCallBack(null, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError);
                            }
                        }
                    });
                    continue;
                }
                temp.add(device);
            }
            // Nothing is queued when no device passed the MAC check.
            if (temp.size() == 0) {

                return;
            }
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    if (!ICDeviceManager.this.isInitFinish) {
                        ICLoggerHandler.logWarn(MOUDLE_NAME, "remove device failed, sdk not init");
                        // One SDKNotInit callback per valid device, each posted to the main
                        // thread.
                        for (final ICDevice d:temp) {
                            if (callback != null) {
                                runInMainThread(new ICThreadManager.ICThreadTask() {
                                    @Override
                                    public void onRun() {
                                        callback.onCallBack(d, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndSDKNotInit);
                                    }
                                });
                            }
                        }
                        return;
                    }

                    ICLoggerHandler.logInfo(MOUDLE_NAME, "remove devices: %s", devices);
                    // removeCallback is set instead of addCallback, which is how
                    // onHandleWorkerEvent later tells the two operations apart.
                    ICWPManagerDevicesModel model = new ICWPManagerDevicesModel();
                    model.devices = temp;
                    model.removeCallback = callback;
                    postWorkerEvent(ICWPublishEvent.ICWPublishEventType.ICWPublishEventTypeDeleteDevices,null, model);
                }
            });

        }
    }

    /**
     * get setting manager
     * @return manager
     */
    public ICDeviceManagerSettingManager getSettingManager() {
        // Returns the same shared instance that __Init__ creates, so calling it before init
        // creates the module early.
        return ICSettingManagerImpl.shared();
    }

    /**
     * get body fat manager
     * @return manager
     */
    public ICBodyFatAlgorithmsManager getBodyFatAlgorithmsManager() {
        // Returns the shared algorithms instance; nothing here ties it to initialisation.
        return ICBodyFatAlgorithmsImpl.shared();
    }

    /**
     * get delegate
     * @return delegate
     */
    public ICDeviceManagerDelegate getDelegate() {
        return delegate;
    }
    /**
     * set delegate
     * @param delegate delegate
     */
    public void setDelegate(ICDeviceManagerDelegate delegate) {
        // Plain field write without the lock; handlers pick up the new value at their next event.
        this.delegate = delegate;
    }

    /**
     * get version
     * @return version
     */
    public String version() {
        // Returns a fixed string held in the class; no module is queried.
        return "1.0.7_build_88_851eff0_2019-07-24_11:15:48";
    }

    /**
     * All delegate and callback calls go through here so apps always receive them on the main
     * thread.
     */
    private void runInMainThread(final ICThreadManager.ICThreadTask task) {
        ICThreadManager.shared().runOnMainThread(task);
    }

    /**
     * Skips the post when no delegate is set, so the tasks below can call their captured delegate
     * without a null check.
     */
    private void callDelegateInMainThread(final ICThreadManager.ICThreadTask task) {
        if (delegate != null && task != null) {
            runInMainThread(task);
        }
    }

    /**
     * Worker events reach the worker module only through the notification centre; this class never
     * calls the worker directly.
     */
    private void postWorkerEvent(ICWPublishEvent.ICWPublishEventType type, ICDevice device, ICWPBaseModel model) {
        ICNotificationCenter.post(ICWPublishEvent.create(type, device, model));
    }

    /**
     * Used only to broadcast user info to the modules.
     */
    private void postGlobalEvent(ICGPublishEvent.ICGPublishEventType type, Object model) {
        ICGPublishEvent event = ICGPublishEvent.create(type, model);
        event.model = model;
        ICNotificationCenter.post(event);
    }

    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type, ICBlePBaseModel model) {
        // Always posts with a null device, since scan start and stop are not tied to one device.
        ICNotificationCenter.post(ICBlePublishEvent.create(type, null, model));
    }

    /**
     * Receives BLE module uploads. State changes drive bleState, connectedList and init
     * completion; scan hits are passed to the scan delegate.
     */
    private void onHandleBleUploadEvent(ICBleUploadEvent event) {

        final ICDeviceManagerDelegate tempDelegate = delegate;

        switch (event.type) {
            case ICBleUploadEventTypeStateChanged:{
                ICBleUStateModel model = (ICBleUStateModel)event.model;
                // Repeated reports of the same state produce no callbacks.
                if (bleState != model.state) {
                    bleState = model.state;

                    // Leaving PoweredOn forgets every connection, so a device that connects again
                    // after BLE returns is reported as connected once more.
                    if (bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
                        connectedList.clear();
                    }

                    // The first state change is what completes initialisation: the flag is set and
                    // onInitFinish(true) is posted, whatever state was reported.
                    if (!isInitFinish) {
                        ICLoggerHandler.logInfo(MOUDLE_NAME, "callback sdk init state=1");
                        isInitFinish = true;
                        ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                if (tempDelegate != null) tempDelegate.onInitFinish(true);
                            }
                        });
                    }

                    ICLoggerHandler.logInfo(MOUDLE_NAME, "callback ble state=%s", bleState);
                    // Posted after the init callback, so on the first change the delegate gets
                    // onInitFinish before onBleState.
                    ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (tempDelegate != null) tempDelegate.onBleState(bleState);
                        }
                    });
                }
            }
            break;
            case ICBleUploadEventTypeScanDevice: {
                // A scan event without a model is ignored.
                ICBleUScanDeviceModel model = (ICBleUScanDeviceModel)event.model;
                if (model == null) {
                    break;
                }
                // Hits that arrive while no scan is active are dropped without building a result.
                if (scanDelegate != null) {
                    final ICScanDeviceInfo scanModel = new ICScanDeviceInfo();
                    scanModel.setName(model.broadcastName);
                    scanModel.setRssi(model.rssi);
                    scanModel.setMacAddr(model.macAddr);
                    scanModel.setServices(model.services);
                    scanModel.setType(model.type);
                    scanModel.setCommunicationType(model.communication_type);

                    // Copied so a stopScan that clears the field before the main thread runs does
                    // not stop this result from being delivered.
                    final ICScanDeviceDelegate tempDelegate2 = scanDelegate;

                    ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            if (tempDelegate2 != null) {
                                tempDelegate2.onScanResult(scanModel);
                            }
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Turns worker uploads into delegate callbacks: connection changes, measurements by runtime
     * type, step data, and add/remove results.
     */
    private void onHandleWorkerEvent(final ICWUploadEvent event) {
        final ICDevice device = event.device;
        final ICDeviceManagerDelegate tempDelegate = delegate;
        switch (event.type) {
            case ICWUploadEventTypeConnected: {
                // Reported only the first time a MAC connects; repeats are suppressed until it
                // disconnects or BLE leaves PoweredOn.
                if (!connectedList.contains(device.getMacAddr())) {
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "callback %s connected", device.getMacAddr());
                    connectedList.add(device.getMacAddr());
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                        }
                    });
                }
            }
            break;
            case ICWUploadEventTypeDisConnected: {
                // A disconnect is reported only for a MAC previously reported as connected, so
                // stray disconnects produce no callback.
                if (connectedList.contains(device.getMacAddr())) {
                    connectedList.remove(device.getMacAddr());
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "callback %s disconnected", device.getMacAddr());
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                        }
                    });
                }
            }
            break;
            case ICWUploadEventTypeUploadData: {
                // The payload's runtime type picks the delegate method; a type matched by none of
                // the branches is dropped silently.
                if (event.model == null) {
                    break;
                }
                if (event.model instanceof ICWeightData) {

                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightData(device, (ICWeightData)event.model);
                        }
                    });
                    break;
                }
                else if (event.model instanceof ICRulerData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveRulerData(device, (ICRulerData)event.model);
                        }
                    });
                    break;
                }
                else if (event.model instanceof ICCoordData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveCoordData(device, (ICCoordData)event.model);
                        }
                    });
                    break;
                }
                else if (event.model instanceof ICKitchenScaleData) {
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveKitchenScaleData(device, (ICKitchenScaleData)event.model);
                        }
                    });
                    break;
                }
                else if (event.model instanceof Integer) {
                    // A bare Integer is read as a kitchen scale unit code and converted with
                    // ICKitchenScaleUnit.value before being sent to the delegate.
                    final ICConstant.ICKitchenScaleUnit unit = ICConstant.ICKitchenScaleUnit.value((Integer)event.model);
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveKitchenScaleUnitChanged(device, unit);
                        }
                    });
                    break;
                }
                else if (event.model instanceof Map) {
                    // The "type" entry selects the change. For example, {"type": 1, "unit": n}
                    // converts n with ICWeightUnit.valueOf. For 2, "unit" already holds an
                    // ICRulerUnit; for 3, "mode" holds an ICRulerMeasureMode. Other types do
                    // nothing.
                    Map mapModel = (Map)event.model;
                    Integer integer = (Integer) mapModel.get("type");
                    if (integer == 1) {
                        final ICConstant.ICWeightUnit unit = ICConstant.ICWeightUnit.valueOf(((Integer) mapModel.get("unit")).intValue());
                        // The change is also written into the stored user info so it matches the
                        // device.
                        this.userInfo.weightUnit = unit;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveWeightUnitChanged(device, unit);
                            }
                        });
                    }
                    else if (integer == 2) {
                        final ICConstant.ICRulerUnit unitPtr = (ICConstant.ICRulerUnit) mapModel.get("unit");
                        // The ruler unit is cast straight from the map, so the worker must put an
                        // ICRulerUnit there, not a code.
                        this.userInfo.rulerUnit = unitPtr;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveRulerUnitChanged(device, unitPtr);
                            }
                        });
                    }
                    else if (integer == 3) {
                        final ICConstant.ICRulerMeasureMode unit = (ICConstant.ICRulerMeasureMode) mapModel.get("mode");
                        // Stored in userInfo.rulerMode before the delegate is told.
                        this.userInfo.rulerMode = unit;
                        callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                            @Override
                            public void onRun() {
                                tempDelegate.onReceiveRulerMeasureModeChanged(device, unit);
                            }
                        });
                    }
                    break;
                }
                else if (event.model instanceof ICWeightCenterData) {
                    // Centre-of-gravity data goes to its own delegate method.
                    final ICWeightCenterData centerModel = (ICWeightCenterData)event.model;
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightCenterData(device, centerModel);
                        }
                    });
                    break;
                }
                else if (event.model instanceof ICWeightHistoryData) {
                    // History records are told apart from live weight data by class.
                    final ICWeightHistoryData model = (ICWeightHistoryData)event.model;
                    callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            tempDelegate.onReceiveWeightHistoryData(device, model);
                        }
                    });
                    break;
                }

            }
            break;
            case ICWUploadEventTypeUploadDataEx: {
                if (event.model == null) {
                    break;
                }
                // Step-by-step data: the step says which stage of a measurement it is, and the
                // payload is passed on as a plain Object.
                ICWUUploadDataExModel uploadExModel = (ICWUUploadDataExModel)event.model;
                final ICConstant.ICMeasureStep step = uploadExModel.step;
                final Object data = uploadExModel.model;
                callDelegateInMainThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        tempDelegate.onReceiveMeasureStepData(device, step, data);
                    }
                });
                break;
            }
            case ICWUploadEventTypeDeviceOperate: {
                // Carries either an add or a remove callback. The add branch is checked first and
                // breaks, so each event fires at most one callback, with the code and the event's
                // device.
                final ICWUDeviceOperateModel model = (ICWUDeviceOperateModel) event.model;
                if (model.addCallback != null) {
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "add device result, mac=%s, state=%s", device.getMacAddr(), model.addCode);
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {
                            model.addCallback.onCallBack(device, model.addCode);
                        }
                    });
                    break;
                }
                if (model.removeCallback != null) {
                    // The remove result comes with the code the worker filled in, together with
                    // the event's device.
                    ICLoggerHandler.logInfo(MOUDLE_NAME, "remove device result, mac=%s, state=%s", device.getMacAddr(), model.removeCode);
                    runInMainThread(new ICThreadManager.ICThreadTask() {
                        @Override
                        public void onRun() {

                            model.removeCallback.onCallBack(device, model.removeCode);
                        }
                    });
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * get log path
     * @return log path
     */
    public String getLogPath() {
        // Returns the path reported by ICLoggerHandler; it only makes sense after the logger has
        // been initialised in __Init__.
        return ICLoggerHandler.getLogPath();
    }

    private void initAppNotify() {}
}
