/*
 * Turns BM15 broadcast scale advertisements into weight reports without ever connecting:
 * initWorker creates the protocol decoder, posts a connected event and starts scanning, and each
 * scan result carrying manufacturer data goes through the decoder into handlePacketData. The
 * decoded packet's state drives a small state machine over shared fields: _weightData holds the
 * weighing in progress, _bStabilized records that a stable packet was seen, and _isCall records
 * that the final stabilized result was posted. Changing weights are posted as they arrive. A
 * stable reading arms a five-second timer that posts a stabilized snapshot. An impedance reading
 * posts a full body-composition result at once and ends the weighing.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.List;
import java.util.Map;

public class ICWeightScaleBroadcastBM15Woker extends ICBaseWorker {
    /**
     * Decoder for the BM15 broadcast format: addData assembles scan payloads into packets, and
     * decodeData turns a complete packet into field maps.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * Weighing in progress; created on the first reading that needs it and set to null after an
     * impedance result or stopDelayAndCall, so the next reading starts a new record.
     */
    private ICWeightData _weightData;
    /**
     * Last decoded temperature; it is stored from an int, so it always holds a whole number.
     */
    private double _temperature;
    /**
     * True once the stabilized result for the current weighing has been posted; it blocks further
     * reports until an unstable packet resets it.
     */
    private boolean _isCall = false;
    /**
     * True after the first stable packet since the last unstable one, so repeated stable
     * broadcasts restart the timer instead of posting again.
     */
    private boolean _bStabilized = false;
    /**
     * Pending five-second report timer, or null when none is armed.
     */
    private ICTimer _delayTimer;
    @Override
    public void initWorker() {
        _isCall = false;
        _bStabilized = false;
        _temperature = 0.0;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15);
        // Connected is posted straight away because no connection is made here; readings arrive
        // only through onScanDevice.
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        startScan();
    }

    @Override
    public void dealloc() {
        // The timer is stopped before base teardown so a pending callback cannot post a report
        // from a deallocated worker.
        if(_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Schedules the stabilized report instead of posting it. Returns false once the result is
     * posted; otherwise it replaces any pending timer. Each repeated stable packet calls this
     * again and restarts the timer, so with stable broadcasts every second the report fires five
     * seconds after the last one, unless an unstable or impedance packet comes first.
     */
    public boolean delayCall() {
        if(_isCall) return false;
        stopDelayCall();
        // The snapshot is taken now, so later changes to _weightData do not reach this report; the
        // callers reach this line only after creating the record or after _isCall was set, which
        // returns above.
        final ICWeightData imp = _weightData.clone();
        imp.isStabilized = true;
        imp.temperature = _temperature;
        Integer height = super.userInfo.height;
        Integer BFAType = super.userInfo.bfaType.ordinal();
        Integer peopleType = super.userInfo.peopleType.ordinal();
        imp.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, BFAType, peopleType);

        // Time is in whole seconds since the epoch.
        imp.time = System.currentTimeMillis() / 1000;

        _delayTimer = ICTimer.create(5 * 1000, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                // The callback stops and clears its own timer before posting, so a later
                // stopDelayCall finds nothing to cancel.
                if(_delayTimer != null) {
                    _delayTimer.stop();
                    _delayTimer = null;
                }
                // Set before posting so neither delayCall nor a later unstable packet can repeat
                // this weighing's report.
                _isCall = true;
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, imp);
            }
        });
        _delayTimer.start();
        return true;
    }

    /**
     * Immediate counterpart of delayCall: it cancels any pending timer, posts the same stabilized
     * snapshot now and drops the record. It does nothing once the result has been posted.
     */
    public void stopDelayAndCall() {
        if(_isCall) return;
        stopDelayCall();

        ICWeightData imp = _weightData.clone();

        imp.isStabilized = true;
        imp.temperature = _temperature;
        Integer height = super.userInfo.height;
        Integer BFAType = super.userInfo.bfaType.ordinal();
        Integer peopleType = super.userInfo.peopleType.ordinal();
        imp.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, BFAType, peopleType);

        imp.time = System.currentTimeMillis() / 1000;

        _isCall = true;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, imp);
        _weightData = null;
    }

    /**
     * Cancels a pending report without posting; it does nothing when no timer is armed.
     */
    public void stopDelayCall() {
        if(_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
    }

    /**
     * Error and verify-error packets are only logged; any status other than these and perfect is
     * ignored.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String mac) {
        if(packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(),"packet data error");
        }
        else if(packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Only the first decoded map is used; an empty list is logged as a decode failure with
            // the raw bytes in hex.
            List<Map<String, Object>> mapList = _protocolHandler.decodeData(packetData.data, 0);
            if(mapList.size() > 0) {
                Map<String, Object> objectMap = mapList.get(0);
                // Every key read below must be present with the boxed type it is cast to, for
                // example a Double for weight_kg; a missing key or another number type throws on
                // unboxing or casting.
                Integer packageType = (Integer) objectMap.get("package_type");
                ICLoggerHandler.logInfo(device.getMacAddr(),"decode data:%s", ICCommon.convertArrayToString(mapList));
                Integer state = (Integer) objectMap.get("state");
                double weight_kg = (double) objectMap.get("weight_kg");
                double weight_lb = (double) objectMap.get("weight_lb");
                Integer weight_st = (Integer) objectMap.get("weight_st");
                double weight_st_lb = (double) objectMap.get("weight_st_lb");
                // The value is unboxed as an Integer, so a temperature of 23 is stored as 23.0.
                _temperature = (int) objectMap.get("temp");
                Integer adc = (Integer) objectMap.get("adc");
                Integer precision = (Integer) objectMap.get("precision");
                Integer weight_g = (Integer) objectMap.get("weight_g");
                Integer precision_weight_kg = (Integer) objectMap.get("kg_scale_division");
                Integer precision_weight_lb = (Integer) objectMap.get("lb_scale_division");

                // State 0 readings are posted as not stabilized. Package types other than 1, or
                // states outside 0 to 2, are decoded and logged but otherwise ignored.
                if(packageType == 1 && state == 0) {

                    // Leaving a stable phase before the timer fired cancels the snapshot and posts
                    // the current record as stabilized at once, unless it was already reported;
                    // for example, a stable 60.0 kg followed two seconds later by an unstable
                    // packet posts 60.0 kg stabilized immediately.
                    if(_bStabilized) {
                        stopDelayCall();
                        if(!_isCall) {
                            // This changes _weightData itself, and the update below applies on top
                            // of it, so isStabilized goes back to false only if the weight
                            // changed.
                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;
                            _weightData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, super.userInfo.height, super.userInfo.bfaType.ordinal(), super.userInfo.peopleType.ordinal());
                            _weightData.time = System.currentTimeMillis() / 1000;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                        }

                    }
                    // Any unstable packet starts a new phase and allows reporting again.
                    _isCall = false;
                    _bStabilized = false;
                    if(_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = super.userInfo.bfaType;
                    }

                    // Unstable readings are posted only on change: 60.00 then 60.05 kg differs by
                    // 0.05, above 0.0001, so it posts; a repeated 60.05 does not.
                    if(Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        _weightData.lb_scale_division = precision_weight_lb;
                        _weightData.kg_scale_division = precision_weight_kg;
                        _weightData.weight_g = weight_g;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.precision_kg = precision;
                        // The single decoded precision is applied to all three units.
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        _weightData.temperature = _temperature;
                        _weightData.time = System.currentTimeMillis() / 1000;
                        _weightData.isStabilized = false;
                        // A clone is posted so the listener's copy is not changed by later
                        // packets.
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                }
                else if(packageType == 1 && state == 1) {
                    // Repeated stable packets only restart the timer and change nothing else.
                    if(_bStabilized) {
                        delayCall();
                        return;
                    }
                    if(_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = super.userInfo.bfaType;
                    }
                    // Because the stabilized case returned above, bW is always true here, so the
                    // first stable packet updates and posts whether or not the weight changed.
                    boolean bW = !_bStabilized;
                    _bStabilized = true;
                    if(Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f || bW) {
                        _weightData.kg_scale_division = precision_weight_kg;
                        _weightData.lb_scale_division = precision_weight_lb;
                        _weightData.weight_g = weight_g;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        // This interim post carries whatever isStabilized the record already
                        // holds; true is set only in the delayed snapshot.
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                        delayCall();
                    }
                }
                else if(packageType == 1 && state == 2) {
                    // A positive adc in state 2 carries impedance; without a record, meaning no
                    // weight was seen since the last result, it is only logged.
                    if(adc > 0) {
                        if(_weightData != null) {
                            // The impedance result replaces the pending weight-only report.
                            stopDelayCall();
                            Integer sex = super.userInfo.sex.ordinal();
                            Integer height = super.userInfo.height;
                            Integer BFAType = super.userInfo.bfaType.ordinal();
                            Integer peopleType = super.userInfo.peopleType.ordinal();
                            Integer age = super.userInfo.age;
                            double weight = _weightData.weight_kg;
                            _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, BFAType, peopleType);
                            // 中止定时回调并回调回去
                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;
                            _weightData.time = System.currentTimeMillis() / 1000;
                            // Marking the weighing as reported makes any later delayCall return
                            // early until an unstable packet resets the flag.
                            _isCall = true;
                            _weightData.imp = adc;
                            _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, BFAType, peopleType);
                            // Each metric uses the same user profile, the recorded weight and adc
                            // as impedance, with 0 as the second argument in every call.
                            _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weight, height, BFAType, peopleType);
                            _weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            // Physical age is truncated to an int.
                            _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weight, height,BFAType, peopleType).intValue();
                            _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weight, height,BFAType, peopleType);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                            // The record is dropped but _bStabilized stays set, so further stable
                            // packets reach only delayCall, which returns early.
                            _weightData = null;
                        }
                        else {
                            ICLoggerHandler.logInfo(device.getMacAddr(), "imp...");
                        }
                    }
                    else {
                        // With no impedance, state 2 acts like the first stable packet: it records
                        // and posts the weight once and arms the timer. Later such packets are
                        // ignored and, unlike state 1, do not restart the timer.
                        if(_bStabilized) {
                            // 已经处理过稳定了
                        }
                        else {
                            if(_weightData == null) {
                                _weightData = new ICWeightData();
                                _weightData.bfa_type = super.userInfo.bfaType;
                            }
                            _bStabilized = true;
                            _weightData.kg_scale_division = precision_weight_kg;
                            _weightData.lb_scale_division = precision_weight_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.precision_kg = precision;
                            _weightData.precision_st_lb = precision;
                            _weightData.precision_lb = precision;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                            // 回调
                            delayCall();
                        }
                    }
                }
            } else {
                ICLoggerHandler.logWarn(device.getMacAddr(),"decode failed:%s", ICCommon.byte2hex(packetData.data));
            }
        }
        else if(packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(),"verify data error");
        }
    }

    @Override
    public void stop() {
        // Scanning ends and the worker reports itself finished; a pending report timer is left for
        // dealloc to cancel.
        bStop = true;
        stopScan();
        postWorkerOver();
    }
    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any Bluetooth state change, whatever its value, ends the worker.
        postWorkerOver();
    }


    @Override
    public void onScanDevice(ICBleUScanDeviceModel scanDeviceModel) {
        // Scan results without manufacturer data carry no reading and are skipped; each payload
        // goes through addData, and handlePacketData checks the status of the packet it returns.
        if(scanDeviceModel.manfactureData != null) {
            ICBleProtocolPacketData packetData = _protocolHandler.addData(scanDeviceModel.manfactureData);
            handlePacketData(packetData, "A");
        }
    }
}
