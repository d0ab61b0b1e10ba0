/*
 * Turns broadcast packets from a scale into weight, body-composition and left/right balance
 * records, with no connection or writes involved. initWorker posts a connected event and starts
 * scanning; each scan result's manufacturer bytes go to onScanDevice, then into a scale protocol
 * handler, and complete packets are decoded into maps that handlePacketData dispatches by
 * package_type. Realtime packets post unstable weights, stable packets post the weight and arm a
 * delayed final record, impedance packets compute or collect body metrics and post a final record,
 * and balance packets split the stored stable weight into left and right parts. These paths share
 * _weightData, _bStabilized, _isCall, _weightDataCopy and _weightCenterData, and a realtime packet
 * arriving after stabilization resets them to start the next weighing.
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
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ICWeightScaleBroadcastBM02Woker extends ICBaseWorker {
    /**
     * GATT service and characteristic UUIDs in the Bluetooth base-UUID form, holding the 16-bit
     * values FFB0 to FFB3.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_READ_UUID = "0000FFB3-0000-1000-8000-00805F9B34FB";

    private ArrayList<ICBleWriteDataObject> _writeDatas;
    private boolean _isWriting;
    private boolean _bWriteWithResp;
    /**
     * True once a final, stabilized record has been posted for the current weighing. It blocks
     * delayCall, stopDelayAndCall, 0xA9 packets and the 0xCB/0xAB group until a 0xCE/0xAE realtime
     * packet clears it.
     */
    private boolean _isCall;
    /**
     * Set by the first stable packet of a weighing; while set, further stable packets only re-arm
     * the delayed post, and the next realtime packet treats the weighing as finished.
     */
    private boolean _bStabilized;
    /**
     * Timer armed by delayCall; stopped and nulled whenever a final record is posted by another
     * path, so only one final post happens per weighing.
     */
    private ICTimer _delayTimer;
    private boolean _is_get_point;
    private int _point_src;
    private int _point_kg;
    private int _point_lb;
    private int _point_st;
    /**
     * Last temperature reported by a 0xCA, 0xCE or 0xA9 packet; copied into every final record so
     * the value survives even if _weightData is recreated.
     */
    private double _temperature;

    /**
     * Record being built for the current weighing; null between a final post and the next stable
     * or realtime packet, which each recreate it with the user's bfaType.
     */
    private ICWeightData _weightData;
    /**
     * Starts true in initWorker, and a 0x10 packet sets it true again. While true, impedance is
     * turned into metrics locally from the raw adc, and the scale's analysed packets 0xFE and 0xFB
     * are skipped.
     */
    private boolean _is_app_calc;
    private boolean _bWriteUser;

    /**
     * Left/right balance record. A fresh instance is created after every final post and cleared by
     * a realtime reset or a locked balance packet, so balance packets fill it only between a final
     * post and the next lock.
     */
    private ICWeightCenterData _weightCenterData;
    /**
     * Same object reference as _weightData, not a clone, taken when stable data changes. It keeps
     * the total weight and lb precision that the balance split subtracts from, even after
     * _weightData is nulled.
     */
    private ICWeightData _weightDataCopy;

    /**
     * Collects the 8-byte fragments from advertisements and decodes complete packets into lists of
     * field maps.
     */
    private ICBleProtocol _protocolHandler;
    private Integer _writeIndex;

    /**
     * Resets all per-session state, then posts the connected event immediately, before any data
     * has arrived, and starts scanning; from then on, data reaches this worker only through
     * onScanDevice.
     */
    @Override
    public void initWorker() {
        _is_get_point = false;
        _isCall = false;
        _bWriteWithResp = false;
        _isWriting = false;
        _temperature = 0;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;

        _bWriteUser = false;
        _bStabilized = false;
        _is_app_calc = true;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScale);
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        this.startScan();
    }

    @Override
    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    // 将磅数拆分为 [英石, 剩余磅数]
    private List toStLb(double lb) {
        // The cast truncates toward zero. For example, 150.5 lb gives 150.5 / 14 = 10.75, so i =
        // 10 and the remainder is 150.5 - 140 = 10.5, giving [10, 10.5]; a negative -3 lb gives
        // [0, -3]. Element 0 is an Integer and element 1 a Double, which callers unbox with (int)
        // and (double).
        int i = (int) (lb / 14.0);
        List ret = new ArrayList<>();
        ret.add(i);
        ret.add(lb - (i * 14));
        return ret;
    }


    /**
     * Schedules the final record for a stable weight instead of posting it at once. It returns
     * false without arming anything if a final record was already posted. Because each stable
     * packet calls it again and it cancels the previous timer first, the post happens only once
     * stable packets stop for the whole delay. It requires _weightData to be non-null, since it
     * clones it.
     */
    public boolean delayCall() {
        if (_isCall) {
            return false;
        }
        stopDelayCall();
        // The snapshot is taken now, with BMI from the current weight, height, bfaType ordinal and
        // peopleType ordinal; changes made to _weightData after arming are not in it unless
        // delayCall runs again.
        final ICWeightData tempData = _weightData.clone();
        tempData.isStabilized = true;
        tempData.temperature = _temperature;
        Integer height = this.userInfo.height;
        tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
        tempData.time = System.currentTimeMillis() / 1000;
        _delayTimer = ICTimer.create(5000, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                // The timer stops itself and clears the field so later stopDelayCall calls see no
                // pending post.
                if (_delayTimer != null) {
                    _delayTimer.stop();
                    _delayTimer = null;
                }
                _isCall = true;
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
                // A fresh balance record is created only after the final weight is out, which is
                // what lets the 0xA0/0xA4/0xC0/0xC4 packets start filling it.
                _weightCenterData = new ICWeightCenterData();
            }
        });
        _delayTimer.start();


        return true;
    }

    /**
     * Posts the same stabilized record that delayCall would, but immediately, cancelling the
     * pending timer. It also nulls _weightData so the next packet starts a fresh record. Balance
     * packets call it when a stable weight is waiting, so the final weight always goes out before
     * left/right data.
     */
    public void stopDelayAndCall () {
        if (_isCall) {
            return ;
        }
        stopDelayCall();
        ICWeightData tempData = _weightData.clone();
        tempData.isStabilized = true;
        tempData.temperature = _temperature;
        Integer height = this.userInfo.height;
        tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
        tempData.time = System.currentTimeMillis() / 1000;
        _isCall = true;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
        _weightCenterData = new ICWeightCenterData();
        _weightData = null;
    }
    /**
     * Cancels a pending delayed post without posting anything; callers that post their own final
     * record use it to avoid a second post.
     */
    public void stopDelayCall() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
    }

    /**
     * Only a Perfect packet is decoded; Error and VerifyError are logged, and any other status
     * returned by the protocol handler is ignored. One decoded packet can yield several maps, each
     * handled in turn.
     */
    private void handlePacketData(ICBleProtocolPacketData data, String tag) {
        if (data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            String macAddr = this.device.getMacAddr();
            ICLoggerHandler.logWarn(macAddr, "packet data error");
        } else if (data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> arr = this._protocolHandler.decodeData(data.data, 0);
            for (Map<String, Object> dic : arr) {
                Integer packageType = (Integer) dic.get("package_type");
                {
                    // The whole decoded list is logged once per map, so a packet with two maps
                    // logs it twice.
                    ICLoggerHandler.logInfo(this.device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(arr));
                }

                // Stable-weight packets: 0xCA carries a has_temperature flag and temperature, 0xAA
                // carries weight only.
                if (packageType == 0xCA || packageType == 0xAA) {
                    // 稳定数据
                    if (!_bStabilized) {
                        // The record may have been nulled by a final post or never created if no
                        // realtime packet came first.
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = this.userInfo.bfaType;
                        }

                        double weight_kg = (double) dic.get("weight_kg");
                        double weight_lb = (double) dic.get("weight_lb");
                        Integer weight_st = (Integer) dic.get("weight_st");
                        double weight_st_lb = (double) dic.get("weight_st_lb");
                        Integer weight_g = (Integer) dic.get("weight_g");
                        Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                        Integer lb_scale_division = (Integer) dic.get("lb_scale_division");
                        Integer precision = (Integer) dic.get("precision");

                        // changed starts true because this branch is reached only while
                        // _bStabilized is false, so the first stable reading is always posted even
                        // if it equals the last realtime weight.
                        boolean changed = !this._bStabilized;
                        this._bStabilized = true;

                        if (packageType == 0xCA) {
                            Integer has_temperature = (Integer) dic.get("has_temperature");
                            if (Math.abs(weight_kg - this._weightData.weight_kg) > 0.0001f) {
                                changed = true;
                            }

                            // Temperature updates only when it moves by more than 0.001; for
                            // example, 36.5 followed by 36.5005 keeps 36.5 and does not count as a
                            // change.
                            if (has_temperature == 1) {
                                double temperature = (double) dic.get("temperature");
                                if (Math.abs(temperature - this._weightData.temperature) > 0.001f) {
                                    _temperature = temperature;
                                    _weightData.temperature = temperature;
                                    changed = true;
                                }
                            }

                        } else {
                            if (Math.abs(weight_kg - this._weightData.weight_kg) > 0.0001f) {
                                changed = true;
                            }
                        }

                        if (changed) {
                            this._weightData.weight_g = weight_g;
                            this._weightData.kg_scale_division = kg_scale_division;
                            this._weightData.lb_scale_division = lb_scale_division;
                            this._weightData.precision_kg = precision;
                            this._weightData.precision_st_lb = precision;
                            this._weightData.precision_lb = precision;
                            this._weightData.weight_kg = weight_kg;
                            this._weightData.weight_lb = weight_lb;
                            this._weightData.weight_st = weight_st;
                            this._weightData.weight_st_lb = weight_st_lb;
                            // Keeps a reference to the stable record for the balance split; later
                            // writes through _weightData, such as BMI or impedance, are visible
                            // through this copy until _weightData is replaced.
                            this._weightDataCopy = _weightData;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                            // Arms the delayed final post; an impedance packet or a balance packet
                            // may post the final record earlier and cancel this timer.
                            this.delayCall();
                        }

                    } else {
                        // Later stable packets only restart the delay. The return leaves
                        // handlePacketData, so any later map from the same packet and the
                        // empty-result log are skipped.
                        this.delayCall();
                        return;
                    }

                } else if (packageType == 0xCE || packageType == 0xAE) {
                    // 实时数据
                    //清理
                    {
                        // A realtime packet after stabilization means the previous weighing is
                        // over. If its final record was never posted, the current record is posted
                        // now as stabilized; then it is dropped so this packet starts a new one.
                        if (_bStabilized) {
                            this.stopDelayCall();
                            if (!this._isCall) {
                                if (this._weightData != null) {
                                    this._weightData.isStabilized = true;
                                    this._weightData.temperature = this._temperature;
                                    this._weightData.time = System.currentTimeMillis() / 1000;
                                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                                }
                            }
                            _weightData = null;
                        }
                        // These flags are cleared on every realtime packet, stabilized or not, so
                        // balance data and the final-post guard never carry into the next
                        // weighing.
                        _isCall = false;
                        _bStabilized = false;
                        _weightCenterData = null;
                        _weightDataCopy = null;
                    }


                    // Recreated when the reset above or a final post left it null.
                    if (this._weightData == null) {
                        this._weightData = new ICWeightData();
                        this._weightData.bfa_type = this.userInfo.bfaType;
                    }

                    double weight_kg = (double) dic.get("weight_kg");
                    double weight_lb = (double) dic.get("weight_lb");
                    Integer weight_st = (Integer) dic.get("weight_st");
                    double weight_st_lb = (double) dic.get("weight_st_lb");
                    Integer precision = (Integer) dic.get("precision");
                    Integer weight_g = (Integer) dic.get("weight_g");
                    Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dic.get("lb_scale_division");

                    Integer has_temperature = (Integer) dic.get("has_temperature");

                    // Realtime updates are posted only on change. A weight move larger than 0.0001
                    // kg counts, and for 0xCE so does a temperature move larger than 0.001. For
                    // example, 60.00 kg twice posts once, and a following 60.05 kg posts again.
                    boolean changed = false;
                    if (packageType == 0xCE) {
                        if (Math.abs(weight_kg - this._weightData.weight_kg) > 0.0001f) {
                            changed = true;
                        }

                        if (has_temperature == 1) {
                            double temperature = (double) dic.get("temperature");
                            if (Math.abs(temperature - this._weightData.temperature) > 0.001f) {
                                _temperature = temperature;
                                _weightData.temperature = temperature;
                                changed = true;
                            }
                        }

                    } else {
                        if (Math.abs(weight_kg - this._weightData.weight_kg) > 0.0001f) {
                            changed = true;
                        }
                    }

                    if (changed) {
                        this._weightData.weight_g = weight_g;
                        this._weightData.kg_scale_division = kg_scale_division;
                        this._weightData.lb_scale_division = lb_scale_division;
                        this._weightData.precision_kg = precision;
                        this._weightData.precision_st_lb = precision;
                        this._weightData.precision_lb = precision;
                        this._weightData.weight_kg = weight_kg;
                        this._weightData.weight_lb = weight_lb;
                        this._weightData.weight_st = weight_st;
                        this._weightData.weight_st_lb = weight_st_lb;
                        this._weightData.time = System.currentTimeMillis() / 1000;
                        // Marked unstable, with its own timestamp, so receivers can tell live
                        // readings from the final record.
                        this._weightData.isStabilized = false;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                    }

                } else if (packageType == 0xA9) {
                    // 实时数据(含温度)
                    if (_isCall) {
                        // Ignored after a final post; unlike 0xCE/0xAE, this packet does not reset
                        // the weighing, so it cannot start a new cycle.
                        return;
                    }

                    double temperature = (double) dic.get("temperature");
                    double weight_kg = (double) dic.get("weight_kg");
                    double weight_lb = (double) dic.get("weight_lb");
                    Integer weight_st = (Integer) dic.get("weight_st");
                    double weight_st_lb = (double) dic.get("weight_st_lb");
                    Integer weight_g = (Integer) dic.get("weight_g");
                    Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) dic.get("lb_scale_division");
                    Integer precision = (Integer) dic.get("precision");

                    if (this._weightData == null) {
                        this._weightData = new ICWeightData();
                        this._weightData.bfa_type = this.userInfo.bfaType;
                    }
                    // Temperature is taken from every 0xA9 packet, but a post happens only when
                    // the weight changes, so a temperature-only change updates the record silently
                    // and reaches receivers with the next posted record.
                    _temperature = temperature;
                    this._weightData.temperature = _temperature;

                    if (Math.abs(weight_kg - this._weightData.weight_kg) > 0.0001f) {
                        this._weightData.weight_g = weight_g;
                        this._weightData.kg_scale_division = kg_scale_division;
                        this._weightData.lb_scale_division = lb_scale_division;
                        this._weightData.precision_kg = precision;
                        this._weightData.precision_st_lb = precision;
                        this._weightData.precision_lb = precision;
                        this._weightData.weight_kg = weight_kg;
                        this._weightData.weight_lb = weight_lb;
                        this._weightData.weight_st = weight_st;
                        this._weightData.weight_st_lb = weight_st_lb;
                        this._weightData.isStabilized = false;
                        this._weightData.time = System.currentTimeMillis() / 1000;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                    }

                } else if (packageType == 0xA0) {
                    // 实时偏载包
                    if (this._weightDataCopy != null) {
                        if (!this._isCall) {
                            if (this._bStabilized) {
                                this.stopDelayAndCall();
                            }
                        }
                    }
                    // The do/while(false) lets each missing precondition break out to the next map
                    // without nesting.
                    do {
                        if (_weightCenterData == null) {
                            break;
                        }
                        if (_weightDataCopy == null) {
                            break;
                        }
                        // The packet's own right-side and per-side lb/st values are read but not
                        // used; the right side is derived from the stable total below.
                        double weight_kg_l = (double) dic.get("weight_kg_l");
                        double weight_lb_l = (double) dic.get("weight_lb_l");
                        int weight_st_l = (Integer) dic.get("weight_st_l");
                        double weight_st_lb_l = (double) dic.get("weight_st_lb_l");
                        double weight_kg_r_src = (double) dic.get("weight_kg_r");
                        double weight_lb_r = (double) dic.get("weight_lb_r");
                        int weight_st_r = (Integer) dic.get("weight_st_r");
                        double weight_st_lb_r = (double) dic.get("weight_st_lb_r");
                        int precision = (int) dic.get("precision");
                        int percent_l = (int) dic.get("weight_percent_l");
                        int percent_r = (int) dic.get("weight_percent_r");
                        Integer weight_g_l = (Integer) dic.get("weight_g_l");
                        Integer weight_g_r = (Integer) dic.get("weight_g_r");
                        Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                        Integer lb_scale_division = (Integer) dic.get("lb_scale_division");
                        // A left weight within 0.001 kg of the last one is a repeat; the return
                        // leaves handlePacketData entirely, skipping any later maps in this
                        // packet.
                        if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                            return;
                        }
                        // Right kg is the stable total minus the left reading; for example, a 70.0
                        // kg total with 33.2 kg on the left gives 36.8 kg on the right.
                        double weight_kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.isStabilized = false;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        // The 0xA0/0xA4 packets report kg_scale_division as 0, while 0xC0/0xC4
                        // report 3; the lb division comes from the stable record.
                        _weightCenterData.kg_scale_division = 0;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = percent_l;
                        _weightCenterData.rightPercent = percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = weight_kg_r;

                        // Left lb is recomputed from left kg at the stable record's lb precision,
                        // and right lb is the stable lb total minus it. For example, a 154.4 lb
                        // total with 73.2 lb on the left gives 81.2 lb on the right, which toStLb
                        // splits into [5, 11.2].
                        double weight_lb_l_new = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        weight_lb_r = _weightDataCopy.weight_lb - weight_lb_l_new;
                        List st_lbR = toStLb(weight_lb_r);
                        double weight_st_lb_rr = (double) st_lbR.get(1);
                        int weight_st_rr = (int) st_lbR.get(0);
                        List st_lbL = toStLb(weight_lb_l_new);
                        double weight_st_lb_ll = (double) st_lbL.get(1);
                        int weight_st_ll = (int) st_lbL.get(0);
                        _weightCenterData.left_weight_lb = weight_lb_l_new;
                        _weightCenterData.right_weight_lb = weight_lb_r;
                        _weightCenterData.left_weight_st = weight_st_ll;
                        _weightCenterData.right_weight_st = weight_st_rr;
                        _weightCenterData.left_weight_st_lb = weight_st_lb_ll;
                        _weightCenterData.right_weight_st_lb = weight_st_lb_rr;
                        // The kg precision comes from this packet, and the lb and st precisions
                        // come from the stable record, matching the values the lb figures were
                        // derived from.
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        // A clone is posted because _weightCenterData keeps being updated by later
                        // packets.
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                    } while (false);
                } else if (packageType == 0xA4) {
                    // 锁定的偏载包
                    if (this._weightDataCopy != null) {
                        if (!this._isCall) {
                            if (this._bStabilized) {
                                // Same early final post as for 0xA0, so a locked balance packet
                                // arriving before the timer still sees the final weight go out
                                // first.
                                this.stopDelayAndCall();
                            }
                        }
                    }
                    do {
                        if (_weightCenterData == null) {
                            break;
                        }
                        if (_weightDataCopy == null) {
                            break;
                        }
                        double weight_kg_l = (double) dic.get("weight_kg_l");
                        double weight_lb_l = (double) dic.get("weight_lb_l");
                        int weight_st_l = (Integer) dic.get("weight_st_l");
                        double weight_st_lb_l = (double) dic.get("weight_st_lb_l");
                        double weight_kg_r_src = (double) dic.get("weight_kg_r");
                        double weight_lb_r = (double) dic.get("weight_lb_r");
                        int weight_st_r = (Integer) dic.get("weight_st_r");
                        double weight_st_lb_r = (double) dic.get("weight_st_lb_r");
                        int precision = (int) dic.get("precision");
                        int percent_l = (int) dic.get("weight_percent_l");
                        int percent_r = (int) dic.get("weight_percent_r");
                        Integer weight_g_l = (Integer) dic.get("weight_g_l");
                        Integer weight_g_r = (Integer) dic.get("weight_g_r");
                        Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                        Integer lb_scale_division = (Integer) dic.get("lb_scale_division");

                        // A locked packet is not checked for a repeated left weight, so it always
                        // posts once while the balance record exists.
                        double weight_kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        // Marked stable, in contrast to the realtime balance packets.
                        _weightCenterData.isStabilized = true;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = 0;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = percent_l;
                        _weightCenterData.rightPercent = percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = weight_kg_r;

                        double weight_lb_l_new = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        weight_lb_r = _weightDataCopy.weight_lb - weight_lb_l_new;
                        List st_lbR = toStLb(weight_lb_r);
                        double weight_st_lb_rr = (double) st_lbR.get(1);
                        int weight_st_rr = (int) st_lbR.get(0);
                        List st_lbL = toStLb(weight_lb_l_new);
                        double weight_st_lb_ll = (double) st_lbL.get(1);
                        int weight_st_ll = (int) st_lbL.get(0);
                        _weightCenterData.left_weight_lb = weight_lb_l_new;
                        _weightCenterData.right_weight_lb = weight_lb_r;
                        _weightCenterData.left_weight_st = weight_st_ll;
                        _weightCenterData.right_weight_st = weight_st_rr;
                        _weightCenterData.left_weight_st_lb = weight_st_lb_ll;
                        _weightCenterData.right_weight_st_lb = weight_st_lb_rr;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;

                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                        // Clearing the record ends balance reporting for this weighing; later
                        // balance packets break out at the null check until a new final post
                        // creates a fresh record.
                        _weightCenterData = null;
                    } while (false);

                } else if (packageType == 0xC0) {
                    // 实时偏载包
                    if (this._weightDataCopy != null) {
                        // Same early final post as for 0xA0, so the balance record exists before
                        // the split.
                        if (!this._isCall) {
                            if (this._bStabilized) {
                                this.stopDelayAndCall();
                            }
                        }
                    }
                    do {
                        if (_weightCenterData == null) {
                            break;
                        }
                        if (_weightDataCopy == null) {
                            break;
                        }
                        double weight_kg_l = (double) dic.get("weight_kg_l");
                        double weight_lb_l = (double) dic.get("weight_lb_l");
                        int weight_st_l = (Integer) dic.get("weight_st_l");
                        double weight_st_lb_l = (double) dic.get("weight_st_lb_l");
                        double weight_kg_r_src = (double) dic.get("weight_kg_r");
                        double weight_lb_r = (double) dic.get("weight_lb_r");
                        int weight_st_r = (Integer) dic.get("weight_st_r");
                        double weight_st_lb_r = (double) dic.get("weight_st_lb_r");
                        int precision = (int) dic.get("precision");
                        int percent_l = (int) dic.get("weight_percent_l");
                        int percent_r = (int) dic.get("weight_percent_r");
                        Integer weight_g_l = (Integer) dic.get("weight_g_l");
                        Integer weight_g_r = (Integer) dic.get("weight_g_r");
                        Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                        Integer lb_scale_division = (Integer) dic.get("lb_scale_division");

                        // Unlike 0xA0, a repeated left weight only breaks out of this map, so
                        // later maps in the same packet are still handled.
                        if (Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                            break;
                        }
                        _weightCenterData.isStabilized = false;
                        double weight_kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        // Fixed at 3 for this packet family, where 0xA0/0xA4 use 0.
                        _weightCenterData.kg_scale_division = 3;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = percent_l;
                        _weightCenterData.rightPercent = percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = weight_kg_r;

                        double weight_lb_l_new = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        weight_lb_r = _weightDataCopy.weight_lb - weight_lb_l_new;
                        List st_lbR = toStLb(weight_lb_r);
                        double weight_st_lb_rr = (double) st_lbR.get(1);
                        int weight_st_rr = (int) st_lbR.get(0);
                        List st_lbL = toStLb(weight_lb_l_new);
                        double weight_st_lb_ll = (double) st_lbL.get(1);
                        int weight_st_ll = (int) st_lbL.get(0);
                        _weightCenterData.left_weight_lb = weight_lb_l_new;
                        _weightCenterData.right_weight_lb = weight_lb_r;
                        _weightCenterData.left_weight_st = weight_st_ll;
                        _weightCenterData.right_weight_st = weight_st_rr;
                        _weightCenterData.left_weight_st_lb = weight_st_lb_ll;
                        _weightCenterData.right_weight_st_lb = weight_st_lb_rr;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());

                    } while (false);
                } else if (packageType == 0xC4) {
                    // 锁定的偏载包
                    if (this._weightDataCopy != null) {
                        // Same early final post as the other balance packets.
                        if (!this._isCall) {
                            if (this._bStabilized) {
                                this.stopDelayAndCall();
                            }
                        }
                    }
                    do {
                        if (_weightCenterData == null) {
                            break;
                        }
                        if (_weightDataCopy == null) {
                            break;
                        }
                        double weight_kg_l = (double) dic.get("weight_kg_l");
                        double weight_lb_l = (double) dic.get("weight_lb_l");
                        int weight_st_l = (Integer) dic.get("weight_st_l");
                        double weight_st_lb_l = (double) dic.get("weight_st_lb_l");
                        double weight_kg_r_src = (double) dic.get("weight_kg_r");
                        double weight_lb_r = (double) dic.get("weight_lb_r");
                        int weight_st_r = (Integer) dic.get("weight_st_r");
                        double weight_st_lb_r = (double) dic.get("weight_st_lb_r");
                        int precision = (int) dic.get("precision");
                        int percent_l = (int) dic.get("weight_percent_l");
                        int percent_r = (int) dic.get("weight_percent_r");
                        Integer weight_g_l = (Integer) dic.get("weight_g_l");
                        Integer weight_g_r = (Integer) dic.get("weight_g_r");
                        Integer kg_scale_division = (Integer) dic.get("kg_scale_division");
                        Integer lb_scale_division = (Integer) dic.get("lb_scale_division");

                        // Same split as 0xA4, again with no repeat check, and marked stable.
                        double weight_kg_r = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.isStabilized = true;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = 3;
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = percent_l;
                        _weightCenterData.rightPercent = percent_r;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = weight_kg_r;

                        double weight_lb_l_new = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        weight_lb_r = _weightDataCopy.weight_lb - weight_lb_l_new;
                        List st_lbR = toStLb(weight_lb_r);
                        double weight_st_lb_rr = (double) st_lbR.get(1);
                        int weight_st_rr = (int) st_lbR.get(0);
                        List st_lbL = toStLb(weight_lb_l_new);
                        double weight_st_lb_ll = (double) st_lbL.get(1);
                        int weight_st_ll = (int) st_lbL.get(0);
                        _weightCenterData.left_weight_lb = weight_lb_l_new;
                        _weightCenterData.right_weight_lb = weight_lb_r;
                        _weightCenterData.left_weight_st = weight_st_ll;
                        _weightCenterData.right_weight_st = weight_st_rr;
                        _weightCenterData.left_weight_st_lb = weight_st_lb_ll;
                        _weightCenterData.right_weight_st_lb = weight_st_lb_rr;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());

                        // Ends balance reporting until the next final post, as for 0xA4.
                        _weightCenterData = null;
                    } while (false);

                } else if (packageType == 0xCB || packageType == 0xAB) {
                    // The whole 0xCB/0xAB group is ignored after a final post; continue moves on
                    // to the next map rather than leaving the method.
                    if (_isCall) {
                        continue;
                    }

                    // The sub-type selects raw impedance (0xFD or 0xA001), impedance already
                    // analysed by the scale (0xFE), or the scale's finish signal (0xFB); the
                    // payload map carries that sub-type's fields.
                    Integer subpackage_type = (Integer) dic.get("type");
                    Map payload = (Map) dic.get("data");
                    if (subpackage_type == 0x0000FD || subpackage_type == 0x00A001) {
                        // 阻抗包
                        if (this._weightData == null) {
                            continue;
                        }
                        Integer state = (Integer) payload.get("state");
                        // State 1 carries an adc impedance value; state 2 ends the measurement
                        // with no impedance.
                        if (state == 1) {
                            Integer adc = (Integer) payload.get("adc");
                            Integer sex = this.userInfo.sex.ordinal();
                            Integer age = this.userInfo.age;
                            Integer height = this.userInfo.height;
                            double weight_kg = this._weightData.weight_kg;

                            // In app-calculation mode, BMI is always stored. A positive adc
                            // produces the full metric set locally and becomes the final record;
                            // an adc of zero or less is only logged, and the delayed post stays
                            // armed.
                            if (this._is_app_calc) {
                                {
                                    this._weightData.bmi = ICAlgorithmManager.getBMI(weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                }

                                if (adc > 0) {
                                    // Cancelled so the stable-weight timer does not post a second
                                    // final record without the metrics.
                                    this.stopDelayCall();

                                    this._weightData.isStabilized = true;
                                    this._weightData.temperature = this._temperature;
                                    this._weightData.time = System.currentTimeMillis() / 1000;
                                    this._weightData.imp = adc;
                                    {
                                        this._weightData.bmi = ICAlgorithmManager.getBMI(weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        // Every metric uses the same inputs: adc, a fixed 0 second
                                        // argument, sex ordinal, age, weight, height, bfaType
                                        // ordinal and peopleType ordinal.
                                        this._weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.visceralFat = ICAlgorithmManager.getVisceralFat(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.musclePercent = ICAlgorithmManager.getMusclePercent(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.bmr = ICAlgorithmManager.getBMR(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.boneMass = ICAlgorithmManager.getBoneMass(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.proteinPercent = ICAlgorithmManager.getProtein(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                        this._weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(adc, 0, sex, age, weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());
                                    }

                                    // Marking called, nulling the record and creating a fresh
                                    // balance record is the common finish of every final post in
                                    // this group.
                                    _isCall = true;
                                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                                    _weightData = null;
                                    _weightCenterData = new ICWeightCenterData();
                                } else {
                                    String macAddr = this.device.getMacAddr();
                                    ICLoggerHandler.logInfo(macAddr, "imp...");
                                }
                            } else {
                                // Without app calculation, only the raw adc is stored; metrics are
                                // expected from 0xFE packets instead.
                                this._weightData.imp = adc;
                            }
                        } else if (state == 2) {

                            // State 2 posts the weight with BMI only as the final record, so a
                            // weighing without impedance ends without waiting for the timer.
                            if (!this._isCall) {
                                this.stopDelayCall();
                                Integer height = this.userInfo.height;
                                double weight_kg = this._weightData.weight_kg;

                                this._weightData.isStabilized = true;
                                this._weightData.temperature = this._temperature;
                                this._weightData.time = System.currentTimeMillis() / 1000;
                                this._weightData.bmi = ICAlgorithmManager.getBMI(weight_kg, height, this.userInfo.bfaType.ordinal(), this.userInfo.peopleType.ordinal());

                                this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                                _isCall = true;
                                _weightData = null;
                                _weightCenterData = new ICWeightCenterData();
                            }
                        }

                    } else if (subpackage_type == 0x0000FE) {
                        // 分析后的阻抗包
                        if (_is_app_calc) {
                            continue;
                        }
                        if (this._weightData == null) {
                            continue;
                        }

                        Integer sub_t = (Integer) payload.get("type");
                        Integer state = (Integer) payload.get("state");
                        // Each packet carries one metric chosen by its payload type from 1 to 10;
                        // type 0, or any type above 10, stores no metric but still marks the
                        // record stabilized.
                        this._weightData.isStabilized = true;
                        this._weightData.temperature = this._temperature;
                        if (sub_t == 0) {

                        } else if (sub_t == 1) {
                            this._weightData.bmi = (double) payload.get("bmi");
                        } else if (sub_t == 2) {
                            this._weightData.bodyFatPercent = (double) payload.get("fatRate");
                        } else if (sub_t == 3) {
                            this._weightData.subcutaneousFatPercent = (double) payload.get("subcutaneousFat");
                        } else if (sub_t == 4) {
                            this._weightData.visceralFat = (Integer) payload.get("visceralFat");
                        } else if (sub_t == 5) {
                            this._weightData.musclePercent = (double) payload.get("muscle");
                        } else if (sub_t == 6) {
                            this._weightData.bmr = (Integer) payload.get("bmr");
                        } else if (sub_t == 7) {
                            this._weightData.boneMass = (double) payload.get("boneMass");
                        } else if (sub_t == 8) {
                            this._weightData.moisturePercent = (double) payload.get("moisture");
                        } else if (sub_t == 9) {
                            this._weightData.physicalAge = (Integer) payload.get("physicalAge");
                        } else if (sub_t == 10) {
                            this._weightData.proteinPercent = (double) payload.get("proteinRate");
                        }

                        // State 1 marks the last analysed packet: the timer is cancelled and the
                        // collected record is posted as final.
                        if (state == 1) {
                            if (_delayTimer != null) {
                                _delayTimer.stop();
                                _delayTimer = null;
                            }
                            _isCall = true;
                            _weightData.time = System.currentTimeMillis() / 1000;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                            _weightData = null;
                            _weightCenterData = new ICWeightCenterData();
                        }
                    } else if (subpackage_type == 0x0000FB) {
                        // Skipped after a final post or in app-calculation mode; otherwise the
                        // record is posted as final exactly as it stands, with no metrics computed
                        // here.
                        if (_isCall || _is_app_calc) {
                            continue;
                        }
                        if (this._weightData == null) {
                            continue;
                        }
                        if (_delayTimer != null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }
                        Integer height = this.userInfo.height;
                        double weight_kg = this._weightData.weight_kg;
                        this._weightData.isStabilized = true;
                        this._weightData.temperature = this._temperature;
                        this._weightData.time = System.currentTimeMillis() / 1000;
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                        _isCall = true;
                        _weightData = null;
                        _weightCenterData = new ICWeightCenterData();
                    }

                } else if (packageType == 0x10) {
                    // A 0x10 packet switches back to local calculation; nothing in this worker
                    // sets the flag false.
                    this._is_app_calc = true;
                }
            }
            // An empty decode of a Perfect packet is logged with its raw bytes in hex.
            if (arr.size() == 0) {
                String macAddr = this.device.getMacAddr();
                ICLoggerHandler.logWarn(macAddr, "decode failed:%s", ICCommon.byte2hex(data.data));
            }
        } else if (data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            String macAddr = this.device.getMacAddr();
            ICLoggerHandler.logWarn(macAddr, "verify data error");
        }
    }

    /**
     * Maps scan type and communication type to a number. A fat scale gives 0 when broadcast and 2
     * when connected, a fat scale with temperature gives 1 or 3, and a balance gives 0 or 2; any
     * other type gives 0. For example, a temperature scale using the connect type returns 3.
     */
    private Integer getDeviceType() {
        ICConstant.ICDeviceType deviceType = this.scanInfo.type;
        switch (deviceType) {
            case ICDeviceTypeFatScale:
                if (this.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) return 2;
                return 0;
            case ICDeviceTypeFatScaleWithTemperature:
                if (this.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) return 3;
                return 1;
            case ICDeviceTypeBalance:
                if (this.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) return 2;
                return 0;
        }
        return 0;
    }

    @Override
    public void stop() {
        // Sets the stop flag before stopping the scan, then reports the worker as finished.
        bStop = true;
        stopScan();
        postWorkerOver();
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState bleState) {
        postWorkerOver();
    }

    @Override
    public void onScanDevice(ICBleUScanDeviceModel model) {
        // Records shorter than 20 bytes, the end of the 8-byte slice at offset 12, are ignored; a
        // 19-byte record is skipped.
        if (model.manfactureData != null && model.manfactureData.length >= 12 + 8) {
            // 厂商数据中偏移 12 处的 8 字节为协议数据
            byte[] data = new byte[8];
            System.arraycopy(model.manfactureData, 12, data, 0, 8);
            // The handler returns a packet status for each fragment; handlePacketData decodes only
            // a Perfect packet, so incomplete data produces no event.
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            handlePacketData(packetData, "BM02");
        }
    }
}
