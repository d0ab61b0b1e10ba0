/*
 * Turns scale advertisements from a BLE scan into events for the worker's listeners: weights,
 * body-composition results and left/right balance data. onScanDevice passes each advertisement's
 * manufacturer bytes to a broadcast-scale protocol handler, and handlePacketData dispatches each
 * fully decoded packet on its package_type. Unstable packets post live weights. Stable packets
 * mark the reading as stable and start a timed final post through delayCall. Impedance packets
 * post the final result at once, with body-composition values. Fields shared across packets hold
 * the record being built, the stable record that balance data reads, the balance record, the two
 * flags _bStabilized and _isCall, and the last temperature; a cycle runs from unstable to stable
 * to final, and the next unstable packet starts a new one.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType.ICBFATypeContainWater;
import static cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType.ICBFATypeNoContainWater;
import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected;
import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData;

/**
 * All packet data in this class comes in through onScanDevice. Its handling is spread over the
 * cycle flags below, so a change to one package-type branch usually has to keep the rules the
 * other branches rely on.
 */
public class ICWeightScaleBroadcastWoker extends ICBaseWorker {
    /**
     * Decoder created in initWorker for the broadcast-scale protocol version. addData takes raw
     * advertisement bytes and returns a packet with a status. decodeData turns a complete packet
     * into a list of maps keyed by field name.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * Record of the measurement in progress. The weight packets create it with the user's bfaType
     * when it is null and then update it in place. It is set to null after a final post from
     * stopDelayAndCall or an impedance packet, and the impedance branches skip their work while it
     * is null.
     */
    private ICWeightData _weightData;
    /**
     * Refers to the same object as _weightData, not a clone, once a stable packet has updated it.
     * It stays set after _weightData is nulled by a final post, so the balance code can still read
     * the stable total weight, lb value and precisions. Unstable packets clear it.
     */
    private ICWeightData _weightDataCopy;
    /**
     * Left/right balance record. A fresh one is created after each final post that sets _isCall.
     * Unstable packets and the stable balance packet 0xA4 clear it, and balance packets are
     * ignored while it is null.
     */
    private ICWeightCenterData _weightCenterData;
    /**
     * True once the current cycle's final result has been posted. It stops further delayed or
     * forced final posts, and makes the impedance packets and 0xA9 return early. It goes back to
     * false only when an unstable packet arrives (0xCE, 0xAE, or 0xAD with state 0).
     */
    private boolean _isCall;
    /**
     * True once a stable weight packet (0xAA, 0xCA, or 0xAD with a non-zero state) has been taken
     * in the current cycle, and reset by unstable packets. While it is true, further stable
     * packets only restart the final-post timer.
     */
    private boolean _bStabilized;
    /**
     * Last temperature read from a packet, starting at 0. Packets without a temperature leave it
     * unchanged, so every stabilized or final record carries the most recent value seen, even one
     * from an earlier cycle.
     */
    private double _temperature;
    /**
     * Pending final-post timer started by delayCall, or null when none is pending. It is stopped
     * and cleared by stopDelayCall, by its own callback and by dealloc.
     */
    private ICTimer _delayTimer;

