/*
 * Runs one Bluetooth LE scale session: it connects, finds a single service, turns on
 * notifications, sends user, time and unit settings, and turns notified frames into weight,
 * balance and body-composition events. Incoming bytes go from onUploadData into the protocol
 * handler, and handlePacketData dispatches each decoded map by its "package_type" value, updating
 * one shared in-progress ICWeightData and posting clones of it. A measurement moves from unstable
 * readings to a stable reading (_bStabilized); an impedance or result frame, or a delay timer,
 * then posts the final record and sets _isCall, and the next unstable reading resets the cycle.
 * Outgoing commands are either written at once without response or queued in _writeDatas, where
 * write results and acknowledgement frames advance the queue.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData.ICBlePacketStatus;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel.ICBlePWriteDataType;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent.ICSettingPublishCode;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker for one scale connection; all fields below are per-connection state that initWorker
 * resets and the callbacks and handlePacketData read and change.
 */
public class ICWeightScaleWoker extends ICBaseWorker {
    /**
     * _isCall: the final record of the current measurement was already posted, so later readings
     * are ignored until an unstable frame resets it. _bWriteWithResp: the write characteristic
     * supports Write, so commands are queued and acknowledged. _isWriting: a queued packet is in
     * flight. _bWriteUser: the first successful type-3 acknowledgement was seen. _bStabilized: a
     * stable reading was handled in this measurement. _is_app_calc: body metrics come from
     * ICAlgorithmManager rather than from the scale. _is_get_point: point info was already
     * requested.
     */
    private boolean _isCall, _bWriteWithResp, _isWriting, _bWriteUser, _bStabilized, _is_app_calc, _is_get_point;
    /**
     * Pending timer that posts the stabilized record if no impedance or result frame ends the
     * measurement first; every path that ends a measurement or drops the link stops it and sets it
     * to null.
     */
    private ICTimer _delayTimer;
    private ICBleProtocol _protocolHandler;
    /**
     * Last temperature seen; it is copied into each final record.
     */
    private double _temperature;
    /**
     * A held 20-byte frame waiting for the frame that completes it; see onUploadData.
     */
    private byte[] _historyData;
    /**
     * FIFO of command batches; the head batch is the one being written and stays at the head until
     * a 0xCC acknowledgement removes it.
     */
    private ArrayList<ICBleWriteDataObject> _writeDatas;
    /**
     * Index of the packet being written within the head batch's datas.
     */
    private Integer _writeIndex;
    /**
     * Last decoded point-info map; it stays null until a 0x05 frame arrives, and while it is null
     * 0x07 weight frames are dropped.
     */
    private Map<String, Object> _points;
    /**
     * Decimal counts from point info: _point_src is the number of decimals in raw 0x07 weights;
     * the others are the output decimals for st-lb, lb and kg.
     */
    private int _point_src, _point_st, _point_lb, _point_kg;

    /**
     * The in-progress record; it is changed in place, posted as clones, and set to null once its
     * final version has been posted.
     */
    private ICWeightData _weightData;
    /**
     * Left/right balance record; it is created when a final record is posted (or when 0xAD
     * stabilizes), and balance frames are ignored while it is null.
     */
    private ICWeightCenterData _weightCenterData;
    /**
     * Points to the same object that _weightData held when the reading stabilized, so the stable
     * totals stay reachable after _weightData is set to null; balance frames subtract from these
     * totals.
     */
    private ICWeightData _weightDataCopy;

    /**
     * Only this service is used; when onDiscoverCharacteristics reports any other service, the
     * connection is cancelled.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_READ_UUID = "0000FFB3-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";

    public ICWeightScaleWoker() {
        super();
    }

    /**
     * Resets every flag to the start of a session and creates the protocol handler. Connecting
     * comes last, so the callbacks that use the handler and flags find them ready. _is_app_calc
     * starts true and only a 0x10 frame clears it.
     */
    public void initWorker() {

        _is_get_point = false;
        _isCall = false;
        _bWriteWithResp = _isWriting = false;
        _temperature = 0;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;
        _bWriteUser = false;
        _bStabilized = false;
        _is_app_calc = true;

        // The handler buffers partial frames across addData calls, so one instance must serve the
        // whole connection.
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScale);

