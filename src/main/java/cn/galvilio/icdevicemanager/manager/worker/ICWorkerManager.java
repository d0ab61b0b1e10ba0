/*
 * Keeps one shared registry of managed devices and their worker objects, and routes
 * notification-center events between the Bluetooth layer, the workers and the SDK side. Devices
 * arrive through worker publish events and are wrapped in ICDeviceFlowCls records held in
 * _devices. While Bluetooth is powered on, checkDeviceFlow posts a search for each Normal record
 * not yet started or deleted. A scan reported for a managed MAC makes handleNormalWorker choose a
 * worker class from the scan's type and subtypes, build it by reflection and keep it in _workers.
 * Worker-over and reconnect events clear the start flag or finish a pending removal, drop the
 * worker and run checkDeviceFlow again, while add and remove results go back as worker upload
 * events carrying the caller's callback.
 */
package cn.galvilio.icdevicemanager.manager.worker;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerGemWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerGeneralWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICBalanceScaleWoker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICKitchenScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleA4Worker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleBroadcastBM02Woker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleBroadcastBM15Woker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleBroadcastWoker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleNewWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleWoker;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSearchModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPManagerDevicesModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUDeviceOperateModel;

import java.util.ArrayList;
import java.util.List;

/*
 * worker 的统一管理者，负责 Event 的分发
 * 一个单例的Manager类
 */
public class ICWorkerManager {

    /**
     * Creates the instance lazily under ___lock, and initMgr runs inside the same lock, so the
     * four subscriptions are registered once before any caller gets the instance back; the return
     * reads the static field after leaving the block.
     */
    public static ICWorkerManager shared() {
        synchronized (___lock) {
            if (___gWorkerMgr == null) {
                ___gWorkerMgr = new ICWorkerManager();
                ___gWorkerMgr.initMgr();
            }
        }
        return ICWorkerManager.___gWorkerMgr;
    }

    /**
     * The single instance, null until the first shared() call.
     */
    private static ICWorkerManager ___gWorkerMgr;
    /**
     * Private monitor object used by shared() to serialize creation of the instance.
     */
    private static final Integer ___lock = 1;

    /**
     * Flow kinds whose ordinal order serves as priority in checkDeviceFlow, so a Normal record
     * outranks an Unknown one for the same device; adding or reordering constants changes that
     * priority.
     */
    enum ICDeviceFlowType {
        ICDeviceFlowTypeUnknown,    // 未知
        ICDeviceFlowTypeNormal,     // 普通设备
    }

