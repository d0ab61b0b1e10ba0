/*
 * Runs one body scale over BLE, either by connecting and subscribing to a notify characteristic
 * or, in broadcast mode, by scanning advertisements and reading their manufacturer data. Both
 * paths push bytes through one protocol handler and then into handlePacketData, which dispatches
 * each decoded map by its package_type. Weight frames keep a shared ICWeightData up to date.
 * Left/right balance frames fill an ICWeightCenterData measured against the stable weight, an
 * impedance frame adds body composition, and a heart-rate frame closes the weigh-in. Each result
 * leaves as an UploadDataEx event tagged with a measure step. The flags _bStabilized and _isCall
 * stop duplicate uploads, and a zero-state weight frame resets them.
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
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import com.holtek.libHTBodyfat.HTBodyBasicInfo;
import com.holtek.libHTBodyfat.HTBodyResultAllBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the fields self, userInfo, scanInfo, device and bStop, none of which are declared in this
 * class, together with the base transport calls connect, startScan, writeData and postWorkerEvent.
 */
public class ICWeightScaleA4Worker extends ICBaseWorker {
    /**
     * onDiscoverCharacteristics and onUploadData compare against this value with equalsIgnoreCase,
     * so the BLE stack may report it in either letter case.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    /**
     * Only updateUnit and updateMode write to this characteristic, both with a
     * write-with-response.
     */
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    /**
     * Notifications are switched on for this characteristic after discovery, but onUploadData
     * filters incoming data by service only, not by characteristic.
     */
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";

    /**
     * Created in initWorker before any I/O starts. Both onUploadData and onScanDevice feed it
     * through addData, and updateUnit and updateMode encode their commands with it.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * Every place that touches this timer stops it under a null check and then sets it to null, so
     * running those paths twice does no harm.
     */
    private ICTimer _delayTimer; //心率定时器

    /**
     * Becomes true on the first nonzero-state weight frame and stays true until a zero-state frame
     * or a disconnect. While it is true, later nonzero frames return early, so only the first
     * stable reading of each weigh-in is uploaded.
     */
    boolean _bStabilized; //是否已经稳定
    /**
     * Set by the first heart-rate frame that has a weight record and cleared by a zero-state
     * weight frame, so one weigh-in posts at most one heart-rate result and MeasureOver pair.
     */
    boolean _isCall;      //心率结果是否已上传
    boolean _bWriteUser;

    /**
     * Copied into _weightData.temperature by the stable weight branch and by the impedance branch.
     */
    double _temperature;  //体温

    /**
     * The working record for the current weigh-in. The first weight frame creates it, taking
     * bfa_type from userInfo, and later frames update it in place. A zero frame does not clear it,
     * so the last weight stays in it, and uploads pass clone() rather than the field itself.
     */
    ICWeightData _weightData;
    /**
     * Points at the same object as _weightData, not a copy, once a stable weight is posted. The
     * balance branches use it as the total from which the left side is subtracted, and a zero
     * frame clears it.
     */
    ICWeightData _weightDataCopy;
    /**
     * Non-null only from a stable weight frame on a scale that reports supportPh until a stable
     * balance frame (0xA4 or 0xC4) or a zero frame. While it is null, every balance frame is
     * ignored.
     */
    ICWeightCenterData _weightCenterData;

    /**
     * Refreshed from supportPh on each accepted stable weight frame; it decides whether a new
     * balance record is opened.
     */
    boolean _isSupportPH; //是否支持重心数据

    int _point_src;
    int _point_st;
    int _point_kg;
    int _point_lb;

