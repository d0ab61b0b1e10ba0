/*
 * Reads a body scale either over a GATT connection or from advertisement manufacturer data,
 * decodes its packets with the ScaleNew protocol and posts weight, body composition,
 * center-of-gravity, unit-change and history results as upload events. Bytes from notifications
 * and from scans both pass through the one protocol instance into handlePacketData, which
 * dispatches on each decoded package type. The flags _bStabilized and _isCall, together with
 * _weightData, _weightDataCopy and _weightCenterData, order one stand on the scale. An unstable
 * reading resets them, the first stable reading arms a delayed upload, and impedance or center
 * packets upload sooner. That upload then opens center-of-gravity tracking.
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
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICWeightScaleNewWorker extends ICBaseWorker {
    /**
     * Write characteristic under SERVICE_UUID; updateTime and updateUnit send every command here
     * with write-with-response.
     */
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    /**
     * Only service handled: characteristic discovery targets it, and onDiscoverCharacteristics and
     * onUploadData ignore any other service.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    /**
     * Notify characteristic enabled in onDiscoverCharacteristics; scale packets arrive from it
     * through onUploadData.
     */
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";

    /**
     * One protocol instance for the worker's lifetime, shared by the connected and broadcast
     * paths. Both feed raw bytes to addData and pass the result to handlePacketData, and the write
     * helpers use it to encode commands.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * Pending delayed upload armed by delayCall; null when none is armed. Every path that uploads
     * or cancels stops and nulls it, so a stale snapshot cannot fire afterwards.
     */
    private ICTimer _delayTimer;

    /**
     * Center-of-gravity record being filled. A new object is made only right after a weight
     * upload; 0xA4/0xC4 set it back to null after posting, and an unstable weight packet clears
     * it, so live center packets are handled only inside that window.
     */
    ICWeightCenterData _weightCenterData;
    /**
     * Measurement built from live packets. Weight packets create it lazily and every upload path
     * sets it to null, which also turns later 0xA6 packets into no-ops until the next weight
     * packet.
     */
    ICWeightData _weightData;
    /**
     * Alias of _weightData taken when the weight first stabilizes. It outlives the null-out done
     * at upload, so center packets can still read the total kg, lb and precisions; an unstable
     * packet clears it.
     */
    ICWeightData _weightDataCopy;

    boolean _bWriteUser;
    /**
     * True from the first stable weight packet until an unstable packet or a disconnect; it gates
     * the early upload in the center branches and makes later stable packets only re-arm the
     * timer.
     */
    boolean _bStabilized;
    /**
     * True once the weight result of the current stand has been posted; it blocks further
     * delayCall and stopDelayAndCall uploads and 0xA9 handling until a state-0 weight packet
     * resets it.
     */
    boolean _isCall;
    boolean _isSupportPH;
    /**
     * Last temperature from a 0xA9 packet, copied into each uploaded weight snapshot; 0 until one
     * arrives.
     */
    double _temperature;

    /**
     * Resets the measurement flags before any packet can arrive. Broadcast scales have no link, so
     * the worker reports Connected at once and listens to advertisements; other scales go through
     * connect and the discovery chain started in onConnectState.
     */
    @Override
    public void initWorker() {
        _bWriteUser = false;
        _bStabilized = false;
        _isCall = false;
        _temperature = 0;
        _isSupportPH = false;
        // The protocol must exist before startScan or connect, since packets from either path are
        // handed straight to it.
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleNew);
        // stop tests the same communication type to decide how to shut down.
        if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
            this.startScan();
        } else {
            this.connect();
        }
    }

    /**
     * Stops a pending delayed upload before base teardown, so the timer callback cannot post
     * events for a released worker.
     */
    @Override
    public void dealloc() {
        if (this._delayTimer != null) {
            this._delayTimer.stop();
            this._delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Splits pounds into whole stones and leftover pounds at 14 lb per stone; e.g. 165.3 lb gives
     * st = 11 and 165.3 - 154 = 11.3. The list holds an Integer then a Double, the order the
     * callers cast in. The int cast truncates toward zero, so -3 lb gives 0 st and -3 lb.
     */
    private List toStLb(double lb) {
        int st = (int) (lb / 14);
        ArrayList result = new ArrayList();
        result.add(st);
        result.add(lb - st * 14);
        return result;
    }

    /**
     * Arms or re-arms the final upload of the stable weight. Once the result is posted it returns
     * false and does nothing. Otherwise it cancels any armed timer and snapshots _weightData now,
     * so each repeated stable packet restarts the wait with fresh time and temperature, and the
     * upload fires only after the full period passes with no new call. _weightData must be
     * non-null here.
     */
    public boolean delayCall() {
        if (_isCall) {
            return false;
        }
        this.stopDelayCall();
        // The clone keeps the snapshot apart from later edits to _weightData.
        final ICWeightData tempData = this._weightData.clone();
        tempData.isStabilized = true;
        tempData.temperature = this._temperature;
        // Height and algorithm types are read from userInfo at each call, so a profile change made
        // before the snapshot is reflected in its BMI.
        Integer height = userInfo.height;
        tempData.bmi = ICAlgorithmManager.getBMI(this._weightData.weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
        // Time is taken when the timer is armed, not when it fires, in whole seconds.
        tempData.time = System.currentTimeMillis() / 1000;
        // Fires once: the callback stops and drops the timer itself before posting.
        this._delayTimer = ICTimer.create(5000, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                if (ICWeightScaleNewWorker.this._delayTimer != null) {
                    ICWeightScaleNewWorker.this._delayTimer.stop();
                    ICWeightScaleNewWorker.this._delayTimer = null;
                }
                // _isCall is set before posting, so any packet handled afterwards sees the result
                // as done.
                ICWeightScaleNewWorker.this._isCall = true;
                ICWeightScaleNewWorker.this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
                // A fresh center object is created after the weight upload, which enables the
                // center-of-gravity packets that follow. Like stopDelayAndCall, this path clears
                // _weightData.
                ICWeightScaleNewWorker.this._weightCenterData = new ICWeightCenterData();
                ICWeightScaleNewWorker.this._weightData = null;
            }
        });
        this._delayTimer.start();
        return true;
    }

    /**
     * Immediate form of delayCall, used when a center packet shows the person is still on the
     * scale. It takes the same snapshot and BMI but posts now instead of after the timer. It
     * cancels the armed timer first so the weight is not posted twice, and does nothing once
     * _isCall is set. _weightData must be non-null.
     */
    public void stopDelayAndCall() {
        if (_isCall) {
            return;
        }
        this.stopDelayCall();
        ICWeightData tempData = this._weightData.clone();
        tempData.isStabilized = true;
        tempData.temperature = this._temperature;
        Integer height = userInfo.height;
        tempData.bmi = ICAlgorithmManager.getBMI(this._weightData.weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
        tempData.time = System.currentTimeMillis() / 1000;
        this._isCall = true;
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
        // Opening a new center record here lets the center branch that called this run in the same
        // pass, since it checks _weightCenterData right after.
        this._weightCenterData = new ICWeightCenterData();
        this._weightData = null;
    }

    /**
     * Cancels only; it posts nothing and leaves _isCall unchanged.
     */
    public void stopDelayCall() {
        if (this._delayTimer != null) {
            this._delayTimer.stop();
            this._delayTimer = null;
        }
    }

    /**
     * Acts only on a Perfect packet; Error and VerifyError are logged, and any other status is
     * dropped without a log. One packet may decode to several result maps, handled in order. A
     * return inside a branch exits the whole method, so later maps from the same packet are
     * skipped. Each key a branch reads must be present with the cast type, or the unboxing cast
     * throws.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String characteristic) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Offset 0: the whole completed buffer is decoded.
            List<Map<String, Object>> decodeResults = this._protocolHandler.decodeData(packetData.data,0);
            for (Map<String, Object> result : decodeResults) {
                Integer packageType = (Integer) result.get("package_type");
                // Logs the full decoded list once per result map.
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(decodeResults));
                // 0xA0 and 0xC0 are live center-of-gravity readings; they differ only in the
                // kg_scale_division written (0 or 3).
                if (packageType.intValue() == 0xA0) {
                    double weight = (double)result.get("weight_kg_l");
                    double weight_lb_l = (double)result.get("weight_lb_l");
                    int weight_st_l = (int)result.get("weight_st_l");
                    double weight_st_lb_l = (double)result.get("weight_st_lb_l");
                    double weight_kg_r = (double)result.get("weight_kg_r");
                    double weight_lb_r = (double)result.get("weight_lb_r");
                    int weight_st_r = (int)result.get("weight_st_r");
                    double weight_st_lb_r = (double)result.get("weight_st_lb_r");
                    int precision = (int)result.get("precision");
                    int leftPercent = (int)result.get("weight_percent_l");
                    int rightPercent = (int)result.get("weight_percent_r");
                    int left_weight_g = (int)result.get("weight_g_l");
                    int right_weight_g = (int)result.get("weight_g_r");
                    int aKg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");

                    // A center reading after the weight stabilized but before its upload means the
                    // person is still on the scale. The weight is uploaded now rather than after
                    // the timer, and this also creates _weightCenterData for the check below.
                    if(this._weightDataCopy != null && !this._isCall && this._bStabilized){
                        this.stopDelayAndCall();
                    }
                    // Needs both an open center record and the stable total; without the total the
                    // right side cannot be derived.
                    if(this._weightCenterData != null && this._weightDataCopy != null){
                        // A reading whose left kg equals the last one stored within 1e-3 is
                        // skipped, so an unchanged live value is not re-posted; returning here
                        // ends the whole packet.
                        if(Math.abs(weight - this._weightCenterData.left_weight_kg) < 1e-3){
                            return;
                        }
                        // The right side is the stable total minus the reported left side, e.g.
                        // 70.0 kg total and 32.5 kg left gives 37.5 kg right.
                        double right_weight_kg = this._weightDataCopy.weight_kg - weight;

                        //中心点
                        this._weightCenterData.left_weight_g = left_weight_g;
                        this._weightCenterData.right_weight_g = right_weight_g;
                        // Fixed at 0 for this packet type; 0xC0 writes 3 instead.
                        this._weightCenterData.kg_scale_division = 0;
                        // The lb division and the lb and st-lb precisions come from the stable
                        // total, while the kg precision comes from this packet.
                        this._weightCenterData.lb_scale_division = this._weightDataCopy.lb_scale_division;
                        this._weightCenterData.isStabilized = false;
                        this._weightCenterData.time = System.currentTimeMillis() / 1000;
                        this._weightCenterData.leftPercent = leftPercent;
                        this._weightCenterData.rightPercent = rightPercent;
                        this._weightCenterData.left_weight_kg = weight;
                        this._weightCenterData.right_weight_kg = right_weight_kg;

                        // Left lb is converted from kg at the total's lb precision, and right lb
                        // is again total minus left, so the two sides sum to the stable lb value.
                        double left_weight_lb = ICCommon.kg2lb(weight,this._weightDataCopy.precision_lb);
                        double right_weight_lb = this._weightDataCopy.weight_lb - left_weight_lb;

                        // Each side's pounds are split into stones and remainder pounds with
                        // toStLb.
                        List right_weight_stLb = this.toStLb(right_weight_lb);
                        int right_weight_st = (int)right_weight_stLb.get(0);
                        double right_weight_lb2 = (double) right_weight_stLb.get(1);

                        List left_weight_stLb = this.toStLb(left_weight_lb);
                        int left_weight_st = (int)left_weight_stLb.get(0);
                        double left_weight_lb2 = (double) left_weight_stLb.get(1);

                        //lb
                        this._weightCenterData.left_weight_lb = left_weight_lb;
                        this._weightCenterData.right_weight_lb = right_weight_lb;

                        //st
                        this._weightCenterData.left_weight_st = left_weight_st;
                        this._weightCenterData.right_weight_st = right_weight_st;

                        //stlb
                        this._weightCenterData.left_weight_st_lb = left_weight_lb2;
                        this._weightCenterData.right_weight_st_lb = right_weight_lb2;

                        this._weightCenterData.precision_kg = precision;
                        this._weightCenterData.precision_lb = this._weightDataCopy.precision_lb;
                        this._weightCenterData.precision_st_lb = this._weightDataCopy.precision_st_lb;

                        // A clone is posted because _weightCenterData keeps being updated by later
                        // center packets.
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightCenterData.clone());
                    }
                } else if (packageType.intValue() == 0xA4) {
                    double left_weight_kg = (double)result.get("weight_kg_l");
                    double weight_lb_l = (double)result.get("weight_lb_l");
                    int weight_st_l = (int)result.get("weight_st_l");
                    double weight_st_lb_l = (double)result.get("weight_st_lb_l");
                    double weight_kg_r = (double)result.get("weight_kg_r");
                    double weight_lb_r = (double)result.get("weight_lb_r");
                    int weight_st_r = (int)result.get("weight_st_r");
                    double weight_st_lb_r = (double)result.get("weight_st_lb_r");
                    int precision = (int)result.get("precision");
                    int leftPercent = (int)result.get("weight_percent_l");
                    int rightPercent = (int)result.get("weight_percent_r");
                    int left_weight_g = (int)result.get("weight_g_l");
                    int right_weight_g = (int)result.get("weight_g_r");
                    int aKg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");

                    // Same early weight upload as for live center packets.
                    if(this._weightDataCopy != null && !this._isCall && this._bStabilized){
                        this.stopDelayAndCall();
                    }
                    if(this._weightCenterData != null && this._weightDataCopy != null){
                        // Right side again derived as total minus reported left.
                        double right_weight_kg = this._weightDataCopy.weight_kg - left_weight_kg;

                        //中心点
                        this._weightCenterData.left_weight_g = left_weight_g;
                        this._weightCenterData.right_weight_g = right_weight_g;
                        this._weightCenterData.kg_scale_division = 0;
                        this._weightCenterData.lb_scale_division = this._weightDataCopy.lb_scale_division;
                        // Marked stable, unlike the live center types.
                        this._weightCenterData.isStabilized = true;
                        this._weightCenterData.time = System.currentTimeMillis() / 1000;
                        this._weightCenterData.leftPercent = leftPercent;
                        this._weightCenterData.rightPercent = rightPercent;
                        this._weightCenterData.left_weight_kg = left_weight_kg;
                        this._weightCenterData.right_weight_kg = right_weight_kg;

                        double left_weight_lb = ICCommon.kg2lb(left_weight_kg,_weightDataCopy.precision_lb);
                        double right_weight_lb = this._weightDataCopy.weight_lb - left_weight_lb;

                        List right_weight_stLb = this.toStLb(right_weight_lb);
                        int right_weight_st = (int)right_weight_stLb.get(0);
                        double right_weight_lb2 = (double) right_weight_stLb.get(1);

                        List left_weight_stLb = this.toStLb(left_weight_lb);
                        int left_weight_st = (int)left_weight_stLb.get(0);
                        double left_weight_lb2 = (double) left_weight_stLb.get(1);

                        //lb
                        this._weightCenterData.left_weight_lb = left_weight_lb;
                        this._weightCenterData.right_weight_lb = right_weight_lb;

                        //st
                        this._weightCenterData.left_weight_st = left_weight_st;
                        this._weightCenterData.right_weight_st = right_weight_st;

                        //stlb
                        this._weightCenterData.left_weight_st_lb = left_weight_lb2;
                        this._weightCenterData.right_weight_st_lb = right_weight_lb2;

                        this._weightCenterData.precision_kg = precision;
                        this._weightCenterData.precision_lb = this._weightDataCopy.precision_lb;
                        this._weightCenterData.precision_st_lb = this._weightDataCopy.precision_st_lb;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightCenterData.clone());
                        // Closing the record makes this the last center result for the stand.
                        this._weightCenterData = null;
                    }
                } else if (packageType.intValue() == 0xC0) {
                    double weight = (double)result.get("weight_kg_l");
                    double weight_lb_l = (double)result.get("weight_lb_l");
                    int weight_st_l = (int)result.get("weight_st_l");
                    double weight_st_lb_l = (double)result.get("weight_st_lb_l");
                    double weight_kg_r = (double)result.get("weight_kg_r");
                    double weight_lb_r = (double)result.get("weight_lb_r");
                    int weight_st_r = (int)result.get("weight_st_r");
                    double weight_st_lb_r = (double)result.get("weight_st_lb_r");
                    int precision = (int)result.get("precision");
                    int leftPercent = (int)result.get("weight_percent_l");
                    int rightPercent = (int)result.get("weight_percent_r");
                    int left_weight_g = (int)result.get("weight_g_l");
                    int right_weight_g = (int)result.get("weight_g_r");
                    int aKg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");

                    if(this._weightDataCopy != null && !this._isCall && this._bStabilized){
                        this.stopDelayAndCall();
                    }
                    if(this._weightCenterData != null && this._weightDataCopy != null){
                        if(Math.abs(weight - this._weightCenterData.left_weight_kg) < 1e-3){
                            return;
                        }
                        double right_weight_kg = this._weightDataCopy.weight_kg - weight;

                        //中心点
                        this._weightCenterData.left_weight_g = left_weight_g;
                        this._weightCenterData.right_weight_g = right_weight_g;
                        // Fixed at 3 for this packet type, against 0 for 0xA0.
                        this._weightCenterData.kg_scale_division = 3;
                        this._weightCenterData.lb_scale_division = this._weightDataCopy.lb_scale_division;
                        this._weightCenterData.isStabilized = false;
                        this._weightCenterData.time = System.currentTimeMillis() / 1000;
                        this._weightCenterData.leftPercent = leftPercent;
                        this._weightCenterData.rightPercent = rightPercent;
                        this._weightCenterData.left_weight_kg = weight;
                        this._weightCenterData.right_weight_kg = right_weight_kg;

                        double left_weight_lb = ICCommon.kg2lb(weight,this._weightDataCopy.precision_lb);
                        double right_weight_lb = this._weightDataCopy.weight_lb - left_weight_lb;

                        List right_weight_stLb = this.toStLb(right_weight_lb);
                        int right_weight_st = (int)right_weight_stLb.get(0);
                        double right_weight_lb2 = (double) right_weight_stLb.get(1);

                        List left_weight_stLb = this.toStLb(left_weight_lb);
                        int left_weight_st = (int)left_weight_stLb.get(0);
                        double left_weight_lb2 = (double) left_weight_stLb.get(1);

                        //lb
                        this._weightCenterData.left_weight_lb = left_weight_lb;
                        this._weightCenterData.right_weight_lb = right_weight_lb;

                        //st
                        this._weightCenterData.left_weight_st = left_weight_st;
                        this._weightCenterData.right_weight_st = right_weight_st;

                        //stlb
                        this._weightCenterData.left_weight_st_lb = left_weight_lb2;
                        this._weightCenterData.right_weight_st_lb = right_weight_lb2;

                        this._weightCenterData.precision_kg = precision;
                        this._weightCenterData.precision_lb = this._weightDataCopy.precision_lb;
                        this._weightCenterData.precision_st_lb = this._weightDataCopy.precision_st_lb;

                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightCenterData.clone());
                    }
                } else if (packageType.intValue() == 0xC4) {
                    double left_weight_kg = (double)result.get("weight_kg_l");
                    double weight_lb_l = (double)result.get("weight_lb_l");
                    int weight_st_l = (int)result.get("weight_st_l");
                    double weight_st_lb_l = (double)result.get("weight_st_lb_l");
                    double weight_kg_r = (double)result.get("weight_kg_r");
                    double weight_lb_r = (double)result.get("weight_lb_r");
                    int weight_st_r = (int)result.get("weight_st_r");
                    double weight_st_lb_r = (double)result.get("weight_st_lb_r");
                    int precision = (int)result.get("precision");
                    int leftPercent = (int)result.get("weight_percent_l");
                    int rightPercent = (int)result.get("weight_percent_r");
                    int left_weight_g = (int)result.get("weight_g_l");
                    int right_weight_g = (int)result.get("weight_g_r");
                    int aKg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");

                    if(this._weightDataCopy != null && !this._isCall && this._bStabilized){
                        this.stopDelayAndCall();
                    }
                    if(this._weightCenterData != null && this._weightDataCopy != null){
                        double right_weight_kg = this._weightDataCopy.weight_kg - left_weight_kg;

                        //中心点
                        this._weightCenterData.left_weight_g = left_weight_g;
                        this._weightCenterData.right_weight_g = right_weight_g;
                        this._weightCenterData.kg_scale_division = 3;
                        this._weightCenterData.lb_scale_division = this._weightDataCopy.lb_scale_division;
                        this._weightCenterData.isStabilized = true;
                        this._weightCenterData.time = System.currentTimeMillis() / 1000;
                        this._weightCenterData.leftPercent = leftPercent;
                        this._weightCenterData.rightPercent = rightPercent;
                        this._weightCenterData.left_weight_kg = left_weight_kg;
                        this._weightCenterData.right_weight_kg = right_weight_kg;

                        double left_weight_lb = ICCommon.kg2lb(left_weight_kg,_weightDataCopy.precision_lb);
                        double right_weight_lb = this._weightDataCopy.weight_lb - left_weight_lb;

                        List right_weight_stLb = this.toStLb(right_weight_lb);
                        int right_weight_st = (int)right_weight_stLb.get(0);
                        double right_weight_lb2 = (double) right_weight_stLb.get(1);

                        List left_weight_stLb = this.toStLb(left_weight_lb);
                        int left_weight_st = (int)left_weight_stLb.get(0);
                        double left_weight_lb2 = (double) left_weight_stLb.get(1);

                        //lb
                        this._weightCenterData.left_weight_lb = left_weight_lb;
                        this._weightCenterData.right_weight_lb = right_weight_lb;

                        //st
                        this._weightCenterData.left_weight_st = left_weight_st;
                        this._weightCenterData.right_weight_st = right_weight_st;

                        //stlb
                        this._weightCenterData.left_weight_st_lb = left_weight_lb2;
                        this._weightCenterData.right_weight_st_lb = right_weight_lb2;

                        this._weightCenterData.precision_kg = precision;
                        this._weightCenterData.precision_lb = this._weightDataCopy.precision_lb;
                        this._weightCenterData.precision_st_lb = this._weightDataCopy.precision_st_lb;
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightCenterData.clone());
                        // Same closing of the center record as for 0xA4.
                        this._weightCenterData = null;
                    }
                } else if (packageType.intValue() == 0xA9) {
                    if(_isCall){
                        return;
                    }
                    double temperature = (double)result.get("temperature");
                    int unit = (int)result.get("unit");
                    // When the scale reports a display unit other than the user's, the user info
                    // is updated first and a map of the new unit with type 1 is posted. Updating
                    // first stops the same unit from being posted again; the other branches repeat
                    // this step.
                    ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                    if (weightUnit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = weightUnit;
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("unit", unit);
                        dataMap.put("type", 1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,dataMap);
                    }
                    // Stored for later snapshots even when no measurement exists yet, and copied
                    // into the current one when it does.
                    _temperature = temperature;
                    if (this._weightData != null) {
                        this._weightData.temperature = _temperature;
                    }
                }
                else if (packageType.intValue() == 0xA6) {
                    double adc = (double)result.get("adc1");
                    int unit = (int)result.get("unit");
                    ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                    if (weightUnit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = weightUnit;
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("unit", unit);
                        dataMap.put("type", 1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,dataMap);
                    }
                    // Acts only while a measurement is open; after any upload _weightData is null,
                    // so a repeated impedance packet does nothing.
                    if (this._weightData != null) {
                        this._weightData.imp =  adc;
                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        double weight = this._weightData.weight_kg;
                        this._weightData.bmi = ICAlgorithmManager.getBMI(weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                        this._weightData.isStabilized = true;
                        this._weightData.temperature = _temperature;
                        this._weightData.time = System.currentTimeMillis() / 1000;
                        // A positive impedance adds body composition; zero or negative posts
                        // weight, BMI and temperature only. Each formula gets the impedance
                        // truncated to int and the same sex, age, weight, height and algorithm
                        // types.
                        if (adc > 0) {
                            // Cancelling the timer keeps delayCall from posting the weight a
                            // second time.
                            this.stopDelayCall();
                            this._weightData.imp =  adc;
                            this._weightData.bmi = ICAlgorithmManager.getBMI(weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.visceralFat = ICAlgorithmManager.getVisceralFat((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.musclePercent = ICAlgorithmManager.getMusclePercent((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.bmr = ICAlgorithmManager.getBMR((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.boneMass = ICAlgorithmManager.getBoneMass((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.physicalAge = ICAlgorithmManager.getPhysicalAge((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal()).intValue();
                            this._weightData.proteinPercent = ICAlgorithmManager.getProtein((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            this._weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle((int)adc,0,sex,age,weight,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            // Set before posting, as in the timer path.
                            this._isCall = true;
                            //阻抗数据上传
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,this._weightData.clone());
                            this._weightData = null;
                            // A fresh center record lets center packets that follow the impedance
                            // be reported.
                            this._weightCenterData = new ICWeightCenterData();
                        }else{
                            // Same cancel, post and reset as above, without the composition
                            // values.
                            this.stopDelayCall();
                            this._isCall = true;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,this._weightData.clone());
                            this._isCall = true;
                            this._weightData = null;
                            this._weightCenterData = new ICWeightCenterData();
                        }
                    }
                } else if (packageType.intValue() == 0xA5 || packageType.intValue() == 0xAD) {
                    int state = (int)result.get("state");
                    int dianji = (int)result.get("dianji");
                    int supportZx = (int)result.get("supportZx");
                    int supportPh = (int)result.get("supportPh");
                    int supportHr = (int)result.get("supportHr");
                    int unit = (int)result.get("unit");
                    int precision_lb = (int)result.get("precision_lb");
                    int precision_kg = (int)result.get("precision_kg");
                    double weight_st_lb = (double)result.get("weight_st_lb");
                    int weight_st = (int)result.get("weight_st");
                    double weight_lb = (double)result.get("weight_lb");
                    int weight_g = (int)result.get("weight_g");
                    double weight_kg = (double)result.get("weight_kg");
                    int kg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");
                    int has_temperature = (int)result.get("has_temperature");

                    // An unstable reading starts a new stand. It cancels a pending upload if the
                    // weight had stabilized, clears both flags, drops the center record and the
                    // stable total, and keeps _weightData (making it if absent) for live values.
                    if(state == 0){
                        if(this._bStabilized){
                            this.stopDelayCall();
                        }
                        this._isCall = false;
                        this._bStabilized = false;
                        this._weightCenterData = null;
                        this._weightDataCopy = null;
                        if(this._weightData == null){
                            this._weightData = new ICWeightData();
                            this._weightData.bfa_type = userInfo.bfaType;
                        }
                        ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                        if (weightUnit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = weightUnit;
                            Map<String, Object> dataMap = new HashMap<String, Object>();
                            dataMap.put("unit", unit);
                            dataMap.put("type", 1);
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,dataMap);
                        }
                        // Only a change over 1e-4 kg updates and posts, so repeated identical live
                        // readings are not re-posted.
                        boolean hadChanged = Math.abs(weight_kg - this._weightData.weight_kg) > 1e-4f;
                        // Heart-rate support is refreshed on every packet, even when the weight is
                        // unchanged.
                        this._weightData.isSupportHR = supportHr == 1; //设置支持心率
                        if(hadChanged) {
                            this._weightData.kg_scale_division = kg_scale_division;
                            this._weightData.lb_scale_division = lb_scale_division;
                            // Electrode count is 8 when dianji is 1, otherwise 4.
                            this._weightData.electrode = (dianji == 1) ? 8 : 4;
                            this._weightData.precision_kg = precision_kg;
                            this._weightData.precision_st_lb = precision_lb; //st lb 与 lb 精度相同
                            this._weightData.precision_lb = precision_lb;
                            this._weightData.weight_g = weight_g;
                            this._weightData.weight_kg = weight_kg;
                            this._weightData.weight_lb = weight_lb;
                            this._weightData.weight_st = weight_st;
                            this._weightData.weight_st_lb = weight_st_lb;
                            this._weightData.time = System.currentTimeMillis() / 1000;
                            this._weightData.isStabilized = false;
                            // A clone is posted, flagged unstable, since _weightData keeps
                            // changing.
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                        }
                    }else{ //稳定
                        //修改单位
                        ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                        if (weightUnit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = weightUnit;
                            Map<String, Object> dataMap = new HashMap<String, Object>();
                            dataMap.put("unit", unit);
                            dataMap.put("type", 1);
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,dataMap);
                        }

                        // Repeated stable readings only re-arm the timer and end the packet; the
                        // stored weight is not changed by them.
                        if(this._bStabilized){
                            this.delayCall();
                            return;
                        }

                        if(this._weightData == null){
                            this._weightData = new ICWeightData();
                            this._weightData.bfa_type = userInfo.bfaType;
                        }
                        // _bStabilized is false here, because the branch above returns otherwise,
                        // so hadChanged is true and the first stable reading is always stored and
                        // posted.
                        boolean hadChanged = !this._bStabilized;
                        this._bStabilized = true;
                        if(Math.abs(weight_kg - this._weightData.weight_kg) > 1e-4f){
                            hadChanged = true;
                        }
                        this._weightData.isSupportHR = supportHr == 1; //设置支持心率
                        this._isSupportPH = supportPh == 1;
                        if(hadChanged){
                            this._weightData.kg_scale_division = kg_scale_division;
                            this._weightData.lb_scale_division = lb_scale_division;
                            this._weightData.electrode = (dianji == 1) ? 8 : 4;
                            this._weightData.precision_kg = precision_kg;
                            this._weightData.precision_st_lb = precision_lb; //st lb 与 lb 精度相同
                            this._weightData.precision_lb = precision_lb;
                            this._weightData.weight_g = weight_g;
                            this._weightData.weight_kg = weight_kg;
                            this._weightData.weight_lb = weight_lb;
                            this._weightData.weight_st = weight_st;
                            this._weightData.weight_st_lb = weight_st_lb;

                            // Keeps a reference, not a copy, so the stable total stays reachable
                            // after _weightData is cleared at upload.
                            this._weightDataCopy = this._weightData;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,this._weightData.clone());
                            // Posts the stable weight now as live data and arms the delayed final
                            // upload.
                            this.delayCall();
                        }
                    }
                }
                else if (packageType.intValue() == 0xA8) {
                    int precision_lb = (int)result.get("precision_lb");
                    int precision_kg = (int)result.get("precision_kg");
                    double weight_st_lb = (double)result.get("weight_st_lb");
                    int weight_st = (int)result.get("weight_st");
                    double weight_lb = (double)result.get("weight_lb");
                    int weight_g = (int)result.get("weight_g");
                    double weight_kg = (double)result.get("weight_kg");
                    int kg_scale_division = (int)result.get("kg_scale_division");
                    int lb_scale_division = (int)result.get("lb_scale_division");
                    int local_time = (int)result.get("time");
                    int hr = (int)result.get("hr");
                    int adc = (int)result.get("adc");
                    int dianji = (int)result.get("dianji");
                    int unit = (int)result.get("unit");
                    ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.valueOf(unit);
                    if (weightUnit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = weightUnit;
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("unit", unit);
                        dataMap.put("type", 1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,dataMap);
                    }
                    ICWeightHistoryData historyData = new ICWeightHistoryData();
                    historyData.weight_g = weight_g;
                    historyData.weight_kg = weight_kg;
                    historyData.weight_lb = weight_lb;
                    historyData.weight_st = weight_st;
                    historyData.weight_st_lb = weight_st_lb;
                    historyData.hr = hr;
                    historyData.time = local_time;
                    historyData.imp = adc;
                    historyData.precision_kg = precision_kg;
                    // The st-lb precision equals the lb precision, as in live packets.
                    historyData.precision_lb = historyData.precision_st_lb = precision_lb;
                    historyData.kg_scale_division = kg_scale_division;
                    historyData.lb_scale_division = lb_scale_division;
                    historyData.electrode = dianji == 1 ? 8 : 4;
                    // The center split is optional in a history record; when present it is copied
                    // as reported, with no right-side derivation.
                    if (result.containsKey("center")) {
                        HashMap center = (HashMap)result.get("center");
                        double left_weight_kg = (double)center.get("weight_kg_l");
                        double left_weight_lb = (double)center.get("weight_lb_l");
                        int left_weight_st = (int)center.get("weight_st_l");
                        double left_weight_st_lb = (double)center.get("weight_st_lb_l");
                        double right_weight_kg = (double)center.get("weight_kg_r");
                        double right_weight_lb = (double)center.get("weight_lb_r");
                        int right_weight_st = (int)center.get("weight_st_r");
                        double right_weight_st_lb = (double)center.get("weight_st_lb_r");
                        int precision = (int)center.get("precision");
                        int leftPercent = (int)center.get("weight_percent_l");
                        int rightPercent = (int)center.get("weight_percent_r");
                        int left_weight_g = (int)center.get("weight_g_l");
                        int right_weight_g = (int)center.get("weight_g_r");
                        int center_kg_scale_division = (int)center.get("kg_scale_division");
                        int center_lb_scale_division = (int)center.get("lb_scale_division");

                        ICWeightCenterData centerData = new ICWeightCenterData();
                        // The single center precision fills both the kg and the lb precision.
                        centerData.precision_lb = precision;
                        centerData.precision_kg = precision;
                        centerData.kg_scale_division = center_kg_scale_division;
                        centerData.lb_scale_division = center_lb_scale_division;

                        //中心点
                        centerData.left_weight_g = left_weight_g;
                        centerData.right_weight_g = right_weight_g;
                        centerData.leftPercent = leftPercent;
                        centerData.rightPercent = rightPercent;

                        //lb
                        centerData.left_weight_lb = left_weight_lb;
                        centerData.left_weight_kg = left_weight_kg;

                        //st
                        centerData.left_weight_st = left_weight_st;
                        //stlb
                        centerData.left_weight_st_lb = left_weight_st_lb;

                        //lb
                        centerData.right_weight_lb = right_weight_lb;
                        centerData.right_weight_kg = right_weight_kg;

                        //st
                        centerData.right_weight_st = right_weight_st;
                        //stlb
                        centerData.right_weight_st_lb = right_weight_st_lb;
                        // History center data is always marked stable.
                        centerData.isStabilized = true;

                        historyData.centerData = centerData;
                    }
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, historyData);
                }

            }
            // An empty decode result is logged with the raw bytes in hex.
            if(decodeResults.size() == 0){
                ICLoggerHandler.logWarn(this.device.getMacAddr(), "decode failed:%s",ICCommon.byte2hex(packetData.data));
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Sends the phone's current time in whole seconds; only the first encoded packet is written,
     * with response.
     */
    void updateTime() {
        ICLoggerHandler.logInfo(device.getMacAddr(),"update time");
        int localTime = (int)(System.currentTimeMillis() / 1000);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("device_type", 32);
        data.put("time", localTime);

        byte[] bytes = this._protocolHandler.encodeData(data, 6).get(0);
        writeData(bytes, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Writes every encoded packet of the unit command in order, with the unit sent as its numeric
     * value.
     */
    private void updateUnit(ICConstant.ICWeightUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s",unit);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("device_type", 20);
        data.put("unit", unit.getValue());

        for (byte[] bytes : this._protocolHandler.encodeData(data, 4)) {
            writeData(bytes, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Any adapter state change ends the worker, whatever the new state.
     */
    @Override
    public void onBleStateChange(ICConstant.ICBleState bleState) {
        postWorkerOver();
    }

    /**
     * A connection starts service discovery. Any other state stops the pending upload, clears
     * _bStabilized so the next stable packet counts as the first, ends the worker and then reports
     * the disconnect. _isCall is left as is; the next unstable packet resets it.
     */
    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (this._delayTimer != null) {
                this._delayTimer.stop();
                this._delayTimer = null;
            }

            this._bStabilized = false;
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected,null);
        }
    }

    /**
     * Neither the service list nor the error is checked; discovery always goes on to the one known
     * service.
     */
    @Override
    public void onDiscoverServices(List<String> services, Exception error) {
        discoverCharacteristics(SERVICE_UUID);
    }

    /**
     * Only the known service enables notifications, sends the time and reports Connected, in that
     * order.
     */
    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            updateTime();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
        }
    }

    /**
     * Data from other services is ignored; chunks go to the shared protocol before any decoding.
     */
    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            ICBleProtocolPacketData packetData = this._protocolHandler.addData(data);
            handlePacketData(packetData, characteristic.characteristic);
        }
    }

    /**
     * Base handling runs first; the scale is written to only when the unit actually changed.
     */
    @Override
    public void onUpdateUserInfo(ICUserInfo userInfo, ICUserInfo oldUserInfo) {
        super.onUpdateUserInfo(userInfo, oldUserInfo);
        if (!(userInfo.weightUnit == oldUserInfo.weightUnit)) {
            updateUnit(userInfo.weightUnit);
        }
    }

    /**
     * Only unit changes are supported. The user info is updated before the write, so the scale's
     * next unit report matches and posts no change event. Any other setting gets a not-supported
     * feedback.
     */
    @Override
    public void onSettingCmdEvent(Integer settingId, ICSettingPublishEvent.ICSettingPublishCode settingPublishCode, Object value) {
        if (settingPublishCode == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICConstant.ICWeightUnit unit = (ICConstant.ICWeightUnit)value;
            self.userInfo.weightUnit = unit;
            updateUnit(unit);
        }else{
            self.postFeedBackSettingEvent(settingId,ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }

    /**
     * Connected scales use the base stop. Broadcast scales have no link to close, so the worker
     * marks itself stopped, stops scanning and ends.
     */
    @Override
    public void stop() {
        if (scanInfo.communication_type != ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            super.stop();
            return;
        }
        this.bStop = true;
        this.stopScan();
        postWorkerOver();
    }

    /**
     * Advertisements without manufacturer data are skipped. The rest go through the same protocol
     * and packet handler as notifications, so broadcast scales share all the live measurement
     * logic.
     */
    @Override
    public void onScanDevice(ICBleUScanDeviceModel deviceModel) {
        if (deviceModel.manfactureData == null) {
            return;
        }
        ICBleProtocolPacketData packetData = this._protocolHandler.addData(deviceModel.manfactureData);
        handlePacketData(packetData, "A");
    }
}