    /**
     * Registers the four event subscriptions, each casting the base event to the class it
     * subscribed for, then sets the starting state; because Bluetooth state starts as Unknown,
     * checkDeviceFlow does nothing until a state-changed upload reports powered on.
     */
    private void initMgr() {
        // subscribe
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleBLEUploadEvent((ICBleUploadEvent) event);
            }
        });

        ICNotificationCenter.subscribe(ICWUploadEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleWorkerUploadEvent((ICWUploadEvent) event);
            }
        });

        ICNotificationCenter.subscribe(ICWPublishEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleWorkerPublishEvent((ICWPublishEvent) event);
            }
        });

        ICNotificationCenter.subscribe(ICGPublishEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
            @Override
            public void onNotificationCallBack(ICBaseEvent event) {
                onHandleGlobalPublishEvent((ICGPublishEvent) event);
            }
        });

        // initValue
        _bleState = ICConstant.ICBleState.ICBleStateUnknown;
        _isInBackground = false;
        _cacheName = "ICBLEINFO";    // 缓存的名字

        _userInfo = new ICUserInfo();
        _workers = new ArrayList<>();
        _devices = new ArrayList<>();
        _cacheDevices = new ArrayList<>();
    }

    /**
     * 创建ICDeviceFlowCls 流程发送过来的设备，都进行一次封装，为了能够详细的对流程进行把控
     */
    class ICDeviceFlowCls {
        /**
         * The tracked device; getDeviceFlowCls matches it with equals, while the MAC-based lookups
         * compare its address through ICCommon.isEqualMac.
         */
        private ICDevice device;
        private ICDeviceFlowType type;
        /**
         * Callback stored by removeDevices when a running worker must stop first; the worker-over
         * event posts it once and then clears it.
         */
        private ICConstant.ICRemoveDeviceCallBack removeDeviceCB;
        /**
         * Latest scan model for this MAC, attached by handleNormalWorker;
         * getDeviceFlowClsListByIdentifier matches records on its identifier.
         */
        private ICBleUScanDeviceModel scanModel;
        /**
         * Set true when checkDeviceFlow posts a search; cleared on any Bluetooth state other than
         * powered on, on worker over without deletion and on reconnect, so the next check searches
         * again.
         */
        private boolean isStart = false;                            // 标识是否开始连接
        /**
         * Set while removal waits for the worker to stop; checkDeviceFlow skips such records so no
         * new search starts for them.
         */
        private boolean isDelete = false;                           // 标识是否被删除
        /**
         * Cleared the first time a search is posted; both branches in checkDeviceFlow post the
         * same search, so the flag only records that this has happened.
         */
        private boolean isFirst = true;                             // 标识是否首先搜索这个设备

        /**
         * New records start as Unknown; addDevice overwrites the type right after construction.
         */
        public ICDeviceFlowCls() {
            type = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
        }
    }

    // 与 ble 模块沟通
    private ICConstant.ICBleState _bleState;                            // 当前手机蓝牙状态
    /**
     * Set true by the global enter-background event and false by enter-foreground.
     */
    private boolean _isInBackground;                                    // 标识当前 app 是否在后台运行
    /**
     * All flow records in insertion order; addDevices keeps at most one Normal record per device,
     * judged by equals.
     */
    ArrayList<ICDeviceFlowCls> _devices;                                // 设备流程结构体数组，所有流程都为了这个

    // 与sdk的交互
    private ICUserInfo _userInfo;                                       // 用户信息
    /**
     * Live workers; handleNormalWorker creates at most one per identifier, and worker-over or
     * reconnect events remove them.
     */
    ArrayList<ICBaseWorker> _workers;                                   // 所有的设备操作结合

    // other
    String _cacheName;                              // 缓存的名字
    ArrayList<ICScanDeviceInfo> _cacheDevices;       // 缓存设备

    /**
     * Returns at once unless Bluetooth is powered on. It then reduces _devices to one record per
     * device, keeping the one with the higher flow-type ordinal (the first seen wins a tie), drops
     * started or deleted records, and posts a search for each remaining Normal record while
     * marking it started. Example: [A Unknown, A Normal, B Normal started] reduces to [A Normal, B
     * Normal]; B is dropped as started, so only A gets a search.
     */
    private void checkDeviceFlow() {
        // 判读 _bleState 是否 是 ICBleStatePoweredOn
        if (_bleState != ICConstant.ICBleState.ICBleStatePoweredOn) {
            return;
        }

        // 获取列表
        ArrayList<ICDeviceFlowCls> temp = new ArrayList<>();    // 这个就是所有可以开始连接的设备
        for (ICDeviceFlowCls flowCls :_devices) {
            // 判断是否存在该设备
            boolean isAdd = true;
            for (ICDeviceFlowCls aFlowCls : temp) {
                if (flowCls.device.equals(aFlowCls.device)) {
                    // 比较优先级
                    if (flowCls.type.ordinal() > aFlowCls.type.ordinal()) {
                        // 优先级大，删除原始
                        temp.remove(aFlowCls);
                    } else {
                        isAdd = false;
                    }
                    // Leaving right after a match means the removal above is never followed by
                    // another iterator step over temp, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            // isAdd stays true both when no record for this device was kept yet and when this
            // record just replaced a lower-priority one.
            if (isAdd) {
                temp.add(flowCls);
            }
        }

        // Records to drop are gathered first and removed afterwards, so temp is not modified while
        // it is being iterated.
        ArrayList<ICDeviceFlowCls> removeArr = new ArrayList<>();

        // 1.排除已经开始连接的,排除已经被删除的
        for (ICDeviceFlowCls flowCls : temp) {
            if (flowCls.isStart || flowCls.isDelete) {
                removeArr.add(flowCls);
            }
        }

        if (removeArr.size() > 0) {
            temp.removeAll(removeArr);
        }

        // 取出 所有设备，并开始搜索
        for (ICDeviceFlowCls flowCls : temp) {
            // Records still typed Unknown never get a search.
            if (flowCls.type == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                // 设置已经开始链接了
                flowCls.isStart = true;

                if (flowCls.isFirst) {
                    flowCls.isFirst = false;
                    // 开始搜索
                    searchNormalDevice(flowCls.device);
                } else {
                    // 继续搜索
                    searchNormalDevice(flowCls.device);
                }
            }
        }
    }

    // 操作链接设备列表
    // 扫描到设备后，新建 worker 并开始分发操作
    // 这里的 设备 model 是没有被创建 worker 的
    private void handleNormalWorker(ICBleUScanDeviceModel model) {
        // 查看 workers 是否包含此设备，或者 此设备的worker正在链接中
        if (_bleState != ICConstant.ICBleState.ICBleStatePoweredOn)
            return;

        // An existing worker for this identifier means a repeated scan is ignored, so each
        // identifier gets at most one worker.
        ICBaseWorker worker = getWorkerByIdentifier(model.identifier, ICDeviceFlowType.ICDeviceFlowTypeNormal);
        if (worker == null) {
            // 查看类型
            String name = getNormalWorkerNameByScanModel(model);
            // A device type with no mapping gives a null name, and the scan is dropped without
            // creating a worker.
            if (name != null) {
                Class clazz = null;
                try {
                    clazz = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // 设置 id 对应的 model 模型，方便处理
                setDeviceFlowClsScanModel(model.macAddr, model, ICDeviceFlowType.ICDeviceFlowTypeNormal);

                // 根据名字创建对应的worker
                ICDevice device = getDeviceByMacAddr(model.macAddr, ICDeviceFlowType.ICDeviceFlowTypeNormal);

                ICBaseWorker temp = null;
                try {
                    // Reflection needs each mapped worker class to have an accessible no-argument
                    // constructor.
                    temp = (ICBaseWorker) clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                if (temp != null) {
                    // The worker gets the identifier, the device, the scan model and the current
                    // user info; a later user-info update assigns a new clone to _userInfo instead
                    // of changing this instance.
                    temp.initWithIdentifier(model.identifier, device, model, _userInfo);
                    _workers.add(temp);	// 存起来
                }
            }
        }
    }

    // 获取NormalWorker name
    private String getNormalWorkerNameByScanModel(ICBleUScanDeviceModel model) {
        // Maps the scan's type and subtypes to a worker class name, or null when nothing matches.
        // Example: a broadcast fat scale with deviceSubType 2 and subType 1 gives
        // ICWeightScaleBroadcastBM15Woker; a connect fat scale with subType 4 gives
        // ICWeightScaleNewWorker whatever its deviceSubType.
        String name = null;
        if (model.type == ICConstant.ICDeviceType.ICDeviceTypeFatScale || model.type == ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature) {

            // For broadcast fat scales deviceSubType is checked before subType, so deviceSubType 3
            // to 6 selects the A4 worker even when subType is 1 or 2.
            if (model.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                if (model.deviceSubType == 3 || model.deviceSubType == 4 || model.deviceSubType == 5 || model.deviceSubType == 6) {
                    // A4
                    name = ICWeightScaleA4Worker.class.getName();
                } else {
                    if (model.subType == 1) {
                        name = ICWeightScaleBroadcastBM15Woker.class.getName();
                    } else if (model.subType == 2) {
                        name = ICWeightScaleBroadcastBM02Woker.class.getName();
                    } else  {
                        name = ICWeightScaleBroadcastWoker.class.getName();
                    }
                }
            } else if (model.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                // For connect scales subType 0 and every subType other than 4 are routed the same
                // way, by deviceSubType alone.
                if (model.subType == 0) {
                    if (model.deviceSubType == 3 || model.deviceSubType == 4 || model.deviceSubType == 5 || model.deviceSubType == 6) {
                        // A4
                        name = ICWeightScaleA4Worker.class.getName();
                    } else {
                        name = ICWeightScaleWoker.class.getName();
                    }
                } else if (model.subType == 4) {
                    name = ICWeightScaleNewWorker.class.getName();
                } else {
                    if (model.deviceSubType == 3 || model.deviceSubType == 4 || model.deviceSubType == 5 || model.deviceSubType == 6) {
                        // A4
                        name = ICWeightScaleA4Worker.class.getName();
                    } else {
                        name = ICWeightScaleWoker.class.getName();
                    }
                }
            }
        } else if (model.type == ICConstant.ICDeviceType.ICDeviceTypeRuler) {
            // Rulers are chosen by deviceSubType; any value other than 1 or 2 gets the base ruler
            // worker.
            if (model.deviceSubType == 1) {
                name = ICRulerGemWorker.class.getName();
            } else if (model.deviceSubType == 2) {
                name = ICRulerGeneralWorker.class.getName();
            } else {
                name = ICRulerWorker.class.getName();
            }
        } else if (model.type == ICConstant.ICDeviceType.ICDeviceTypeBalance) {
            // A broadcasting balance reuses the broadcast weight-scale worker; any other balance
            // gets the balance worker.
            if (model.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                name = ICWeightScaleBroadcastWoker.class.getName();
            } else {
                name = ICBalanceScaleWoker.class.getName();
            }
        } else if (model.type == ICConstant.ICDeviceType.ICDeviceTypeKitchenScale) {
            // Kitchen scales get one worker regardless of subtypes.
            name = ICKitchenScaleWorker.class.getName();
        }
        return name;
    }

    // 开始搜索设备
    private void searchNormalDevice(ICDevice device) {
        // The search request carries only the MAC and is posted with a null identifier.
        ICBlePSearchModel model = new ICBlePSearchModel();
        model.macAddr = device.getMacAddr();
        postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSearch, null, model);
    }

    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type, String identifier, ICBlePBaseModel model) {
        // Wraps the type, identifier and model in an ICBlePublishEvent and posts it through the
        // notification center.
        ICNotificationCenter.post(ICBlePublishEvent.create(type, identifier, model));
    }

    // workers 维护接口
    private ICBaseWorker getWorkerByIdentifier(String identifier, ICDeviceFlowType type) {
        // Matches identifiers case-insensitively and returns the first match; for any type other
        // than Normal nothing is assigned, so the result is null.
        ICBaseWorker worker = null;
        for (ICBaseWorker bworker : _workers) {
            if (bworker.identifier.equalsIgnoreCase(identifier)) {
                if (type == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                    worker = bworker;
                }
                if (worker != null)
                    break;
            }
        }
        return worker;
    }

    /**
     * Finds the first worker whose device MAC matches and removes it after the loop, so _workers
     * is not changed while iterating; a type other than Normal removes nothing.
     */
    private void removeWorkerByMacAddr(String macAdd, ICDeviceFlowType type) {
        ICBaseWorker worker = null;
        for (ICBaseWorker bworker : _workers) {
            if (ICCommon.isEqualMac(bworker.device.getMacAddr(), macAdd)) {
                if (type == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                    worker = bworker;
                }
                if (worker != null)
                    break;
            }
        }
        // 移除
        if (worker != null) {
            _workers.remove(worker);
        }
    }

    public void removeWorkerByDevice(ICDevice device, ICDeviceFlowType type) {
        // Delegates by the device's MAC address, so any worker for that address matches.
        removeWorkerByMacAddr(device.getMacAddr(), type);
    }

    /**
     * Same search as removal by MAC, but matching the worker identifier case-insensitively.
     */
    public void removeWorkerByIdentifier(String identifier, ICDeviceFlowType type) {
        ICBaseWorker worker = null;
        for (ICBaseWorker bworker : _workers) {
            if (bworker.identifier.equalsIgnoreCase(identifier)) {
                if (type == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                    worker = bworker;
                }
                if (worker != null)
                    break;
            }
        }
        // 移除
        if (worker != null) {
            _workers.remove(worker);
        }
    }

    /**
     * The flow record of the given type must exist, otherwise null; after that the worker is
     * matched by MAC alone, so the type only gates the lookup.
     */
    public ICBaseWorker getWorkerByDevice(ICDevice device, ICDeviceFlowType type) {
        ICDeviceFlowCls flowCls = getDeviceFlowCls(device, type);
        ICBaseWorker rtWorker = null;
        if (flowCls == null) {
            return null;
        }
        for (ICBaseWorker workser : _workers) {
            if (ICCommon.isEqualMac(workser.device.getMacAddr(), device.getMacAddr())) {
                rtWorker = workser;
                break;
            }
        }
        return rtWorker;
    }

    /**
     * Returns the device of the first record whose MAC matches and whose type equals the requested
     * one exactly.
     */
    public ICDevice getDeviceByMacAddr(String macAdd, ICDeviceFlowType type) {
        for (ICDeviceFlowCls deviceCls : _devices) {
            if (ICCommon.isEqualMac(macAdd, deviceCls.device.getMacAddr())) {
                if (type == deviceCls.type) {
                    return deviceCls.device;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no record of that type has this MAC.
     */
    public void setDeviceFlowClsScanModel(String macAddr, ICBleUScanDeviceModel model, ICDeviceFlowType type) {
        ICDeviceFlowCls flowcls = getDeviceFlowCICyMacAddr(macAddr, type);
        if (flowcls == null) {
            return;
        }
        flowcls.scanModel = model;
    }

    // ICDeviceFlow
    public ICDeviceFlowCls getDeviceFlowCls(ICDevice device, ICDeviceFlowType type) {
        // Matches the device with equals, unlike the MAC-based lookups that compare addresses with
        // isEqualMac.
        for (ICDeviceFlowCls flowCls : _devices) {
            if (flowCls.device.equals(device)) {
                if (type == flowCls.type) {
                    return flowCls;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getDeviceByMacAddr but returns the whole record.
     */
    public ICDeviceFlowCls getDeviceFlowCICyMacAddr(String macAddr, ICDeviceFlowType type) {
        for (ICDeviceFlowCls device : _devices) {
            if (ICCommon.isEqualMac(macAddr, device.device.getMacAddr())) {
                if (type == device.type) {
                    return device;
                }
            }
        }
        return null;
    }

    public boolean isExistDevice(ICDevice device, ICDeviceFlowType type) {
        // True only when a record with exactly this device and type exists.
        ICDeviceFlowCls flowCls = getDeviceFlowCls(device, type);
        if (flowCls == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isExistDeviceByMacAddr(String macAddr, ICDeviceFlowType type) {
        // True when a record of this type holds the MAC.
        ICDevice find = getDeviceByMacAddr(macAddr, type);
        return find == null ? false : true;
    }

    // 根据广播 identifier 获取 在管理中的 设备列表
    public List<ICDeviceFlowCls> getDeviceFlowClsListByIdentifier(String identifer) {
        // Records without a scan model or identifier are skipped; several records can share one
        // identifier, and the list is empty when none match.
        ArrayList<ICDeviceFlowCls> returnList = new ArrayList<>();
        for (ICDeviceFlowCls dls : _devices) {
            if (dls.scanModel != null && dls.scanModel.identifier != null) {
                if (dls.scanModel.identifier.equalsIgnoreCase(identifer)) {
                    returnList.add(dls);
                }
            }
        }

        return returnList;
    }

    /**
     * Appends without any duplicate check; addDevices does that check first.
     */
    public void addDevice(ICDevice device, ICDeviceFlowType type) {
        ICDeviceFlowCls flowCls = new ICDeviceFlowCls();
        flowCls.type = type;
        flowCls.device = device;
        _devices.add(flowCls);
    }

    /**
     * Removes only the first record matching device and type.
     */
    public void removeDevice(ICDevice device, ICDeviceFlowType type) {
        ICDeviceFlowCls find = getDeviceFlowCls(device, type);
        if (find != null) {
            _devices.remove(find);
        }
    }

    /**
     * Silently ignores a device that has no record of that type.
     */
    public void setIsStart(ICDevice device, ICDeviceFlowType type, boolean isStart) {
        ICDeviceFlowCls find = getDeviceFlowCls(device, type);
        if (find != null) {
            find.isStart = isStart;
        }
    }

    /**
     * handleNormalWorker runs for every record whose MAC matches, whatever its type; on a second
     * match its identifier check stops a second worker from being created once the first exists.
     */
    public void onScanDevice(String identifier, ICBleUScanDeviceModel model) {
        // 首先判断此设备是否在管理流程之内
        for (ICDeviceFlowCls flowCls : _devices) {
            if (ICCommon.isEqualMac(flowCls.device.getMacAddr(), model.macAddr)) {
                // 开始链接
                handleNormalWorker(model);
            }
        }
    }

    public void onHandleSettingPublishEvent(ICSettingPublishEvent event) {
        // Only the not-found case is answered here, with the request's eventId copied so the
        // sender can match the feedback; when a worker exists nothing is posted here.
        ICBaseWorker worker = getWorkerByDevice(event.device, ICDeviceFlowType.ICDeviceFlowTypeNormal);
        if (worker == null) {
            // 直接类型没有找到，也创建不了，返回一个没找到
            ICConstant.ICSettingCallBackCode code = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeDeviceNotFound;
            ICSettingFeedbackEvent feedbackEvent = new ICSettingFeedbackEvent();
            feedbackEvent.feedbackEventId = event.eventId;
            feedbackEvent.code = code;
            // 发送反馈事件
            ICNotificationCenter.post(feedbackEvent);
        }	// 后序交给worker
    }

    /**
     * Background flags are simple toggles; new user info is kept as a clone, and it reaches
     * workers created afterwards through initWithIdentifier.
     */
    public void onHandleGlobalPublishEvent(ICGPublishEvent event) {
        switch (event.type) {
            case ICGPublishEventTypeEnterBackground:
                _isInBackground = true;
                break;
            case ICGPublishEventTypeEnterForeground:
                _isInBackground = false;
                break;
            case ICGPublishEventTypeUpdateUserInfo: {
                ICUserInfo userInfo = (ICUserInfo) event.model;
                _userInfo = userInfo.clone();
            }
            break;
            default:
                break;
        }
    }

    public void onHandleWorkerPublishEvent(ICWPublishEvent event) {
        switch (event.type) {
            // Both cases expect the event model to be an ICWPManagerDevicesModel; adding uses its
            // add callback and deleting its remove callback.
            case ICWPublishEventTypeAddDevices:
			{
				ICWPManagerDevicesModel model = (ICWPManagerDevicesModel)event.model;
				addDevices(model.devices, model.addCallback);
			}
                break;
            case ICWPublishEventTypeDeleteDevices:
			{
				ICWPManagerDevicesModel model = (ICWPManagerDevicesModel)event.model;
				removeDevices(model.devices, model.removeCallback);
			}
                break;
            default:
                break;
        }
    }

    /**
     * Search results go to onScanDevice; state changes store the new Bluetooth state, and powered
     * on starts checkDeviceFlow.
     */
    void onHandleBLEUploadEvent(ICBleUploadEvent event) {
        switch (event.type) {
            case ICBleUploadEventTypeSearch: {
                ICBleUScanDeviceModel scanModel = (ICBleUScanDeviceModel) event.model;
                onScanDevice(event.identifier, scanModel);
            }
            break;
            case ICBleUploadEventTypeStateChanged: {
                ICBleUStateModel stateModel = (ICBleUStateModel) event.model;
                _bleState = stateModel.state;
                if (_bleState == ICConstant.ICBleState.ICBleStatePoweredOn) {
                    // 开始检查设备流程结构体数组
                    checkDeviceFlow();
                } else {
                    // 重置 ICDeviceFlowTypeNormal 的开始状态
                    ArrayList<ICDeviceFlowCls> removeAllCls = new ArrayList<>();
                    // On any state other than powered on, Normal records lose their started flag
                    // so the next power-on posts their searches again.
                    for (ICDeviceFlowCls flowCls : _devices) {
                        if (flowCls.type == ICDeviceFlowType.ICDeviceFlowTypeNormal) {
                            // 初始化状态
                            flowCls.isStart = false;
                        }
                    }

                    // 删除所有 delete
                    if (removeAllCls.size() > 0) {
                        _devices.remove(removeAllCls);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Posts the add result as a DeviceOperate upload event; this manager's own upload subscription
     * receives it too, but onHandleWorkerUploadEvent ignores that type.
     */
    public void postAddDeviceOperate(ICDevice device, ICConstant.ICAddDeviceCallBack addCallback, ICConstant.ICAddDeviceCallBackCode addCode)
    {
        ICWUDeviceOperateModel model = new ICWUDeviceOperateModel();
        model.addCallback = addCallback;
        model.device = device;
        model.addCode = addCode;

        ICNotificationCenter.post(ICWUploadEvent.create(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate, device, null, model, null));
    }

    /**
     * Removal counterpart of postAddDeviceOperate, posting the remove callback and code as the
     * same DeviceOperate event type.
     */
    public void postRemoveDeviceOperate(ICDevice device, ICConstant.ICRemoveDeviceCallBack removeCallback,  ICConstant.ICRemoveDeviceCallBackCode removeCode) {
        ICWUDeviceOperateModel model = new ICWUDeviceOperateModel();
        model.removeCallback = removeCallback;
        model.device = device;
        model.removeCode = removeCode;

        ICNotificationCenter.post(ICWUploadEvent.create(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate, device, null, model, null));
    }

    /**
     * 添加设备 (所有连接设备入口)
     *
     * @param devices      设备数组
     * @param addCallback 添加设备回调
     */
    public void addDevices(List<ICDevice> devices, ICConstant.ICAddDeviceCallBack addCallback) {
        // 首先判断状态，后分发设备
        if (devices == null) {
            // A null list returns without posting any callback and without a flow check.
            return;
        }
        ICConstant.ICAddDeviceCallBackCode addCode;

        // Example: [A, A] reports Success for the first A and FailedAndExist for the second, since
        // A's Normal record now exists; a null entry also takes the else branch and is reported as
        // FailedAndExist with a null device.
        for (ICDevice device : devices) {
            // 检查设备是否已经存在
            if (device != null && !isExistDevice(device, ICDeviceFlowType.ICDeviceFlowTypeNormal)) {
                // 加入缓存
                addDevice(device, ICDeviceFlowType.ICDeviceFlowTypeNormal);
                addCode = ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess;
                postAddDeviceOperate(device, addCallback, addCode);
            } else {
                addCode = ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndExist;
                postAddDeviceOperate(device, addCallback, addCode);
            }
        }

        // One check after all additions starts searches for every new device in a single pass.
        checkDeviceFlow();
    }

    /**
     * 删除设备
     *
     * @param devices    设备数组
     * @param delCallback 删除设备回调
     */
    public void removeDevices(List<ICDevice> devices, ICConstant.ICRemoveDeviceCallBack delCallback) {
        ICConstant.ICRemoveDeviceCallBackCode removeCode;
        // Each device has three outcomes: no Normal record reports FailedAndNotExist at once; a
        // running worker is stopped and success is reported later on worker over; otherwise the
        // record is removed, its search stopped and Success posted.
        for (ICDevice dev : devices) {
            // 判读 normal 是否有 worker
            ICBaseWorker worker = getWorkerByDevice(dev, ICDeviceFlowType.ICDeviceFlowTypeNormal);
            ICConstant.ICRemoveDeviceCallBack cb = delCallback;

            // 找到流程结构体
            ICDevice device = null;
            // 先找普通的
            ICDeviceFlowCls flowCls = getDeviceFlowCls(dev, ICDeviceFlowType.ICDeviceFlowTypeNormal);
            if (flowCls != null)
                device = flowCls.device;

            if (device == null) {
                // 设备不存在，回调失败
                removeCode = ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndNotExist;
                postRemoveDeviceOperate(dev, delCallback, removeCode);
            } else {
                // The isDelete flag keeps checkDeviceFlow from searching again while the worker
                // winds down, and the stored callback is answered from the worker-over event.
                if (worker != null) {
                    // 不在这里回调设备删除，等 worker 结束后再回调
                    flowCls.isDelete = true;
                    flowCls.removeDeviceCB = cb;
                    worker.stop();
                } else {
                    // 删除该设备
                    removeDevice(device, ICDeviceFlowType.ICDeviceFlowTypeNormal);
                    // 停止搜索该设备
                    ICBlePSearchModel model = new ICBlePSearchModel();
                    model.macAddr = dev.getMacAddr();
                    // Stop search is posted for the MAC because checkDeviceFlow may already have
                    // started a search for this record.
                    postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopSearch, null, model);
                    // 回调
                    removeCode = ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess;
                    postRemoveDeviceOperate(dev, delCallback, removeCode);
                }
            }
        }
        // 检查设备流程
        checkDeviceFlow();
    }

    public void onHandleWorkerUploadEvent(ICWUploadEvent event) {
        ICDevice device = event.device;
        Object model = event.model;
        switch (event.type) {
            // Only a model that is an ICBaseWorker counts as the Normal flow; otherwise type stays
            // Unknown and the worker removal below finds nothing.
            case ICWUploadEventTypeWorkerOver: {
                // worker 流程结束 -> 从管理中删除 worker
				ICDeviceFlowType type = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
				if (model instanceof ICBaseWorker) // 普通流程
				{
					type = ICDeviceFlowType.ICDeviceFlowTypeNormal;
					// 判读是否已经删除
					ICDeviceFlowCls flowCls = getDeviceFlowCls(device, type);
					// A pending deletion drops the record and posts the stored callback once;
					// otherwise isStart is cleared so the next check searches for the device
					// again.
					if (flowCls.isDelete) {
						// 等待删除
						removeDevice(device, type);
						if (flowCls.removeDeviceCB != null) {
							// 回调销毁成功
							postRemoveDeviceOperate(device, flowCls.removeDeviceCB, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess);
							flowCls.removeDeviceCB = null;
						}
					} else {
						setIsStart(device, type, false);
					}
				}

				// The worker goes after the record is handled, and the following check restarts
				// searches, which no longer include a deleted device.
				removeWorkerByDevice(device, type);
				// 检查流程
				checkDeviceFlow();
			}
			break;
            // Clears the start flag and drops the worker without touching isDelete, so the check
            // posts a new search and the next scan builds a fresh worker for the identifier.
            case ICWUploadEventTypeReConnect: {
                // worker 重连 - > 设备的重连的流程目前只有正常流程
				ICDeviceFlowType type = ICDeviceFlowType.ICDeviceFlowTypeUnknown;
				if (model instanceof ICBaseWorker) // 普通流程
				{
					type = ICDeviceFlowType.ICDeviceFlowTypeNormal;
				}

				setIsStart(device, type, false);
				removeWorkerByDevice(device, type);
				checkDeviceFlow();
			}
			break;
            default:
                break;
        }
    }
}