    /**
     * Resets the per-session flags and creates the protocol handler before any I/O starts, because
     * the first scan or connect callback goes straight into handlePacketData.
     */
    @Override
    public void initWorker() {
        _bWriteUser = false;
        _bStabilized = false;
        _isCall = false;
        _temperature = 0;
        _isSupportPH = false;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleA4);
        // A broadcast scale has no GATT link, so Connected is posted at once and scanning starts.
        // Otherwise connect() starts the chain onConnectState, onDiscoverServices,
        // onDiscoverCharacteristics.
        if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScan();
        } else {
            connect();
        }
    }

    /**
     * Stops and drops the timer before handing over to the base class teardown.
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
     * Splits a pound value into whole stones of 14 lb and the remaining pounds, returned as a raw
     * list [Integer stones, Double pounds] that callers read and cast by position. Example: 150.5
     * lb gives st = 10 and 150.5 - 140 = 10.5 lb. The int cast truncates toward zero, so -3 lb
     * gives 0 st and -3 lb.
     */
    private List toStLb(double lb) {
        int st = (int) ((lb) / 14);
        ArrayList tmp = new ArrayList<>();
        tmp.add(st);
        double stLb = lb - st * 14;
        tmp.add(stLb);
        return tmp;
    }

    /**
     * Wraps each measurement step in an ICWUUploadDataExModel and posts it as UploadDataEx. The
     * model is null for the step markers AdcStart, HrStart and MeasureOver.
     */
    private void postUploadData(ICConstant.ICMeasureStep step, Object model) {
        ICWUUploadDataExModel eventModel = new ICWUUploadDataExModel();
        eventModel.step = step;
        eventModel.model = model;
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, eventModel);
    }

    /**
     * The single entry point for both transport paths. Only a Perfect packet is decoded; Error and
     * VerifyError are logged, and any other status is ignored. One packet can decode into several
     * maps, handled in order. The return statements in several branches drop the rest of the
     * packet's maps, while the heart-rate branch's continue skips only the current map.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, final String characteristic_id) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // 指令解析
            List<Map<String, Object>> dataList = _protocolHandler.decodeData(packetData.data, 0);

            // Each map is one logical frame, and the branches below share the worker fields, so
            // the order of frames within a packet matters.
            for (Map<String, Object> decodeData : dataList) {
                // package_type is unboxed by the == comparisons below, so each decoded map must
                // carry it.
                Integer packageType = (Integer) decodeData.get("package_type");
                // Logs the whole decoded list on every pass of the loop, not just the current map.
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(dataList));
                if (packageType == 0xA5) {
                    // 称重数据
                    int state = (int) decodeData.get("state");
                    int dianJi = (int) decodeData.get("dianji");
                    int supportZx = (int) decodeData.get("supportZx");
                    int supportPh = (int) decodeData.get("supportPh");
                    int supportHr = (int) decodeData.get("supportHr");
                    int unit = (int) decodeData.get("unit");
                    int precision_lb = (int) decodeData.get("precision_lb");
                    int precision_kg = (int) decodeData.get("precision_kg");

                    double weight_st_lb = (double) decodeData.get("weight_st_lb");
                    int weight_st = (int) decodeData.get("weight_st");
                    double weight_lb = (double) decodeData.get("weight_lb");
                    int weight_g = (int) decodeData.get("weight_g");
                    double weight_kg = (double) decodeData.get("weight_kg");
                    int kg_scale_division = (int) decodeData.get("kg_scale_division");
                    int lb_scale_division = (int) decodeData.get("lb_scale_division");

                    boolean bHasTemperature = ((int) decodeData.get("has_temperature")) == 1;
                    // State 0 takes the live path, which resets the per-weigh-in flags and posts
                    // an unstabilized weight. Any other state takes the stable path.
                    boolean isZero = state == 0;
                    if (isZero) {
                        // The timer is stopped here only after a stabilized reading. This zero
                        // frame then re-opens the whole flow: a stable weight can be accepted
                        // again, a heart-rate result can be posted again, and the balance record
                        // must be rebuilt.
                        if (_bStabilized && _delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }
                        _isCall = false;
                        _bStabilized = false;
                        _weightCenterData = null;
                        _weightDataCopy = null;
                        // The record is created only when it is missing; an existing one is
                        // reused, so bfa_type is taken only when the record is first made.
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = userInfo.bfaType;
                        }
                        {
                            // The scale's unit wins. When the decoded unit differs from the
                            // user's, the user's setting is overwritten and a type-1 UploadData
                            // map reports the new unit. The same block runs in the stable and
                            // impedance branches.
                            ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                            if (weightUnit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = weightUnit; //更换称单位
                                HashMap<String, Object> updateUnitData = new HashMap<>();
                                updateUnitData.put("unit", unit);
                                updateUnitData.put("type", 1);
                                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnitData);
                            }
                        }
                        // A live weight is posted only when it differs by more than 0.0001 kg from
                        // the stored one (the float literal widens to double). With 60.00 stored,
                        // another 60.00 posts nothing, while 60.05 posts and becomes the new
                        // stored value.
                        boolean needUpdateData = Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f;

                        // Updated on every live frame, even when nothing is posted.
                        _weightData.isSupportHR = supportHr == 1;
                        if (needUpdateData) {
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            // A dianji value of 1 maps to 8 electrodes; any other value maps to 4.
                            _weightData.electrode = dianJi == 1 ? 8 : 4;
                            _weightData.precision_kg = precision_kg;
                            // The single lb precision from the frame fills both precision_st_lb
                            // and precision_lb.
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg =  weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st =weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            // Time is kept in whole seconds since the epoch.
                            _weightData.time = System.currentTimeMillis() / 1000;
                            _weightData.isStabilized = false;

                            // Posted with isStabilized false and with the bmi left as it was.
                            postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());
                        }
                    } else {
                        {
                            ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                            if (weightUnit != self.userInfo.weightUnit) {
                                self.userInfo.weightUnit = weightUnit; //更换称单位
                                HashMap<String, Object> updateUnitData = new HashMap<>();
                                updateUnitData.put("unit", unit);
                                updateUnitData.put("type", 1);
                                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnitData);
                            }
                        }
                        // The unit check above runs first, so a unit change is still reported. The
                        // return then leaves the whole method and drops any maps left in this
                        // packet.
                        if (_bStabilized) {
                            //称稳了就不上传
                            return;
                        }
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = userInfo.bfaType;
                        }
                        // The early return above means _bStabilized was false here, so this is
                        // true and the weight-change test below cannot change the result: the
                        // first stable frame of each weigh-in is posted.
                        boolean needUpdateData = !_bStabilized;
                        _bStabilized = true;
                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            needUpdateData = true;
                        }
                        _weightData.isSupportHR = supportHr == 1;
                        // supportPh is read here, on the stable frame only, and decides the
                        // balance record below.
                        _isSupportPH = supportPh == 1;
                        if (needUpdateData) {
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            _weightData.electrode = dianJi == 1 ? 8 : 4;
                            _weightData.precision_kg = precision_kg;
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg =  weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st =weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;
                            {
                                // BMI comes from the user's height and the stable kg weight, with
                                // the bfaType and peopleType ordinals passed to
                                // ICAlgorithmManager. The impedance branch replaces it when its
                                // body-fat calculation succeeds.
                                int height = self.userInfo.height;
                                double weightKg = _weightData.weight_kg;
                                //计算bmi
                                _weightData.bmi = ICAlgorithmManager.getBMI(weightKg, height, self.userInfo.bfaType.ordinal(), self.userInfo.peopleType.ordinal());
                            }

                            postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());
                            // Shares the object rather than cloning it, so the balance branches
                            // read the same weight and precisions that the impedance branch later
                            // writes into.
                            _weightDataCopy = _weightData;

                            // The balance record is opened only after the stable weight has been
                            // posted, so any balance frame before that point is ignored.
                            if (_isSupportPH) {
                                _weightCenterData = new ICWeightCenterData();
                            }
                        }
                    }
                } else if (packageType == 0xA0) {
                    //重心数据（测量中）
                    double weight_kg_l = (double) decodeData.get("weight_kg_l");
                    double weight_lb_l = (double) decodeData.get("weight_lb_l");
                    int weight_st_l = (int) decodeData.get("weight_st_l");
                    double weight_st_lb_l = (double) decodeData.get("weight_st_lb_l");

                    double weight_kg_r = (double) decodeData.get("weight_kg_r");
                    double weight_lb_r = (double) decodeData.get("weight_lb_r");
                    int weight_st_r = (int) decodeData.get("weight_st_r");
                    double weight_st_lb_r = (double) decodeData.get("weight_st_lb_r");

                    int precision = (int) decodeData.get("precision");
                    int weight_percent_l = (int) decodeData.get("weight_percent_l");
                    int weight_percent_r = (int) decodeData.get("weight_percent_r");

                    int weight_g_l = (int) decodeData.get("weight_g_l");
                    int weight_g_r = (int) decodeData.get("weight_g_r");

                    int kg_scale_division = (int) decodeData.get("kg_scale_division");
                    int lb_scale_division = (int) decodeData.get("lb_scale_division");

                    // Live balance frame, handled only while a stable weight exists and a balance
                    // record is open. The right-hand kg is the stable total minus the left kg, not
                    // the decoded right value: a 70.0 kg total with 34.2 kg on the left gives 35.8
                    // kg on the right.
                    if (_weightCenterData != null && _weightDataCopy != null) {
                        // A left kg within 0.001 of the stored one returns from the method and
                        // drops the packet's remaining maps. The first live frame after the record
                        // opens is compared with the new object's starting left_weight_kg.
                        if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                            return;
                        }
                        double kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        // Set to 0 in the 0xA0 and 0xA4 branches and to 3 in the 0xC0 and 0xC4
                        // branches. Apart from this value, 0xA0 matches 0xC0 and 0xA4 matches
                        // 0xC4.
                        _weightCenterData.kg_scale_division = 0;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.isStabilized = false;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = weight_percent_l;
                        _weightCenterData.rightPercent = weight_percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = kg_r;

                        // The left lb is converted from the left kg at the stable weight's lb
                        // precision. The right lb is the stable lb total minus it, so the two
                        // sides add back up to the stable lb weight.
                        double lb_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        double lb_r = _weightDataCopy.weight_lb - lb_l;

                        // Both sides are split into stones and pounds; for example, a right side
                        // of 79.0 lb gives 5 st and 79 - 70 = 9.0 lb.
                        List st_lb = toStLb(lb_r);
                        int st_r = (int) st_lb.get(0);
                        double stlb = (double) st_lb.get(1);

                        List st_lb_l = toStLb(lb_l);
                        int st_l = (int) st_lb_l.get(0);
                        double stlb_l = (double) st_lb_l.get(1);

                        _weightCenterData.left_weight_lb = lb_l;
                        _weightCenterData.right_weight_lb = lb_r;
                        _weightCenterData.left_weight_st = st_l;
                        _weightCenterData.right_weight_st = st_r;
                        _weightCenterData.left_weight_st_lb = stlb_l;
                        _weightCenterData.right_weight_st_lb = stlb;
                        // precision_kg comes from this frame, while the lb and st_lb precisions
                        // come from the stable weight.
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        // Posted as a clone because the same record keeps changing as later
                        // balance frames arrive.
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());
                    }
                } else if (packageType == 0xA4) {
                    //重心数据（稳定）
                    double weight_kg_l = (double) decodeData.get("weight_kg_l");
                    double weight_lb_l = (double) decodeData.get("weight_lb_l");
                    int weight_st_l = (int) decodeData.get("weight_st_l");
                    double weight_st_lb_l = (double) decodeData.get("weight_st_lb_l");

                    double weight_kg_r = (double) decodeData.get("weight_kg_r");
                    double weight_lb_r = (double) decodeData.get("weight_lb_r");
                    int weight_st_r = (int) decodeData.get("weight_st_r");
                    double weight_st_lb_r = (double) decodeData.get("weight_st_lb_r");

                    int precision = (int) decodeData.get("precision");
                    int weight_percent_l = (int) decodeData.get("weight_percent_l");
                    int weight_percent_r = (int) decodeData.get("weight_percent_r");

                    int weight_g_l = (int) decodeData.get("weight_g_l");
                    int weight_g_r = (int) decodeData.get("weight_g_r");

                    int kg_scale_division = (int) decodeData.get("kg_scale_division");
                    int lb_scale_division = (int) decodeData.get("lb_scale_division");

                    // Stable balance frame: derived the same way as the live one, but with no
                    // no-change check and with isStabilized set to true.
                    if (_weightCenterData != null && _weightDataCopy != null) {
                        double kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = 0;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.isStabilized = true;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = weight_percent_l;
                        _weightCenterData.rightPercent = weight_percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = kg_r;

                        double lb_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        double lb_r = _weightDataCopy.weight_lb - lb_l;

                        List st_lb = toStLb(lb_r);
                        int st_r = (int) st_lb.get(0);
                        double stlb = (double) st_lb.get(1);

                        List st_lb_l = toStLb(lb_l);
                        int st_l = (int) st_lb_l.get(0);
                        double stlb_l = (double) st_lb_l.get(1);

                        _weightCenterData.left_weight_lb = lb_l;
                        _weightCenterData.right_weight_lb = lb_r;
                        _weightCenterData.left_weight_st = st_l;
                        _weightCenterData.right_weight_st = st_r;
                        _weightCenterData.left_weight_st_lb = stlb_l;
                        _weightCenterData.right_weight_st_lb = stlb;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());

                        // Closing the record here makes later balance frames be ignored until the
                        // next stable weight. The AdcStart marker that follows leads into the
                        // impedance step.
                        _weightCenterData = null;
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, null);
                    }
                } else if (packageType == 0xC0) {
                    //重心数据（测量中）
                    double weight_kg_l = (double) decodeData.get("weight_kg_l");
                    double weight_lb_l = (double) decodeData.get("weight_lb_l");
                    int weight_st_l = (int) decodeData.get("weight_st_l");
                    double weight_st_lb_l = (double) decodeData.get("weight_st_lb_l");

                    double weight_kg_r = (double) decodeData.get("weight_kg_r");
                    double weight_lb_r = (double) decodeData.get("weight_lb_r");
                    int weight_st_r = (int) decodeData.get("weight_st_r");
                    double weight_st_lb_r = (double) decodeData.get("weight_st_lb_r");

                    int precision = (int) decodeData.get("precision");
                    int weight_percent_l = (int) decodeData.get("weight_percent_l");
                    int weight_percent_r = (int) decodeData.get("weight_percent_r");

                    int weight_g_l = (int) decodeData.get("weight_g_l");
                    int weight_g_r = (int) decodeData.get("weight_g_r");

                    int kg_scale_division = (int) decodeData.get("kg_scale_division");
                    int lb_scale_division = (int) decodeData.get("lb_scale_division");

                    // Same derivation as the 0xA0 branch, including the no-change return, with
                    // kg_scale_division set to 3.
                    if (_weightCenterData != null && _weightDataCopy != null) {
                        if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                            return;
                        }
                        double kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = 3;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.isStabilized = false;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = weight_percent_l;
                        _weightCenterData.rightPercent = weight_percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = kg_r;

                        double lb_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        double lb_r = _weightDataCopy.weight_lb - lb_l;

                        List st_lb = toStLb(lb_r);
                        int st_r = (int) st_lb.get(0);
                        double stlb = (double) st_lb.get(1);

                        List st_lb_l = toStLb(lb_l);
                        int st_l = (int) st_lb_l.get(0);
                        double stlb_l = (double) st_lb_l.get(1);

                        _weightCenterData.left_weight_lb = lb_l;
                        _weightCenterData.right_weight_lb = lb_r;
                        _weightCenterData.left_weight_st = st_l;
                        _weightCenterData.right_weight_st = st_r;
                        _weightCenterData.left_weight_st_lb = stlb_l;
                        _weightCenterData.right_weight_st_lb = stlb;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());
                    }
                } else if (packageType == 0xC4) {
                    //重心数据（稳定）
                    double weight_kg_l = (double) decodeData.get("weight_kg_l");
                    double weight_lb_l = (double) decodeData.get("weight_lb_l");
                    int weight_st_l = (int) decodeData.get("weight_st_l");
                    double weight_st_lb_l = (double) decodeData.get("weight_st_lb_l");

                    double weight_kg_r = (double) decodeData.get("weight_kg_r");
                    double weight_lb_r = (double) decodeData.get("weight_lb_r");
                    int weight_st_r = (int) decodeData.get("weight_st_r");
                    double weight_st_lb_r = (double) decodeData.get("weight_st_lb_r");

                    int precision = (int) decodeData.get("precision");
                    int weight_percent_l = (int) decodeData.get("weight_percent_l");
                    int weight_percent_r = (int) decodeData.get("weight_percent_r");

                    int weight_g_l = (int) decodeData.get("weight_g_l");
                    int weight_g_r = (int) decodeData.get("weight_g_r");

                    int kg_scale_division = (int) decodeData.get("kg_scale_division");
                    int lb_scale_division = (int) decodeData.get("lb_scale_division");

                    // Same derivation as the 0xA4 branch, including closing the record and posting
                    // AdcStart, with kg_scale_division set to 3.
                    if (_weightCenterData != null && _weightDataCopy != null) {
                        double kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = 3;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.isStabilized = true;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = weight_percent_l;
                        _weightCenterData.rightPercent = weight_percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = kg_r;

                        double lb_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        double lb_r = _weightDataCopy.weight_lb - lb_l;

                        List st_lb = toStLb(lb_r);
                        int st_r = (int) st_lb.get(0);
                        double stlb = (double) st_lb.get(1);

                        List st_lb_l = toStLb(lb_l);
                        int st_l = (int) st_lb_l.get(0);
                        double stlb_l = (double) st_lb_l.get(1);

                        _weightCenterData.left_weight_lb = lb_l;
                        _weightCenterData.right_weight_lb = lb_r;
                        _weightCenterData.left_weight_st = st_l;
                        _weightCenterData.right_weight_st = st_r;
                        _weightCenterData.left_weight_st_lb = stlb_l;
                        _weightCenterData.right_weight_st_lb = stlb;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());

                        _weightCenterData = null;
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepAdcStart, null);
                    }
                } else if (packageType == 0xA6) {
                    // 阻抗结果
                    double adc1 = (double) decodeData.get("adc1");
                    double adc2 = (double) decodeData.get("adc2");
                    double adc3 = (double) decodeData.get("adc3");
                    double adc4 = (double) decodeData.get("adc4");
                    double adc5 = (double) decodeData.get("adc5");
                    int unit = (int) decodeData.get("unit");
                    int device_type = (int) decodeData.get("device_type");

                    {
                        ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                        if (weightUnit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = weightUnit; //更换称单位
                            HashMap<String, Object> updateUnitData = new HashMap<>();
                            updateUnitData.put("unit", unit);
                            updateUnitData.put("type", 1);
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnitData);
                        }
                    }

                    // Impedance is applied only once a weight record exists. The five adc values
                    // are stored as imp to imp5, the timer is stopped, and the record is marked
                    // stable and time-stamped before body composition is filled in.
                    if (_weightData != null) {
                        _weightData.imp = adc1;
                        _weightData.imp2 = adc2;
                        _weightData.imp3 = adc3;
                        _weightData.imp4 = adc4;
                        _weightData.imp5 = adc5;
                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;
                        _weightData.time = System.currentTimeMillis() / 1000;

                        // Device types 0x26 and 0xA6 compute body composition here with
                        // data_calc_type 0; types 0x24 and 0xA4 only set data_calc_type 2. Any
                        // other type leaves data_calc_type as it was.
                        if (device_type == 0x26 || device_type == 0xA6) {
                            _weightData.data_calc_type = 0;
                            // Sex is passed as 1 for male and 0 for any other value.
                            int sex = (self.userInfo.sex == ICConstant.ICSexType.ICSexTypeMale) ? 1 : 0;

                            HTBodyBasicInfo input = new HTBodyBasicInfo(sex, self.userInfo.height, _weightData.weight_kg, self.userInfo.age);
                            // Each impedance is truncated to int before it goes to the
                            // calculation.
                            input.htZAllBodyImpedance = (int) adc1;
                            input.htZLeftArmImpedance = (int) adc2;
                            input.htZRightArmImpedance = (int) adc3;
                            input.htZLeftLegImpedance = (int) adc4;
                            input.htZRightLegImpedance = (int) adc5;
                            HTBodyResultAllBody resultAllBody = new HTBodyResultAllBody();
                            // Results are copied only when the call returns 0. On any other return
                            // the record keeps its impedances and its earlier bmi from the stable
                            // frame, and it is still posted below.
                            int succ = resultAllBody.getBodyfatWithBasicInfo(input);
                            if (succ == 0) {
                                _weightData.bodyFatPercent = resultAllBody.htBodyfatPercentage;
                                _weightData.subcutaneousFatPercent = resultAllBody.htBodyfatSubcut;
                                _weightData.visceralFat = resultAllBody.htVFAL;
                                _weightData.musclePercent = resultAllBody.htMusclePercentage;
                                _weightData.bmr = resultAllBody.htBMR;
                                _weightData.bmi = resultAllBody.htBMI;
                                _weightData.boneMass = resultAllBody.htBoneKg;
                                _weightData.physicalAge = resultAllBody.htBodyAge;
                                _weightData.proteinPercent = resultAllBody.htProteinPercentage;
                                _weightData.moisturePercent = resultAllBody.htWaterPercentage;
                                // This is 68.75% of the body-fat-free share on a 0 to 1000 scale,
                                // rounded up, then taken back to percent. For example, 20.0% body
                                // fat gives ceil((1000 - 200) * 0.6875) / 10 = 55.
                                _weightData.smPercent = Math.ceil(((1000 - _weightData.bodyFatPercent * 10) * 0.6875)) / 10;

                                // Limb fat percentages and limb muscle kg go into extData, and the
                                // all_body fields take the trunk values.
                                _weightData.extData.left_arm = resultAllBody.htBodyfatPercentageLeftArm;
                                _weightData.extData.right_arm = resultAllBody.htBodyfatPercentageRightArm;
                                _weightData.extData.left_leg = resultAllBody.htBodyfatPercentageLeftLeg;
                                _weightData.extData.right_leg = resultAllBody.htBodyfatPercentageRightLeg;
                                _weightData.extData.all_body = resultAllBody.htBodyfatPercentageTrunk;
                                _weightData.extData.left_arm_muscle = resultAllBody.htMuscleKgLeftArm;
                                _weightData.extData.right_arm_muscle = resultAllBody.htMuscleKgRightArm;
                                _weightData.extData.left_leg_muscle = resultAllBody.htMuscleKgLeftLeg;
                                _weightData.extData.right_leg_muscle = resultAllBody.htMuscleKgRightLeg;
                                _weightData.extData.all_body_muscle = resultAllBody.htMuscleKgTrunk;
                            }
                        } else if (device_type == 0x24 || device_type == 0xA4) {
                            _weightData.data_calc_type = 2;
                        }
                        // AdcResult and then HrStart are posted whenever a weight record exists,
                        // whether or not the calculation ran or succeeded.
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepAdcResult, _weightData.clone());
                        postUploadData(ICConstant.ICMeasureStep.ICMeasureStepHrStart, null);
                    }
                } else if (packageType == 0xA7) {
                    // After one heart-rate result, later heart-rate frames return from the method,
                    // dropping the packet's remaining maps, until a zero-state weight frame clears
                    // _isCall.
                    if (_isCall) {
                        return;
                    }
                    if (_weightData == null) {
                        continue;
                    }
                    // The flag is set before anything is posted, so a second heart-rate map later
                    // in the same packet takes the return above.
                    _isCall = true;
                    int hr = (int) decodeData.get("hr");
                    // A heart-rate frame that arrives before any weight frame is skipped above.
                    _weightData.hr = hr;
                    // The heart-rate result carries a clone of the full weight record, and a
                    // MeasureOver marker with no model follows it.
                    postUploadData(ICConstant.ICMeasureStep.ICMeasureStepHrResult, _weightData.clone());
                    postUploadData(ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, null);
                }
            }

            // An empty decode is logged with the raw packet bytes in hex, and nothing is posted.
            if (dataList.size() == 0) {
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Puts the unit's value under the key "unit", encodes it with encodeData using argument 3, and
     * writes the first encoded packet with response.
     */
    private void updateUnit(ICConstant.ICRulerUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s", unit);
        HashMap<String, Object> config = new HashMap<>();
        config.put("unit", unit.getValue());
        byte[] data = _protocolHandler.encodeData(config, 3).get(0);
        writeData(data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Same pattern as updateUnit, with the key "type" and encodeData argument 2.
     */
    private void updateMode(ICConstant.ICRulerMeasureMode mode) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update mode :%s", mode);
        HashMap<String, Object> config = new HashMap<>();
        config.put("type", mode.getValue());
        byte[] data = _protocolHandler.encodeData(config, 2).get(0);
        writeData(data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Any Bluetooth adapter state change, whatever its value, ends the worker.
     */
    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        //蓝牙状态更新
        postWorkerOver();
    }

    /**
     * A Connected state starts service discovery. Any other state stops the timer, clears
     * _bStabilized, ends the worker and reports DisConnected, while _isCall and _weightData keep
     * their values.
     */
    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception e) {
        //连接状态更新
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * Ignores the discovered list and any error, and asks only for the characteristics of the one
     * scale service.
     */
    @Override
    public void onDiscoverServices(List<String> services, Exception e) {
        discoverCharacteristics(SERVICE_UUID);
    }

    /**
     * Connected is posted right after notifications are requested, without waiting for
     * confirmation that they were enabled.
     */
    @Override
    public void onDiscoverCharacteristics(String service_uuid, List<ICBleCharacteristicModel> characteristics, Exception e) {
        if (service_uuid.equalsIgnoreCase(SERVICE_UUID)) {
            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    /**
     * Feeds each chunk from the scale service into the protocol handler and passes the resulting
     * packet status on for dispatch. Chunks from any other service are dropped.
     */
    @Override
    public void onUploadData(byte[] data, String service_id, ICBleCharacteristicModel characteristics, Exception e) {
        if (service_id.equalsIgnoreCase(SERVICE_UUID)) {
            // 指令解析
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            handlePacketData(packetData, characteristics.characteristic);
        }
    }

    /**
     * Leaves all handling to the base class. The weight branches read self.userInfo on every
     * stable and impedance frame, so a new height, sex or age applies to the next calculation.
     */
    @Override
    public void onUpdateUserInfo(ICUserInfo oldUserInfo, ICUserInfo newUserInfo) {
        super.onUpdateUserInfo(oldUserInfo, newUserInfo);
    }

    /**
     * Every setting command is answered with FunctionIsNotSupport.
     */
    @Override
    public void onSettingCmdEvent(Integer cmd, ICSettingPublishEvent.ICSettingPublishCode code, Object data) {
        // 暂无设置
        self.postFeedBackSettingEvent(cmd, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    /**
     * A broadcast worker has no connection to close, so it sets bStop, stops scanning and ends
     * itself directly; a connected worker uses the base stop.
     */
    @Override
    public void stop() {
        if (this.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.bStop = true;
            stopScan();
            postWorkerOver();
        } else {
            super.stop();
        }
    }

    /**
     * Each advertisement's manufacturer data goes through the same protocol handler and dispatch
     * as notifications, with "A" passed as the characteristic id. Advertisements without
     * manufacturer data are skipped.
     */
    @Override
    public void onScanDevice(ICBleUScanDeviceModel model) {
        if (model.manfactureData != null) {
            ICBleProtocolPacketData protocolPacketData = _protocolHandler.addData(model.manfactureData);
            handlePacketData(protocolPacketData, "A");
        }
    }
}