        connect();
    }

    /**
     * Stops the delay timer first so its callback cannot post events after the worker is released.
     */
    public void dealloc() {

        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }

        super.dealloc();
    }

    /**
     * Queues a batch with eventId 0, for commands that no setting request waits on.
     */
    private void addWriteDatasNoEventId(List<byte[]> data) {
        ICBleWriteDataObject object = new ICBleWriteDataObject();
        object.eventId = 0;
        object.datas = data;
        addWriteDatas(object);
    }

    /**
     * Appends a batch and starts writing only when the queue was empty and idle; otherwise
     * writeNext reaches it after the batches ahead of it are acknowledged. A null or empty batch
     * is logged and dropped.
     */
    private void addWriteDatas(ICBleWriteDataObject object) {
        if (object == null || object.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr, "write data is empty");
            return;
        }

        // The size is taken before the add, so count == 0 means the new batch is now the head.
        Integer count = _writeDatas.size();
        _writeDatas.add(object);

        if (_isWriting == false && count == 0) {
            _writeIndex = 0;
            List<byte[]> datas = _writeDatas.get(0).datas;
            _isWriting = true;

            // Writes only the first packet; write results drive the rest through writeNext.
            writeData(datas.get(_writeIndex), SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Called after each write result and after an acknowledgement. It moves to the next packet of
     * the head batch and stops once all of them are written, leaving the head queued until its
     * 0xCC ack. Trace for two queued batches of 2 and 1 packets: addWriteDatas writes packet 0; a
     * result moves the index to 1 and writes it; a result moves it to 2, which is past the end, so
     * it resets to 0 and writes nothing; the ack sets the index to -1, removes the head and calls
     * here, and the index 0 then writes the second batch's packet.
     */
    private void writeNext() {

        // On an empty queue only the state is reset, so spare write results do nothing.
        if (_writeDatas.size() == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }

        Integer last = _writeIndex;

        _writeIndex += 1;
        _isWriting = false;
        List<byte[]> datas = _writeDatas.get(0).datas;

        // The whole head batch is written; wait for its acknowledgement rather than sending more.
        if (_writeIndex >= datas.size()) {
            _writeIndex = 0;
            datas = null;
        }

        if (datas != null) {
            _isWriting = true;
            writeData(datas.get(_writeIndex), SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }


    /**
     * Raw weight with _point_src decimals to whole grams. Example: raw 6245 with _point_src 2 is
     * multiplied by 10^(3-2) = 10, giving 62450 g. With _point_src above 3 the factor is
     * fractional and the cast truncates.
     */
    private int toG(int weight) {
        return (int)(weight * Math.pow(10, 3 - _point_src));
    }

    /**
     * Raw weight to kg with _point_kg decimals, rounding half up on the first dropped digit only.
     * Example: raw 6247, _point_src 2, _point_kg 1: 62.47 × 10 = 624.7, the dropped digit 7 is at
     * least 5 so 1 is added to give 625.7, truncated to 625, and divided back to 62.5.
     */
    private double toKg(Integer weight) {
        double weight_kg = ((double)weight / Math.pow(10, _point_src)) * Math.pow(10, _point_kg);
        long i = ((int)(weight_kg % 1 * 10));
        if (i >= 5) {
            weight_kg += 1;
        }
        weight_kg = (int)weight_kg / Math.pow(10, _point_kg);
        return weight_kg;
    }

    /**
     * Converts to lb with factor 2.2046, truncated to _point_lb decimals. The integer math
     * truncates first: 62457 × 22046 / 10000 = 137692, which gives 137.692 and then 137.6 with one
     * decimal. The product is taken in long, so large raw weights do not overflow.
     */
    private double toLb(Integer weight) {
        return (int)(weight.longValue() * 22046 / 10000 / Math.pow(10, _point_src) * Math.pow(10, _point_lb)) / Math.pow(10, _point_lb);
    }

    /**
     * Splits pounds into whole stones (an Integer at index 0) and leftover pounds (a Double at
     * index 1); callers cast both elements. Example: 137.6 lb gives 9 st and 137.6 − 126 = 11.6
     * lb.
     */
    private List toStLb(double weight_lb) {
        int weight_st = (int)(weight_lb / 14.0);
        List list = new ArrayList();
        list.add(weight_st);
        list.add(weight_lb - weight_st * 14);
        return list;
    }

    /**
     * Truncates to point decimals, except that a remainder above 0.9 of a step rounds up, so
     * values just below a step land on it. Examples at point 1: 62.4999 gives 624.999, whose
     * remainder is above 0.9, so 625 and 62.5; 62.47 gives 624.7, which truncates to 62.4.
     */
    private double fixWeight(double weight, int point) {
        double scaled = weight * Math.pow(10, point);
        int truncated = (int)scaled;
        if (scaled - truncated > 0.9f) {
            truncated += 1;
        }
        return truncated / Math.pow(10, point);
    }

    /**
     * Handles one assembled packet. Error and verify-error packets are logged and dropped; any
     * other status that is not perfect is dropped without a log. Each decoded map is handled in
     * order. Inside the loop, `continue` skips only the current map, while `return` also drops
     * every later map of the same packet.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String characteristic) {
        if (packetData.status == ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
            return;
        } else if (packetData.status == ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
            return;
        } else if (packetData.status != ICBlePacketStatus.ICBlePacketStatusPerfect) {
            return;
        }

        // An empty list is logged as a decode failure after the loop.
        List<Map<String, Object> > list = _protocolHandler.decodeData(packetData.data, 0);

        for (Map<String, Object> o : list) {
            Integer package_type = (Integer)o.get("package_type");

            ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(list));

            // Acknowledgement of a queued write. It is acted on only while a batch waits: types 2,
            // 3 and 4 report success, or failure when state is 0, to the head batch's eventId, and
            // the head is then removed whatever the type. The return ends this packet once the
            // next write has started.
            if (package_type == 0xCC) {
                Integer type = (Integer)o.get("type");
                Integer state = (Integer)o.get("state");

                if (_writeDatas.size() > 0) {

                    ICBleWriteDataObject object = _writeDatas.get(0);

                    if (type == 2 || type == 3 || type == 4) {
                        ICSettingCallBackCode code = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
                        if (state == 0) {
                            code = ICSettingCallBackCode.ICSettingCallBackCodeFailed;
                        }
                        // The first successful type-3 ack in write-with-response mode is when
                        // Connected is posted; in the other mode onDiscoverCharacteristics posts
                        // it.
                        if (type == 3 && _bWriteUser == false) {
                            if (code == ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                                _bWriteUser = true;
                                if (_bWriteWithResp) {
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
                                }
                            }
                        }

                        postFeedBackSettingEvent(object.eventId, code);
                    }

                    // writeNext adds one before reading the index, so -1 makes the next batch
                    // start at packet 0.
                    _writeIndex = -1;
                    _writeDatas.remove(0);
                    writeNext();
                    return;
                }
            } else if (package_type == 0x05) {
                _points = o;
                _point_src = (int)o.get("point_src");
                _point_st = (int)o.get("point_st");
                _point_lb = (int)o.get("point_lb");
                _point_kg = (int)o.get("point_kg");
            } else if (package_type == 0x07) {

                // Until point info arrives the raw weights cannot be scaled, so these frames are
                // skipped. The request is sent once per worker because only initWorker clears
                // _is_get_point.
                if (_points == null) {
                    if (_is_get_point == false) {
                        getPointInfo();
                        _is_get_point = true;
                    }

                    continue;
                }

                int state = (int)o.get("state");
                int weight = (int)o.get("weight");
                double temp = (double)o.get("temp");
                int has_temperature = (int)o.get("has_temperature");

                // State 1 is an unstable reading. If the previous measurement had stabilized, it
                // is finished first: the timer is stopped, the stable record is posted as final
                // unless the timer or an impedance frame already did so, and the record is
                // dropped.
                if (state == 1) {

                    if (_bStabilized) {

                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }

                        if (_isCall == false) {

                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;

                            _weightData.time = System.currentTimeMillis() / 1000;
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                        }

                        _weightData = null;
                    }

                    // These resets start a new measurement: final posting is allowed again,
                    // balance data is cleared, and the next stable frame is accepted.
                    _isCall = false;
                    _bStabilized = false;
                    _weightDataCopy = null;
                    _weightCenterData = null;

                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }

                    // Every unit is derived from the same raw value, so kg, lb and st-lb stay
                    // consistent with _point_* in effect.
                    int weight_g = toG(weight);
                    double weight_kg = toKg(weight);
                    double weight_lb = toLb(weight);
                    Integer weight_st = 0;
                    List st_lb_list = toStLb(weight_lb);
                    weight_st = (int)st_lb_list.get(0);
                    double weight_st_lb = (double)st_lb_list.get(1);

                    boolean isChanged = false;

                    // An event is posted only when kg moves by more than 0.0001 or a reported
                    // temperature moves by more than 0.001, so repeated identical frames post
                    // nothing. The comparison is between the unfixed toKg result and the stored
                    // fixWeight value.
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }

                    if (has_temperature == 1 && Math.abs(temp - _weightData.temperature) > 0.001f) {
                        isChanged = true;
                        _temperature = temp;
                        _weightData.temperature = _temperature;
                    }

                    if (isChanged) {

                        _weightData.weight_g = weight_g;

                        // One decimal maps to scale division 3; any other decimal count maps to 0.
                        // The same rule applies to lb below.
                        if (_point_kg == 1) {
                            _weightData.kg_scale_division = 3;
                        } else {
                            _weightData.kg_scale_division = 0;
                        }
                        if (_point_lb == 1) {
                            _weightData.lb_scale_division = 3;
                        } else {
                            _weightData.lb_scale_division = 0;
                        }

                        _weightData.precision_kg = _point_kg;
                        _weightData.precision_st_lb = _point_st;
                        _weightData.precision_lb = _point_lb;

                        // The stored weights pass through fixWeight with each unit's own decimal
                        // count.
                        _weightData.weight_kg = fixWeight(weight_kg, _point_kg);
                        _weightData.weight_lb = fixWeight(weight_lb, _point_lb);

                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = fixWeight(weight_st_lb, _point_st);

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _weightData.isStabilized = false;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                    }

                } else if (state == 2 || state == 3) {

                    if (_bStabilized == false && _isCall == false) {
                        if (_weightData == null) {
                            _weightData = new ICWeightData();

                            _weightData.bfa_type = userInfo.bfaType;
                        }

                        int weight_g = toG(weight);
                        double weight_kg = toKg(weight);
                        double weight_lb = toLb(weight);
                        Integer weight_st = 0;
                        List st_lb_list = toStLb(weight_lb);
                        weight_st = (int)st_lb_list.get(0);
                        double weight_st_lb = (double)st_lb_list.get(1);

                        boolean isChanged = false;

                        // The outer check requires _bStabilized to be false, so the first stable
                        // frame always sets it and is always posted.
                        if (_bStabilized == false) {
                            _bStabilized = true;
                            isChanged = true;
                        }

                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            isChanged = true;
                        }

                        if (has_temperature == 1 && Math.abs(temp - _weightData.temperature) > 0.001f) {
                            isChanged = true;
                            _temperature = temp;
                            _weightData.temperature = _temperature;
                        }

                        if (isChanged) {

                            _weightData.weight_g = weight_g;
                            _weightData.weight_g = weight_g;

                            if (_point_kg == 1) {
                                _weightData.kg_scale_division = 3;
                            } else {
                                _weightData.kg_scale_division = 0;
                            }
                            if (_point_lb == 1) {
                                _weightData.lb_scale_division = 3;
                            } else {
                                _weightData.lb_scale_division = 0;
                            }

                            _weightData.precision_kg = _point_kg;
                            _weightData.precision_st_lb = _point_st;
                            _weightData.precision_lb = _point_lb;

                            _weightData.weight_kg = fixWeight(weight_kg, _point_kg);
                            _weightData.weight_lb = fixWeight(weight_lb, _point_lb);
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = fixWeight(weight_st_lb, _point_st);

                            // The reference is kept for balance frames, which subtract from these
                            // stable totals.
                            _weightDataCopy = _weightData;

                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                            // The delayed final record is a snapshot taken now with its BMI filled
                            // in; later changes to _weightData do not reach it.
                            ICWeightData tempData = _weightData.clone();
                            tempData.isStabilized = true;
                            tempData.temperature = _temperature;
                            Integer height = self.userInfo.height;

                            tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                            // After 4 s with no impedance or result frame, the snapshot is posted
                            // as final, stamped with the firing time. _isCall then blocks further
                            // readings, and a new balance record lets 0xC0/0xC4 frames through.
                            _delayTimer = ICTimer.create(4000, new ICTimer.ICTimerCallBack() {
                                @Override
                                public void onCallBack() {
                                    if (_delayTimer != null) {
                                        _delayTimer.stop();
                                        _delayTimer = null;
                                    }
                                    _isCall = true;

                                    tempData.time = System.currentTimeMillis() / 1000;

                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);

                                    _weightCenterData = new ICWeightCenterData();
                                }
                            });

                            _delayTimer.start();
                        }
                    }


                }

            } else if (package_type == 0xCE || package_type == 0xAE) {

                if (_bStabilized) {
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }
                    if (_isCall == false && _weightData != null) {

                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    }

                    _weightData = null;
                }

                _isCall = false;
                _bStabilized = false;
                _weightCenterData = null;
                _weightDataCopy = null;

                if (_weightData == null) {
                    _weightData = new ICWeightData();

                    _weightData.bfa_type = userInfo.bfaType;
                }

                // One precision value from the frame is applied to kg, st-lb and lb alike.
                Integer precision;
                double weight_kg = (double)o.get("weight_kg");
                double weight_kg_lb = (double)o.get("weight_lb");
                Integer weight_st = (Integer)o.get("weight_st");
                double weight_st_lb = (double)o.get("weight_st_lb");
                precision = (Integer)o.get("precision");
                Integer weight_g = (Integer)o.get("weight_g");
                Integer kg_scale_division = (Integer)o.get("kg_scale_division");
                Integer lb_scale_division = (Integer)o.get("lb_scale_division");
                Integer has_temperature = (Integer)o.get("has_temperature");

                boolean isChanged = false;

                if (package_type == 0xCE) {
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }

                    // The temperature is read only when the frame flags it, and a change there
                    // alone is enough to post.
                    if (has_temperature == 1) {
                        double temperature = (double)o.get("temperature");
                        if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                            _temperature = temperature;
                            _weightData.temperature = _temperature;
                            isChanged = true;
                        }
                    }
                } else {
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }
                }

                if (isChanged) {

                    _weightData.weight_g = weight_g;
                    _weightData.kg_scale_division = kg_scale_division;
                    _weightData.lb_scale_division = lb_scale_division;

                    _weightData.precision_kg = precision;
                    _weightData.precision_st_lb = precision;
                    _weightData.precision_lb = precision;

                    _weightData.weight_kg = weight_kg;
                    _weightData.weight_lb = weight_kg_lb;

                    _weightData.weight_st = weight_st;
                    _weightData.weight_st_lb = weight_st_lb;

                    _weightData.time = System.currentTimeMillis() / 1000;

                    _weightData.isStabilized = false;

                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                }

            } else if (package_type == 0xC9) {

                // Once the final record is posted, this frame ends handling of the whole packet,
                // not just this map.
                if (_isCall) {

                    return;
                }

                double temperature = (double)o.get("temperature");
                double weight_kg = (double)o.get("weight_kg");
                double weight_lb = (double)o.get("weight_lb");
                Integer weight_st = (Integer)o.get("weight_st");
                double weight_st_lb = (double)o.get("weight_st_lb");
                Integer weight_g = (Integer)o.get("weight_g");
                Integer kg_scale_division = (Integer)o.get("kg_scale_division");
                Integer lb_scale_division = (Integer)o.get("lb_scale_division");
                Integer precision = (Integer)o.get("precision");

                if (_weightData == null) {
                    _weightData = new ICWeightData();

                    _weightData.bfa_type = userInfo.bfaType;
                }

                // The temperature is stored on every frame, even when the weight has not changed
                // and nothing is posted.
                _temperature = temperature;
                _weightData.temperature = _temperature;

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

                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                }

            } else if (package_type == 0xCA || package_type == 0xAA) {

                if (_isCall || _bStabilized) {
                    return;
                }

                if (_weightData == null) {
                    _weightData = new ICWeightData();

                    _weightData.bfa_type = userInfo.bfaType;
                }

                double weight_kg = (double)o.get("weight_kg");
                double weight_lb = (double)o.get("weight_lb");
                Integer weight_st = (Integer)o.get("weight_st");
                double weight_st_lb = (double)o.get("weight_st_lb");
                Integer weight_g = (Integer)o.get("weight_g");
                Integer kg_scale_division = (Integer)o.get("kg_scale_division");
                Integer lb_scale_division = (Integer)o.get("lb_scale_division");
                Integer precision = (Integer)o.get("precision");
                Integer has_temperature = (Integer)o.get("has_temperature");

                boolean isChanged = false;

                // The return above guarantees this flag was false, so this branch always runs and
                // forces the post.
                if (_bStabilized == false) {
                    _bStabilized = true;
                    isChanged = true;
                }

                if (package_type == 0xCA) {

                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }

                    if (has_temperature == 1) {
                        double temperature = (double)o.get("temperature");
                        if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                            _temperature = temperature;
                            _weightData.temperature = _temperature;
                            isChanged = true;
                        }
                    }
                } else {
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }
                }

                // The stable weight is posted first with isStabilized false; the timer below later
                // posts the stabilized snapshot.
                if (isChanged) {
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

                    _weightDataCopy = _weightData;

                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                    // As with 0x07, the delayed final is a snapshot with BMI, taken before the
                    // timer is scheduled.
                    ICWeightData tempData = _weightData.clone();
                    tempData.isStabilized = true;
                    tempData.temperature = _temperature;
                    Integer height = userInfo.height;

                    tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                    // wait longer when the scale calculates the body data itself
                    _delayTimer = ICTimer.create(!_is_app_calc ? 8000 : 4000, new ICTimer.ICTimerCallBack() {
                        @Override
                        public void onCallBack() {
                            if (_delayTimer != null) {
                                _delayTimer.stop();
                                _delayTimer = null;
                            }
                            _isCall = true;

                            tempData.time = System.currentTimeMillis() / 1000;

                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);

                            _weightCenterData = new ICWeightCenterData();
                        }
                    });
                    _delayTimer.start();
                }

            } else if (package_type == 0xC0 || package_type == 0xC4) {

                if (_weightCenterData == null || _weightDataCopy == null) {
                    continue;
                }

                double weight_kg_l = (double)o.get("weight_kg_l");
                double weight_lb_l = (double)o.get("weight_lb_l");
                Integer weight_st_l = (Integer)o.get("weight_st_l");
                double weight_st_lb_l = (double)o.get("weight_st_lb_l");
                double weight_kg_r = (double)o.get("weight_kg_r");
                double weight_lb_r = (double)o.get("weight_lb_r");
                Integer weight_st_r = (Integer)o.get("weight_st_r");
                double weight_st_lb_r = (double)o.get("weight_st_lb_r");
                int precision = (int)o.get("precision");
                int weight_percent_l = (int)o.get("weight_percent_l");
                int weight_percent_r = (int)o.get("weight_percent_r");
                Integer weight_g_l = (Integer)o.get("weight_g_l");
                Integer weight_g_r = (Integer)o.get("weight_g_r");

                Integer kg_scale_division = (Integer)o.get("kg_scale_division");
                Integer lb_scale_division = (Integer)o.get("lb_scale_division");

                if (package_type == 0xC0) {

                    // A live frame whose left kg is within 0.001 of the last one is skipped, so
                    // only changes are posted.
                    if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                        continue;
                    } else {

                        _weightCenterData.isStabilized = false;
                    }

                } else {
                    _weightCenterData.isStabilized = true;
                }

                _weightCenterData.left_weight_g = weight_g_l;
                _weightCenterData.right_weight_g = weight_g_r;
                // The kg division is always 3, while the lb division follows the stable record.
                _weightCenterData.kg_scale_division = 3;
                _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;

                _weightCenterData.time = System.currentTimeMillis() / 1000;

                _weightCenterData.leftPercent = weight_percent_l;
                _weightCenterData.rightPercent = weight_percent_r;

                _weightCenterData.left_weight_kg = weight_kg_l;
                // The right-side weight is the stable total minus the left reading, not the
                // frame's own right value. Example: a total of 62.5 kg and a left reading of 30.2
                // kg give 32.3 kg on the right.
                _weightCenterData.right_weight_kg = _weightDataCopy.weight_kg - weight_kg_l;

                // The left pounds come from kg2lb at the record's lb precision, and the right
                // pounds are the total pounds minus the left, so the two sides add up to the
                // stable pounds.
                double l_lb =  ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                double r_lb = _weightDataCopy.weight_lb - l_lb;

                List r_lb_list = toStLb(r_lb);
                double r_st_lb = (double)r_lb_list.get(1);
                Integer r_st = (Integer)r_lb_list.get(0);

                List l_lb_list = toStLb(l_lb);
                double l_st_lb = (double)l_lb_list.get(1);
                Integer l_st = (Integer)l_lb_list.get(0);

                _weightCenterData.left_weight_lb = l_lb;
                _weightCenterData.right_weight_lb = r_lb;
                _weightCenterData.left_weight_st = l_st;
                _weightCenterData.right_weight_st = r_st;
                _weightCenterData.left_weight_st_lb = l_st_lb;
                _weightCenterData.right_weight_st_lb = r_st_lb;

                // The kg precision comes from the frame; lb and st-lb precision come from the
                // stable record.
                _weightCenterData.precision_kg = precision;
                _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;

                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());

                // After the final balance frame the record is dropped, so further balance frames
                // are ignored until the next final weight creates a new one.
                if (package_type == 0xC4) {
                    _weightCenterData = null;
                }


            } else if (package_type == 0xAD) {
                int state = (int)o.get("state");
                int unit = (int)o.get("unit");
                double weight_kg = (double)o.get("weight_kg");
                double weight_lb = (double)o.get("weight_lb");
                int weight_st = (int)o.get("weight_st");
                double weight_st_lb = (double)o.get("weight_st_lb");
                Integer weight_g = (Integer)o.get("weight_g");
                Integer kg_scale_division = (Integer)o.get("kg_scale_division");
                Integer lb_scale_division = (Integer)o.get("lb_scale_division");

                ICWeightUnit weightUnit = ICWeightUnit.valueOf(unit);

                int precision_kg = (int)o.get("precision_kg");
                int precision_lb = (int)o.get("precision_lb");

                // Finishes a previous stable measurement as the other unstable paths do, but it
                // keeps the record instead of dropping it, so the next change check compares
                // against that record's weight.
                if (state == 0) {
                    if (_bStabilized) {

                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }

                        if (_isCall == false) {
                            _weightData.isStabilized = true;
                            _weightData.temperature = _temperature;
                            _weightData.time = System.currentTimeMillis() / 1000;

                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                        }
                    }

                    _isCall = false;
                    _bStabilized = false;
                    _weightCenterData = null;
                    _weightDataCopy = null;

                    if (_weightData == null) {
                        _weightData = new ICWeightData();

                        _weightData.bfa_type = userInfo.bfaType;
                    }

                    // When the scale's unit differs from the user's, the user's unit is updated
                    // and a map with "unit" and "type" 1 is posted through the data upload event.
                    if (weightUnit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = weightUnit;

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("unit", unit);
                        map.put("type", 1);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                    }

                    boolean isChanged = false;
                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                       isChanged = true;
                    }

                    if (isChanged) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;

                        // The lb precision also serves as the st-lb precision here.
                        _weightData.precision_kg = precision_kg;
                        _weightData.precision_st_lb = precision_lb;
                        _weightData.precision_lb = precision_lb;

                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;

                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _weightData.isStabilized = false;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                } else {

                    if (weightUnit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = weightUnit;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("unit", unit);
                        map.put("type", 1);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                    }

                    // Only the first stable frame per measurement is used; any later one ends
                    // handling of the packet.
                    if (_bStabilized) {
                        return;
                    }

                    if (_weightData == null) {
                        _weightData = new ICWeightData();

                        _weightData.bfa_type = userInfo.bfaType;
                    }

                    // The balance record is created at stabilization here, not at the final post,
                    // so balance frames are accepted during the wait.
                    _weightCenterData = new ICWeightCenterData();

                    boolean isChanged = false;

                    if (_bStabilized == false) {
                        _bStabilized = true;
                        isChanged = true;
                    }

                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        isChanged = true;
                    }

                    // Always true, since _bStabilized was false on entry. Only precision and
                    // weight fields are updated; grams and scale divisions keep the values from
                    // the last unstable frame.
                    if (isChanged) {
                        _weightData.precision_kg = precision_kg;
                        _weightData.precision_st_lb = precision_lb;
                        _weightData.precision_lb = precision_lb;

                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;

                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;

                        _weightDataCopy = _weightData;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                        ICWeightData tempData = _weightData.clone();
                        tempData.isStabilized = true;
                        tempData.temperature = _temperature;
                        int height = self.userInfo.height;

                        tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        // The final snapshot is stamped when the timer is scheduled, not when it
                        // fires.
                        tempData.time = System.currentTimeMillis() / 1000;

                        // After 5 s the snapshot is posted as final. Unlike the 4 s and 8 s
                        // timers, this callback does not create a balance record, because one
                        // already exists.
                        _delayTimer = ICTimer.create(5000, new ICTimer.ICTimerCallBack() {
                            @Override
                            public void onCallBack() {
                                if (_delayTimer != null) {
                                    _delayTimer.stop();
                                    _delayTimer = null;
                                }
                                _isCall = true;
                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
                            }
                        });

                       _delayTimer.start();
                    }
                }

            } else if (package_type == 0xCB || package_type == 0xAB) {

                if (_isCall) {
                    continue;
                }

                Integer type = (Integer)o.get("type");
                Map<String, Object> data = (Map<String, Object>)o.get("data");

                if (type == 0xFD || type == 0xA001) {

                    // Impedance without a weight record has nothing to attach to, so it is
                    // skipped.
                    if (_weightData == null) {
                        continue;
                    }

                    Integer state = (Integer)data.get("state");

                    // State 1 carries an impedance value ("adc").
                    if (state == 1) {
                        Integer adc = (Integer)data.get("adc");
                        Integer sex = userInfo.sex.ordinal();
                        Integer age = userInfo.age;
                        Integer height = userInfo.height;
                        double weight = _weightData.weight_kg;

                        if (_is_app_calc) {

                            // BMI is set before the adc check, so a frame with adc ≤ 0 still
                            // refreshes the record's BMI while the timer keeps waiting.
                            _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                            // A positive adc ends the measurement: the fallback timer is stopped
                            // and every metric is computed from adc together with the user's sex
                            // ordinal, age and height and the record's kg.
                            if (adc > 0) {
                                if (_delayTimer != null) {
                                    _delayTimer.stop();
                                    _delayTimer = null;
                                }

                                _weightData.isStabilized = true;
                                _weightData.temperature = _temperature;

                                _weightData.time = System.currentTimeMillis() / 1000;

                                _weightData.imp = adc;

                                _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                                _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                                // The full record is posted as final, the record is dropped, and a
                                // balance record is opened for any balance frames that follow.
                                _isCall = true;

                                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                                _weightData = null;
                                _weightCenterData = new ICWeightCenterData();
                            } else {
                                // A zero or negative adc is only logged; the pending timer still
                                // posts a BMI-only final record.
                                ICLoggerHandler.logInfo(device.getMacAddr(), "imp...");
                            }

                        } else {
                            // When the scale computes the metrics, the impedance is kept on the
                            // record for the 0x01 result frame, which does the final post.
                            _weightData.imp = adc;
                            continue;
                        }

                    } else if (state == 2) {
                        if (_isCall) continue;

                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }

                        Integer height = self.userInfo.height;
                        double weight = _weightData.weight_kg;

                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                        _isCall = true;

                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }

                } else if (type == 0xFE) {

                    // fill in a fixed impedance when configured to do so
                    if (_is_app_calc && _weightData != null && ICConfigManager.shared().is_fill_adc) {

                        // This path runs only when the app computes the metrics, a record exists
                        // and the shared config enables it.
                        Integer adc = 520;
                        Integer sex = userInfo.sex.ordinal();
                        Integer age = userInfo.age;
                        Integer height = userInfo.height;
                        double weight = _weightData.weight_kg;

                        _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                        // From here the finishing steps match the measured-impedance path: stop
                        // the timer, compute every metric, post the final record, drop it, and
                        // open a balance record.
                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }

                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.time = System.currentTimeMillis() / 1000;

                        _weightData.imp = adc;

                        _weightData.bmi = ICAlgorithmManager.getBMI(weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());
                        _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weight, height, userInfo.bfaType.ordinal(), userInfo.peopleType.ordinal());

                        _isCall = true;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }
                }

            } else if (package_type == 0x10) {

                // From now on the scale supplies body metrics. This lengthens the 0xCA/0xAA timer
                // to 8 s, makes impedance frames only store adc, and enables 0x01 result frames.
                // Only initWorker sets it back.
                _is_app_calc = false;

            } else if (package_type == 0x01) {

                // Result frame with the metrics the scale computed; it is used only in
                // scale-calculation mode and only while a record is in progress.
                if (!_is_app_calc) {
                    if (_weightData == null) {
                        continue;
                    } else {
                        Integer adc = (Integer)o.get("adc");

                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;

                        _weightData.imp = adc;
                        _weightData.bmi = (double)o.get("bmi");
                        _weightData.bodyFatPercent = (double)o.get("fatRate");
                        _weightData.subcutaneousFatPercent = (double)o.get("subcutaneousFat");
                        _weightData.visceralFat = (double)o.get("visceralFat");
                        _weightData.musclePercent = (double)o.get("muscle");
                        // The decoded bmr is a Double; it is unboxed and then truncated to int.
                        _weightData.bmr = (int)(double)o.get("bmr");
                        _weightData.boneMass = (double)o.get("boneMass");
                        _weightData.moisturePercent = (double)o.get("moisture");
                        _weightData.physicalAge = (int)o.get("physicalAge");
                        _weightData.proteinPercent = (double)o.get("proteinRate");

                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }

                        // Marks the measurement as finished, so the timer callback (already
                        // stopped) and later readings cannot post again.
                        _isCall = true;

                        // data_calc_type 1 marks these metrics as coming from the scale rather
                        // than ICAlgorithmManager.
                        _weightData.data_calc_type = 1;

                        // The skeletal-muscle value is not in the frame, so it is still computed
                        // locally from the scale's impedance and the user's data.
                        _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle((int)_weightData.imp, 0, self.userInfo.sex.ordinal(), self.userInfo.age, _weightData.weight_kg, self.userInfo.height, self.userInfo.bfaType.ordinal(), self.userInfo.peopleType.ordinal());

                        _weightData.time = System.currentTimeMillis() / 1000;

                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }
                }

            }
        }

        // The list is empty only when decoding produced nothing, so the raw bytes are logged as
        // hex.
        if (list.size() == 0) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
        }
    }

    /**
     * Device code sent as "device_type" in every command. A scale with temperature gives 3 when
     * connected and 1 otherwise; a fat scale or balance gives 2 when connected and 0 otherwise;
     * any other type gives 0.
     */
    private Integer getDeviceType() {
        ICDeviceType type = this.scanInfo.type;
        switch (type) {
            case ICDeviceTypeFatScaleWithTemperature: {
                if (this.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 3;
                } else {
                    return 1;
                }
            }
            case ICDeviceTypeFatScale: {
                if (this.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 2;
                } else {
                    return 0;
                }
            }
            case ICDeviceTypeBalance: {
                if (this.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 2;
                } else {
                    return 0;
                }
            }
            default:
                return 0;
        }
    }

    /**
     * Command 0x01. It always goes through the queue, whatever the write mode.
     */
    private void readHistoryData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceType());
        List<byte[]> datas = _protocolHandler.encodeData(data, 0x01);
        addWriteDatasNoEventId(datas);
    }

    /**
     * Command 0x02 with the user's sex ordinal, age, height and user index. In
     * write-without-response mode every packet is written at once with no queue or
     * acknowledgement; otherwise the batch is queued and the 0xCC ack completes it.
     */
    private void updateUserInfo() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceType());
        data.put("sex", userInfo.sex.ordinal());
        data.put("age", userInfo.age);
        data.put("height", userInfo.height);
        data.put("user_index", self.userInfo.userIndex);
        List<byte[]> datas = _protocolHandler.encodeData(data, 0x02);

        if (!_bWriteWithResp) {
            for (byte[] _data : datas) {
                writeData(_data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Command 0x03 with the current time in whole seconds, cast to int; same write-mode split as
     * updateUserInfo.
     */
    private void updateTime() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceType());
        data.put("time", (int)(System.currentTimeMillis() / 1000));
        List<byte[]> datas = _protocolHandler.encodeData(data, 0x03);

        if (!_bWriteWithResp) {
            for (byte[] _data : datas) {
                writeData(_data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Command 0x04 with the unit's protocol value; same write-mode split. onSettingCmdEvent relies
     * on this adding exactly one batch in queued mode.
     */
    private void updateUnit(ICWeightUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s", unit);
        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceType());
        data.put("unit", unit.getValue());
        List<byte[]> datas = _protocolHandler.encodeData(data, 0x04);

        if (!_bWriteWithResp) {
            for (byte[] _data : datas) {
                writeData(_data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Command 0x05; the scale's reply arrives as a 0x05 frame and fills _points.
     */
    private void getPointInfo() {
        ICLoggerHandler.logInfo(device.getMacAddr(), "get point info");
        HashMap<String, Object> data = new HashMap<>();
        data.put("device_type", getDeviceType());
        List<byte[]> datas = _protocolHandler.encodeData(data, 0x05);

        if (!_bWriteWithResp) {
            for (byte[] _data : datas) {
                writeData(_data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            }
        } else {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Any change of the adapter state ends the worker, whatever the new state is.
     */
    public void onBleStateChange(ICBleState state) {
        postWorkerOver();
    }

    /**
     * Connected leads to service discovery. Any other state stops the timer, clears the stabilized
     * flag, ends the worker and posts Disconnected; the other flags are left as they are.
     */
    public void onConnectState(ICDeviceConnectState state, Exception e) {
        if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {

            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;

            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * The service list and error are not checked; characteristics are always requested for the one
     * known service.
     */
    public void onDiscoverServices(List<String> services, Exception e) {
        discoverCharacteristics(SERVICE_UUID);
    }

    /**
     * The Write property bit on the write characteristic selects queued writes with response.
     * Notifications are turned on before the first commands are sent, so their replies can arrive.
     */
    public void onDiscoverCharacteristics(String serviceUuid, List<ICBleCharacteristicModel> characteristics, Exception e) {
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {

            for (ICBleCharacteristicModel model : characteristics) {
                if (model.characteristic.equalsIgnoreCase(CHARACTERISTICS_WRITE_UUID) && (model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue()) > 0) {

                    _bWriteWithResp = true;
                }
            }

            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);

            // In queued mode each command is sent once and Connected is posted when the type-3 ack
            // succeeds.
            if (_bWriteWithResp) {
                updateUserInfo();
                updateTime();
                updateUnit(userInfo.weightUnit);
            } else {
                // No acknowledgement is tracked in this mode, so each command is written twice
                // back to back and Connected is posted right away.
                updateUserInfo();
                updateUserInfo();
                updateTime();
                updateTime();
                updateUnit(userInfo.weightUnit);
                updateUnit(userInfo.weightUnit);

                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            }

        } else {
            cancelConnect();
        }
    }

    public void onUploadData(byte[] data, String serviceUuid, ICBleCharacteristicModel characteristic, Exception e) {
        // Frames from any other service are ignored.
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {

            boolean isDeal = false;

            // a 20-byte frame starting with 0xAC and carrying 0xFF in its third byte is held back
            // and fed to the protocol together with the following frame that starts with 0x01
            if (data.length == 20) {
                ICStreamBuffer buffer = ICStreamBuffer.createWithData(data);
                Integer flag = 0;
                flag = buffer.ReadByte();

                if (flag != null && flag == 0xAC) {
                    // The second byte is skipped so the third byte is the one tested.
                    buffer.Skip(1);
                    flag = buffer.ReadByte();
                    if (flag != null && flag == 0xff) {
                        _historyData = data;
                        isDeal = true;
                    }
                } else if (flag != null && flag == 0x01) {
                    // A 0x01-led frame with no held frame takes the normal path below.
                    if (_historyData != null && _historyData.length > 0) {
                        // The held frame is added first and its result is discarded; only the
                        // packet returned after the second frame is handled. The hold is then
                        // cleared, so each held frame is used once.
                        _protocolHandler.addData(_historyData);
                        ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
                        _historyData = null;
                        handlePacketData(packetData, characteristic.characteristic);
                        isDeal = true;
                    }
                }
            }

            if (isDeal == false) {

                ICBleProtocolPacketData packetData = _protocolHandler.addData(data);

                handlePacketData(packetData, characteristic.characteristic);
            }
        }
    }

    /**
     * Every write result, including a failed one (e is not checked), moves the queue on.
     */
    public void onWriteResult(String serviceUuid, ICBleCharacteristicModel characteristic, Exception e) {
        writeNext();
    }

    /**
     * User info is always resent; the unit is sent only when it changed.
     */
    public void onUpdateUserInfo(ICUserInfo userInfo, ICUserInfo oldUserInfo) {
        updateUserInfo();
        if (userInfo.weightUnit != oldUserInfo.weightUnit) {
            updateUnit(userInfo.weightUnit);
        }
    }

    /**
     * Only the scale-unit setting is supported; every other code gets a not-supported reply. The
     * eventId is attached to the batch updateUnit just queued, found by comparing queue sizes, so
     * the 0xCC ack reports to this request. In write-without-response mode nothing is queued and
     * no feedback is posted.
     */
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishCode code, Object args) {
        if (code == ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICWeightUnit unit = (ICWeightUnit)args;
            self.userInfo.weightUnit = unit;
            int count = _writeDatas.size();
            updateUnit(unit);
            if (_bWriteWithResp && _writeDatas.size() > count) {
                _writeDatas.get(_writeDatas.size() - 1).eventId = eventId;
            }
        } else {
            postFeedBackSettingEvent(eventId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