    /**
     * Resets the cycle flags and temperature, creates the decoder, reports the Connected event and
     * then starts scanning. The decoder must exist before startScan, because every scan result
     * goes straight to _protocolHandler in onScanDevice.
     */
    @Override
    public void initWorker() {
        this._isCall = false;
        this._bStabilized = false;
        this._temperature = 0;
        this._protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBroadcastScale);
        // Posted with no payload as soon as the worker starts, before any packet has been seen.
        postWorkerEvent(ICWUploadEventTypeConnected, null);
        startScan();
    }

    /**
     * Stops any pending final-post timer and drops the reference before the base class cleans up.
     */
    @Override
    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Splits a pound value into whole stones and remaining pounds at 14 lb per stone. It returns
     * an Integer stone count at index 0 and a Double remainder at index 1, and UpdateCenter casts
     * to exactly those boxed types. Example: 82.7 lb gives 5 st (82.7 / 14 = 5.9, truncated) and
     * about 12.7 lb. A negative input such as -3 lb gives 0 st and -3 lb, since the int cast
     * truncates toward zero.
     */
    private List toStLb(double lbF) {
        int st = (int)(lbF / 14);
        List list = new ArrayList();
        list.add(st);
        list.add(lbF - (st * 14));
        return list;
    }

    /**
     * Schedules the final post of the current stable reading. It returns false and does nothing
     * once the final result is posted. Otherwise it cancels any pending timer and starts a new
     * one, so each stable packet that arrives while already stable pushes the final post back by a
     * full timer period. It reads _weightData without a null check; _weightData is non-null
     * whenever _isCall is false, because every path that nulls it sets _isCall first.
     */
    public boolean delayCall() {
        if (_isCall) {
            return false;
        }
        stopDelayCall();
        final ICWeightData tempData = _weightData.clone();//_weightData复制到tempData
        // Only the snapshot is marked stable and given the latest temperature; _weightData keeps
        // its own flag and temperature.
        tempData.isStabilized = true;
        tempData.temperature = _temperature;//温度

        final Integer height = userInfo.height;
        //计算BMI值
        double bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

        // BMI comes from the record's stored weight and the user's height, bfaType and peopleType
        // ordinals, not from any packet value.
        tempData.bmi = bmi;
        // Time is whole seconds since the epoch, as in every record this worker posts. It records
        // when the stable reading was taken, not when the timer fires.
        tempData.time = System.currentTimeMillis() / 1000;
        // ICTimer is given 5000 and a callback. The snapshot is fixed at this point, so later
        // in-place changes to _weightData, for example from 0xA9 packets, are not in the timed
        // post.
        _delayTimer = ICTimer.create(5000, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                // The timer is cleared first so stopDelayCall and dealloc find nothing pending.
                // Then the cycle is flagged as posted, the snapshot is posted, and a fresh balance
                // record is opened so the balance packets that follow are reported. Unlike
                // stopDelayAndCall, this keeps _weightData until the next unstable packet.
                if (_delayTimer != null) {
                    _delayTimer.stop();
                    _delayTimer = null;
                }
                _isCall = true;
                postWorkerEvent(ICWUploadEventTypeUploadData, tempData);
                _weightCenterData = new ICWeightCenterData();
            }
        });
        _delayTimer.start();
        return true;
    }

    /**
     * Does what delayCall's timer does, but immediately: it cancels the pending timer, posts the
     * same kind of snapshot, flags the cycle as posted, opens a new balance record and drops
     * _weightData. The balance packets call it so their data does not wait for the timer. Once
     * _isCall is true it returns at once.
     */
    public void stopDelayAndCall() {
        if (_isCall) {
            return;
        }
        stopDelayCall();
        ICWeightData tempData = _weightData.clone();
        tempData.isStabilized = true;
        tempData.temperature = _temperature;
        final Integer height = userInfo.height;
        double bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
        tempData.bmi = bmi;
        tempData.time = System.currentTimeMillis() / 1000;
        _isCall = true;
        postWorkerEvent(ICWUploadEventTypeUploadData, tempData);
        _weightCenterData = new ICWeightCenterData();
        // _weightDataCopy still refers to the dropped record, and UpdateCenter reads its total
        // weight. Impedance packets that need _weightData skip their work until an unstable packet
        // creates a new record.
        _weightData = null;
    }

    /**
     * Cancels the pending final post, if any, and does nothing when no timer exists. It leaves
     * _isCall unchanged, so a later delayCall or stopDelayAndCall can still post.
     */
    public void stopDelayCall() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
    }

    /**
     * Runs once per scan result with the packet the protocol handler returned. Only a packet with
     * Perfect status is decoded; Error and VerifyError are logged, and any other status is
     * ignored. Only the first decoded map is used, and its package_type selects the branch. A type
     * that no branch lists is dropped without a log entry.
     */
    private void handlePacketData(ICBleProtocolPacketData packet, String tag) {
        if (packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Decodes from offset 0 of the packet bytes. An empty result counts as a failed decode
            // and is logged as hex at the end.
            List dataList = _protocolHandler.decodeData(packet.data, 0);
            if (dataList.size() > 0) {
                Map data = (Map)dataList.get(0);
                Integer packageType = (Integer) data.get("package_type");
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(dataList));
                // 0xCE and 0xAE carry a weight that is still changing. If a stable reading was
                // taken but not yet posted, leaving the stable state posts it now as stabilized
                // instead of waiting for the timer. After that both flags reset, which starts a
                // new cycle.
                if (packageType == 0xCE || packageType == 0xAE) {
                    //不稳定
                    if (_bStabilized)
                    {
                        // The timer callback posts without checking _isCall, so cancelling here is
                        // what stops the pending snapshot from being posted as well as the flush
                        // below.
                        stopDelayCall();

                        if (_isCall == false) {
                            // _weightData is non-null here, because the paths that null it set
                            // _isCall to true first.
                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;
                            _weightData.time = System.currentTimeMillis() / 1000;

                            postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                        }
                    }

                    // The reset comes before the null check, so a record that was not nulled
                    // carries over. The weight comparison below is then made against the last
                    // value seen.
                    _isCall = false;
                    _bStabilized = false;

                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }
                    // Clearing both balance references makes 0xA0 and 0xA4 packets return early
                    // until the next stable reading and final post.
                    _weightCenterData = null;
                    _weightDataCopy = null;

                    // The decoder supplies the weight in kg, lb, st plus lb and grams, and the
                    // worker copies these as given instead of converting them.
                    double weight_kg = (Double)data.get("weight_kg");
                    double weight_lb = (Double)data.get("weight_lb");
                    Integer weight_st = (Integer)data.get("weight_st");
                    double weight_st_lb = (Double)data.get("weight_st_lb");
                    Integer weight_g = (Integer)data.get("weight_g");
                    Integer kg_scale_division = (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division = (Integer)data.get("lb_scale_division");
                    Integer precision = (Integer)data.get("precision");
                    Integer has_temperature = (Integer)data.get("has_temperature");
                    Integer unit = (Integer)data.get("unit");

                    // The unit shown on the scale. Any change is stored in
                    // self.userInfo.weightUnit and posted as a small map holding the raw unit
                    // value and type 1, on the same UploadData event used for weight records.
                    // Every branch repeats this check.
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);
                    if (w_unit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }

                    // A live record is posted only when something changed: the weight by more than
                    // 0.0001 kg or, for 0xCE with the temperature flag at 1, the temperature by
                    // more than 0.001. Example: 70.00 followed by 70.00 posts nothing, while 70.00
                    // followed by 70.05 posts. 0xAE is compared on weight alone.
                    boolean update = false;
                    if (packageType == 0xCE) {
                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            update = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (Double)data.get("temperature");
                            if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                                // The temperature is kept both in _temperature and on the record,
                                // so later stabilized snapshots carry it too.
                                _temperature = temperature;
                                _weightData.temperature = _temperature;
                                update = true;
                            }
                        }
                    }
                    else if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        update = true;
                    }

                    if (update) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;
                        // A single precision field from the packet is applied to the kg, st-lb and
                        // lb precisions alike.
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        _weightData.time = System.currentTimeMillis() / 1000;
                        // Posted as unstable; listeners receive the clone while _weightData goes
                        // on being updated in place by later packets.
                        _weightData.isStabilized = false;

                        postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                }
                else if (packageType == 0xA9) {
                    Integer unit = (Integer) data.get("unit");
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);
                    if (w_unit != self.userInfo.weightUnit)
                    {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }

                    if (_isCall) {
                        return;
                    }

                    // This type has no temperature flag, so its temperature is read and stored
                    // from every packet that gets this far, even when the weight below has not
                    // changed enough to post.
                    double temperature = (Double)data.get("temperature");
                    double weight_kg = (Double)data.get("weight_kg");
                    double weight_lb = (Double)data.get("weight_lb");
                    Integer weight_st = (Integer)data.get("weight_st");
                    double weight_st_lb = (Double)data.get("weight_st_lb");
                    Integer weight_g = (Integer)data.get("weight_g");
                    Integer kg_scale_division = (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division = (Integer)data.get("lb_scale_division");
                    Integer precision = (Integer)data.get("precision");

                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }
                    _temperature = temperature;

                    _weightData.temperature = _temperature;

                    //重量变化超过0.0001才更新
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        _weightData.isStabilized = false;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                }
                else if (packageType == 0xAF) {
                    Integer unit = (Integer)data.get("unit");
                    Integer adc = (Integer)data.get("adc");
                    Integer hr = (Integer)data.get("hr");
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);

                    //设置Unit
                    if (w_unit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }


                    // With no record yet (nothing weighed since the last final post), or once the
                    // final result is posted, the packet only updates the unit.
                    if (_weightData != null && !_isCall) {
                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        double weightKg = _weightData.weight_kg;
                        _weightData.hr = hr;
                        // BMI is computed from the stored weight of the record, since this packet
                        // carries no weight.
                        _weightData.bmi = ICAlgorithmManager.getBMI(weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        // _isCall is set before posting, so a second 0xAF and the delayed and
                        // forced final posts all stop until an unstable packet.
                        _isCall = true;
                        _weightData.imp = adc;
                        if (adc > 0)
                        {
                            // Cancelled before posting, because the timer callback would otherwise
                            // post its older snapshot as a second final result.
                            stopDelayCall();

                            // Each body-composition call takes the same arguments: impedance, a
                            // fixed 0, the sex ordinal, age, stored weight, height, and the
                            // bfaType and peopleType ordinals. Because enum ordinals are passed,
                            // reordering those enums changes what the algorithms receive.
                            _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.subcutaneousFatPercent= ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal()).intValue();
                            _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                            _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                            postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                            // The record is dropped after the final post, and a new balance record
                            // lets balance packets that follow be reported against
                            // _weightDataCopy.
                            _weightData = null;
                            _weightCenterData = new ICWeightCenterData();
                        }
                        else
                        {
                            stopDelayCall();
                            postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                            _weightData = null;
                            _weightCenterData = new ICWeightCenterData();
                        }
                    }
                }
                else if (packageType == 0xAA || packageType == 0xCA) {
                    Integer unit = (Integer)data.get("unit");
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);
                    if (w_unit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }

                    if (_bStabilized)
                    {
                        // Later stable packets in the same cycle are not read for weight;
                        // delayCall re-snapshots whatever _weightData holds at that moment.
                        delayCall();
                        return;
                    }

                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }

                    boolean update=false;
                    // _bStabilized is false here, so update starts as true and the first stable
                    // packet always posts, even when its weight equals the last live value.
                    if (!_bStabilized) {
                        update = true;
                    }
                    _bStabilized = true;

                    double weight_kg = (Double)data.get("weight_kg");
                    double weight_lb = (Double)data.get("weight_lb");
                    Integer weight_st = (Integer)data.get("weight_st");
                    double weight_st_lb = (Double)data.get("weight_st_lb");
                    Integer weight_g = (Integer)data.get("weight_g");
                    Integer kg_scale_division = (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division = (Integer)data.get("lb_scale_division");
                    Integer precision = (Integer)data.get("precision");
                    Integer has_temperature = (Integer)data.get("has_temperature");

                    // 0xCA follows the same temperature rule as 0xCE; 0xAA is compared on weight
                    // alone.
                    if (packageType == 0xCA) {

                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f)
                        {
                            update = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (Double)data.get("temperature");
                            if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                                _temperature = temperature;
                                _weightData.temperature = _temperature;
                                update = true;
                            }
                        }
                    }
                    else {
                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f)
                        {
                            update = true;
                        }
                    }

                    // The record posted here keeps isStabilized and time as earlier packets left
                    // them. The stabilized flag and time are set on the snapshot taken by
                    // delayCall.
                    if (update) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;

                        // This is the same object, not a copy, and it stays the balance code's
                        // source of totals until an unstable packet clears it.
                        _weightDataCopy = _weightData;

                        postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());

                        // Snapshots the record and starts the final-post timer.
                        delayCall();
                    }
                }
                else if (packageType == 0xAD) {
                    Integer state = (Integer)data.get("state");


                    Integer unit =(Integer)data.get("unit");
                    double weight_kg = (Double)data.get("weight_kg");
                    double weight_lb = (Double)data.get("weight_lb");
                    Integer weight_st = (Integer)data.get("weight_st");
                    double weight_st_lb = (Double)data.get("weight_st_lb");
                    Integer weight_g = (Integer)data.get("weight_g");
                    Integer kg_scale_division = (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division = (Integer)data.get("lb_scale_division");
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);
                    Integer precision_kg = (Integer)data.get("precision_kg");
                    Integer precision_lb = (Integer)data.get("precision_lb");
                    Integer electrode = (Integer)data.get("dianji");
                    int supportZx = (Integer)data.get("supportZx");
                    int supportPh = (Integer)data.get("supportPh");
                    Integer supportHr = (Integer)data.get("supportHr");

                    if (state == 0) {
                        //不稳定
                        if (_bStabilized)
                        {
                            stopDelayCall();

                            if (_isCall == false) {
                                // On this flush the record also gets heart-rate support and the
                                // electrode count, since the stable branch does not set heart-rate
                                // support.
                                _weightData.isSupportHR = supportHr == 1;
                                // 1: 8电极, 否则4电极
                                _weightData.electrode = electrode == 1 ? 8 : 4;
                                _weightData.isStabilized = true;
                                _weightData.temperature = _temperature;

                                _weightData.time = System.currentTimeMillis() / 1000;

                                postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                            }
                        }

                        // Unlike 0xCE/0xAE, the unit check here comes after the reset; the unit
                        // event posted is the same either way.
                        _isCall = false;
                        _bStabilized = false;

                        _weightCenterData = null;
                        _weightDataCopy = null;
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = userInfo.bfaType;
                        }

                        if (w_unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = w_unit;
                            Map event_data_unit = new HashMap();
                            event_data_unit.put("unit", unit);
                            event_data_unit.put("type", 1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                        }

                        boolean update = false;

                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            update = true;
                        }

                        // Heart-rate support is refreshed on every unstable 0xAD packet, even when
                        // no record is posted.
                        _weightData.isSupportHR = supportHr == 1;

                        if (update) {

                            _weightData.lb_scale_division = lb_scale_division;
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.electrode = electrode == 1 ? 8 : 4;
                            _weightData.precision_kg = precision_kg;
                            // The st-lb precision takes the packet's lb precision.
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;

                            _weightData.time = System.currentTimeMillis() / 1000;
                            _weightData.isStabilized = false;

                            postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                        }
                    }
                    else {
                        if (w_unit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = w_unit;
                            Map event_data_unit = new HashMap();
                            event_data_unit.put("unit", unit);
                            event_data_unit.put("type", 1);
                            postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                        }

                        if (_bStabilized) {
                            // As with 0xAA/0xCA, an already stable cycle only restarts the
                            // final-post timer.
                            delayCall();
                            return;
                        } else {

                            if (_weightData == null) {
                                _weightData = new ICWeightData();
                                _weightData.bfa_type = userInfo.bfaType;
                            }

                            boolean update = false;
                            if (!_bStabilized) {
                                update = true;//多一个callback
                            }
                            _bStabilized = true;

                            if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                                update = true;
                            }

                            if (update) {
                                _weightData.kg_scale_division = kg_scale_division;
                                _weightData.lb_scale_division = lb_scale_division;
                                _weightData.electrode = electrode == 1 ? 8 : 4;
                                _weightData.precision_kg = precision_kg;
                                _weightData.precision_st_lb = precision_lb;
                                _weightData.precision_lb = precision_lb;

                                _weightData.weight_kg = weight_kg;
                                _weightData.weight_g = weight_g;
                                _weightData.weight_lb = weight_lb;
                                _weightData.weight_st = weight_st;
                                _weightData.weight_st_lb = weight_st_lb;
                                // The stable object is shared with the balance code, as for
                                // 0xAA/0xCA.
                                _weightDataCopy = _weightData;
                                postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                                delayCall();
                            }
                        }
                    }
                }
                else if (packageType == 0xA0) {
                    if (_weightDataCopy != null && _isCall == false && _bStabilized) {
                        stopDelayAndCall();
                    }

                    if (_weightCenterData == null || _weightDataCopy == null) {
                        return;
                    }

                    double weight_kg_l = (Double)data.get("weight_kg_l");
                    double weight_lb_l = (Double)data.get("weight_lb_l");
                    Integer weight_st_l = (Integer)data.get("weight_st_l");
                    double weight_st_lb_l = (Double)data.get("weight_st_lb_l");
                    double weight_kg_r = (Double)data.get("weight_kg_r");
                    double weight_lb_r = (Double)data.get("weight_lb_r");
                    Integer weight_st_r = (Integer)data.get("weight_st_r");
                    double weight_st_lb_r = (Double)data.get("weight_st_lb_r");

                    Integer precision= (Integer)data.get("precision");
                    Integer weight_percent_l= (Integer)data.get("weight_percent_l");
                    Integer weight_percent_r= (Integer)data.get("weight_percent_r");
                    Integer weight_g_l= (Integer)data.get("weight_g_l");
                    Integer weight_g_r= (Integer)data.get("weight_g_r");
                    Integer kg_scale_division= (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division= (Integer)data.get("lb_scale_division");

                    // A left weight within 0.001 kg of the last reported left weight is skipped.
                    // Example: a last value of 32.500 followed by 32.5004 posts nothing, while
                    // 32.6 posts.
                    if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                        return;
                    }

                    // Of the packet's values, UpdateCenter uses the left kg, percentages, gram
                    // values, lb division and precision. It recomputes the right kg and all lb/st
                    // values from the stable totals.
                    UpdateCenter(weight_kg_l, weight_kg_r, weight_percent_l, weight_percent_r, weight_g_l, weight_g_r, lb_scale_division, precision, false);
                }
                else if (packageType == 0xA4) {
                    if (_weightDataCopy != null && _isCall == false && _bStabilized) {
                        stopDelayAndCall();
                    }

                    if (_weightCenterData == null || _weightDataCopy == null) {
                        return;
                    }

                    double weight_kg_l = (Double)data.get("weight_kg_l");
                    double weight_lb_l = (Double)data.get("weight_lb_l");
                    Integer weight_st_l = (Integer)data.get("weight_st_l");
                    double weight_st_lb_l = (Double)data.get("weight_st_lb_l");
                    double weight_kg_r = (Double)data.get("weight_kg_r");
                    double weight_lb_r = (Double)data.get("weight_lb_r");
                    Integer weight_st_r = (Integer)data.get("weight_st_r");
                    double weight_st_lb_r = (Double)data.get("weight_st_lb_r");

                    Integer precision= (Integer)data.get("precision");
                    Integer weight_percent_l= (Integer)data.get("weight_percent_l");
                    Integer weight_percent_r= (Integer)data.get("weight_percent_r");
                    Integer weight_g_l= (Integer)data.get("weight_g_l");
                    Integer weight_g_r= (Integer)data.get("weight_g_r");
                    Integer kg_scale_division= (Integer)data.get("kg_scale_division");
                    Integer lb_scale_division= (Integer)data.get("lb_scale_division");

                    UpdateCenter(weight_kg_l, weight_kg_r, weight_percent_l, weight_percent_r, weight_g_l, weight_g_r, lb_scale_division, precision, true);

                    // Clearing the balance record makes later 0xA0/0xA4 packets return early until
                    // the next final post creates one.
                    _weightCenterData = null;
                }
                else if (packageType == 0xCB || packageType == 0xAB) {

                    if (_isCall) {
                        return;
                    }

                    Map content_data = (Map)data.get("data");
                    Integer unit = (Integer)content_data.get("unit");
                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);

                    //在ICUserInfo设置单位
                    if (w_unit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }

                    Integer adc = (Integer)content_data.get("adc");

                    if (adc > 0) {

                        if (_weightData == null) {
                            return;
                        }

                        // The timer callback posts without checking _isCall, so the pending
                        // snapshot is cancelled before the final post.
                        stopDelayCall();

                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        double weightKg = _weightData.weight_kg;
                        _weightData.bmi = ICAlgorithmManager.getBMI(weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _isCall = true;
                        _weightData.imp = adc;
                        // BMI is assigned twice from the same inputs, so both assignments give the
                        // same value.
                        _weightData.bmi = ICAlgorithmManager.getBMI(weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                        _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.subcutaneousFatPercent= ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal()).intValue();
                        _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weightKg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                        postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                        // As with 0xAF, the record is dropped and a new balance record opened
                        // after the final post.
                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }
                }
                else if (packageType == 0xA6) {

                    if (_isCall) {
                        return;
                    }

                    Integer unit = (Integer)data.get("unit");

                    ICWeightUnit w_unit = ICWeightUnit.valueOf(unit);

                    if (w_unit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = w_unit;
                        Map event_data_unit = new HashMap();
                        event_data_unit.put("unit", unit);
                        event_data_unit.put("type", 1);
                        postWorkerEvent(ICWUploadEventTypeUploadData, event_data_unit);
                    }


                    Integer adc = (Integer) data.get("adc");
                    Integer bfa_type_cmd = (Integer)data.get("bfaType");
                    if (adc > 0) {

                        if (_weightData == null) {
                            return;
                        }

                        stopDelayCall();

                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        double weightKg = _weightData.weight_kg;
                        ICBFAType bfaType = self.userInfo.bfaType;
                        if (bfa_type_cmd == 0x01) {
                            bfaType = ICBFATypeContainWater;
                        }
                        else if (bfa_type_cmd == 0x02) {
                            bfaType = ICBFATypeNoContainWater;
                        }

                        // The chosen type drives BMI and every body-composition value, and it is
                        // stored on the record; self.userInfo.bfaType itself is left unchanged.
                        double bmi = ICAlgorithmManager.getBMI(weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());

                        _weightData.bmi = bmi;
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _isCall = true;
                        _weightData.imp = adc;
                        _weightData.bfa_type = bfaType;
                        _weightData.bmi = ICAlgorithmManager.getBMI(weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());

                        _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.subcutaneousFatPercent= ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal()).intValue();
                        _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weightKg, height, bfaType.ordinal(), userInfo.peopleType.ordinal());

                        postWorkerEvent(ICWUploadEventTypeUploadData, _weightData.clone());
                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }
                }
            }
            else {
                // Reached when decodeData returned an empty list for a complete packet.
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packet.data));
            }
        }
        else if (packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    // 根据左侧重量和总重量计算左右重心数据并上报
    private void UpdateCenter(double weight_kg_l,
                              double weight_kg_r,
                              Integer weight_percent_l,
                              Integer weight_percent_r,
                              Integer weight_g_l,
                              Integer weight_g_r,
                              Integer lb_scale_division,
                              Integer precision,
                              boolean isStabilized) {

        // Requires both _weightCenterData and _weightDataCopy to be non-null, which the 0xA0/0xA4
        // branches check first. The weight_kg_r argument is replaced by the stable total minus the
        // left weight, so the two sides always add up to the total. Example: a total of 70.0 kg
        // with 32.5 kg on the left gives 37.5 kg on the right.
        double weight_kg_real = weight_kg_l;
        double weight_kg_all = _weightDataCopy.weight_kg;
        weight_kg_r = weight_kg_all - weight_kg_real;

        _weightCenterData.isStabilized = isStabilized;
        _weightCenterData.left_weight_g = weight_g_l;
        _weightCenterData.right_weight_g = weight_g_r;
        // The kg scale division is set to 0, while the lb division is taken from the stable
        // record.
        _weightCenterData.kg_scale_division = 0;

        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;

        _weightCenterData.time = System.currentTimeMillis() / 1000;

        // The percentages are passed on as the scale sent them, not recomputed from the kg values.
        _weightCenterData.leftPercent = weight_percent_l;
        _weightCenterData.rightPercent = weight_percent_r;

        _weightCenterData.left_weight_kg = weight_kg_real;
        _weightCenterData.right_weight_kg = weight_kg_r;

        // The left kg is converted to lb with the stable record's lb precision, and the right lb
        // is the stable lb total minus that, so the lb sides add up to the scale's own total.
        // Example: a total of 154.3 lb with 71.6 lb on the left gives 82.7 lb on the right, which
        // toStLb splits into 5 st and about 12.7 lb.
        weight_kg_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
        double lb_f_all = _weightDataCopy.weight_lb;
        double lb_f_l = weight_kg_l;
        double lb_f_r = lb_f_all - lb_f_l;

        List stlb_r = toStLb(lb_f_r);
        double st_lbf_r = (Double) stlb_r.get(1);
        int st_r = (Integer) stlb_r.get(0);

        List stlb_l = toStLb(lb_f_l);
        double st_lbf_l = (Double) stlb_l.get(1);
        int st_l = (Integer) stlb_l.get(0);

        _weightCenterData.left_weight_lb = lb_f_l;
        _weightCenterData.right_weight_lb = lb_f_r;

        _weightCenterData.left_weight_st = st_l;
        _weightCenterData.right_weight_st = st_r;

        _weightCenterData.left_weight_st_lb = st_lbf_l;
        _weightCenterData.right_weight_st_lb = st_lbf_r;

        // The kg precision comes from the packet; the lb and st-lb precisions come from the stable
        // record.
        _weightCenterData.precision_kg = precision;
        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
        // A clone is posted while the same record is kept, so 0xA0's duplicate check compares new
        // packets with this left weight.
        postWorkerEvent(ICWUploadEventTypeUploadData, _weightCenterData.clone());
    }

    @Override
    public void stop() {
        // Sets bStop before stopping the scan and posting the worker-over signal.
        bStop = true;
        stopScan();
        postWorkerOver();
    }

    @Override
    public void onBleStateChange(ICBleState state) {
        // Any Bluetooth state change ends the worker, whatever the new state. Unlike stop, this
        // does not set bStop or stop the scan here.
        postWorkerOver();
    }

    @Override
    public void onScanDevice(ICBleUScanDeviceModel device) {
        // Scan results without manufacturer data are skipped. Each of the rest goes through
        // addData and then straight to handlePacketData, so packets are handled in the order the
        // scan results arrive.
        if (device.manfactureData != null) {
            handlePacketData(_protocolHandler.addData(device.manfactureData), "A");
        }
    }
}
