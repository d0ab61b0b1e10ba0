/*
 * Runs one ruler that sends framed binary packets. initWorker chooses how to reach it from the
 * scan info's communication type: a GATT connection or scanning its broadcasts. The connected path
 * walks connect, service and characteristic discovery, enables notify, writes the current unit and
 * length mode to the device, then posts Connected; the broadcast path posts Connected at once and
 * scans. Both paths feed bytes to the protocol's addData, and the resulting packet goes to
 * handlePacketData, which posts mode, unit and reading events. Settings and user-info changes are
 * written through updateUnit and updateMode, and stop either ends scanning or defers to the base
 * class.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICRulerGeneralWorker extends ICBaseWorker {
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FEB1-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FEB2-0000-1000-8000-00805F9B34FB";
    private static final String SERVICE_UUID = "0000FEB0-0000-1000-8000-00805F9B34FB";

    private boolean _bFirstUpload; // 第一次上传数据
    private boolean _bStabilized; // 稳定标识
    /**
     * Provisional reading built from live packets; it is created by the first live packet after a
     * stable one and set back to null once a stable packet is posted.
     */
    private ICRulerData _rulerData;
    private ICTimer _delayTimer;
    private ICBleProtocol _protocolHandler;
    @Override
    public void initWorker() {
        _bFirstUpload = true;
        _bStabilized = false;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGeneral);
        // Broadcast devices have no link to set up, so Connected is posted before scanning, and
        // packets arrive through onScanDevice.
        if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScan();
        } else {
            connect();
        }
    }

    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }
    private void handlePacketData(ICBleProtocolPacketData packet, String characteristic) {

            // Errors and verify failures are only logged, an imperfect packet is ignored here, and
            // only a perfect packet is decoded.
            if (packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
                ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
            }else if (packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect){
                List<Map<String, Object>> datas = _protocolHandler.decodeData(packet.data, 0);

                // Only the first decoded map is used; any further maps in the list are ignored.
                if(datas.size() > 0) {
                    Map<String, Object> dict = datas.get(0);
                    Integer packageType = (Integer) dict.get("package_type");
                    ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(datas));

                    Integer typeOfPack = (Integer) dict.get("package_type");
                    Integer lengthSrc = (Integer) dict.get("length_src");
                    // length_cm and length_in are unboxed to double, and unit and type are unboxed
                    // in the comparisons below, so a perfect packet must decode with all of them
                    // present.
                    double lengthCm = (double) dict.get("length_cm");
                    double lengthIn = (double) dict.get("length_in");
                    Integer point_in = (Integer) dict.get("point_in");
                    Integer point_cm = (Integer) dict.get("point_cm");
                    Integer measure_mode = (Integer) dict.get("type");
                    Integer unit = (Integer) dict.get("unit");
                    // Unit 1 maps to cm and 3 to inch; any other code stays cm.
                    ICConstant.ICRulerUnit rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                    if (unit == 1) {
                        rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                    } else if (unit == 3) {
                        rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                    }
                    ICConstant.ICRulerMeasureMode rulerMeasureMode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    // Type 1 is girth; every other value is length.
                    if (measure_mode == 1) {
                        rulerMeasureMode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeGirth;
                    }

                    // A change of mode or unit forces the reading below to be posted even if the
                    // distance is unchanged. Each change is first stored in userInfo and announced
                    // with its own map: type 3 for mode, type 2 for unit.
                    boolean needUpload = false;
                    if (rulerMeasureMode != self.userInfo.rulerMode){
                        needUpload = true;
                        self.userInfo.rulerMode = rulerMeasureMode;
                        Map<String, Object> pushDataDict = new HashMap<>();
                        pushDataDict.put("type", 3);
                        pushDataDict.put("mode", rulerMeasureMode);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, pushDataDict);
                    }

                    if (rulerUnit != self.userInfo.rulerUnit){
                        needUpload = true;
                        // 上报单位
                        self.userInfo.rulerUnit = rulerUnit;
                        Map<String, Object> pushDataDict = new HashMap<>();
                        pushDataDict.put("type", 2);
                        pushDataDict.put("unit", rulerUnit);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, pushDataDict);
                    }

                    // Package type 0xA0 refreshes the provisional unstable reading; any other
                    // package type finalizes it.
                    if (Integer.valueOf(packageType) == 0xA0) {
                        //实时数据

                        if(_rulerData == null) {
                            _rulerData = new ICRulerData();
                        }

                        // 与旧值相等时不上报
                        if (_rulerData.distance != lengthSrc){
                            // The raw length_src is the comparison key, e.g. two live packets in a
                            // row with 1520 post once, unless the second also brings a mode or
                            // unit change.
                            needUpload = true;
                        }

                        // Fields are refreshed on every live packet, posted or not, so a following
                        // stable packet starts from the latest values.
                        _rulerData.isStabilized = false;
                        _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        _rulerData.precision_cm = point_cm;
                        _rulerData.precision_in = point_in;
                        _rulerData.distance_cm = lengthCm;
                        _rulerData.distance_in = lengthIn ;
                        _rulerData.distance = lengthSrc;
                        _rulerData.mode = rulerMeasureMode;
                        _rulerData.time = (System.currentTimeMillis()/1000);
                        if(needUpload) {
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _rulerData.clone());
                        }
                    }else{
                        // 稳定数据
                        if(_rulerData != null) {
                            // A stable packet with no live packet since the last stable one finds
                            // the field null and is dropped. Otherwise it is always posted, and
                            // clearing the field makes the next live packet start a new record.
                            _rulerData.isStabilized = true;
                            _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                            _rulerData.precision_cm = point_cm;
                            _rulerData.precision_in = point_in;
                            _rulerData.distance_cm = lengthCm;
                            _rulerData.distance_in = lengthIn ;
                            _rulerData.distance = lengthSrc;
                            _rulerData.mode = rulerMeasureMode;
                            _rulerData.time = (System.currentTimeMillis()/1000);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _rulerData.clone());
                            _rulerData = null;
                        }
                    }
                }else{
                    // Logged only for perfect packets that decode to no map.
                    ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packet.data));
                }
            }else if(packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect){
            }else if(packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError){
                ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
            }
        
    }

    /**
     * Encodes the unit code with selector 3 and writes only the first encoded frame, with
     * response.
     */
    private void updateUnit(ICConstant.ICRulerUnit unit){
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s",unit);
        Map<String, Object> map = new HashMap<>();
        map.put("unit", unit.getValue());
        List<byte[]> data = _protocolHandler.encodeData(map, 3);
        byte[] value = data.get(0);
        writeData(value, SERVICE_UUID,CHARACTERISTICS_WRITE_UUID,  ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Same as updateUnit, but the mode code goes under "type" with selector 2.
     */
    private void updateMode(ICConstant.ICRulerMeasureMode mode){
        ICLoggerHandler.logInfo(device.getMacAddr(), "update mode :%s",mode);
        Map<String, Object> map = new HashMap<>();
        map.put("type", mode.getValue());
        List<byte[]> data = _protocolHandler.encodeData(map, 2);
        byte[] value = data.get(0);
        writeData(value, SERVICE_UUID,CHARACTERISTICS_WRITE_UUID,  ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state is.
        postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {
        if(state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        }else{
            // Every state other than connected is handled as a disconnect.
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }

    }

    @Override
    public void onDiscoverServices(List<String> services, Exception error) {
        discoverCharacteristics(SERVICE_UUID);
    }

    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            // After notify is requested, the unit from userInfo and a fixed length mode are
            // written, and only then is Connected posted; other services are ignored.
            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            // 同步一些设置信息
            updateUnit(userInfo.rulerUnit);
            updateMode(ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristics, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            // Raw notification bytes go to the protocol handler, which returns the packet whose
            // status handlePacketData checks first.
            handlePacketData(_protocolHandler.addData(data), characteristics.characteristic);
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo oldUserInfo, ICUserInfo newUserInfo) {
        // A call sends at most one command: a unit difference wins, and a mode difference is sent
        // only when the units match.
        super.onUpdateUserInfo(oldUserInfo, newUserInfo);
        if(oldUserInfo.rulerUnit != newUserInfo.rulerUnit){
            updateUnit(oldUserInfo.rulerUnit);
        }else if(oldUserInfo.rulerMode != newUserInfo.rulerMode){
            updateMode(oldUserInfo.rulerMode);
        }
    }

    @Override
    public void onSettingCmdEvent(Integer cmdId, ICSettingPublishEvent.ICSettingPublishCode code, Object object) {

        // A unit setting is stored in userInfo before it is written; a mode setting is only
        // written, and userInfo.rulerMode follows once a decoded packet reports the new mode.
        // object must be of the matching enum type or the cast throws, and every code, handled or
        // not, is acknowledged as success.
        if(code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit){
            ICConstant.ICRulerUnit rulerUnit = (ICConstant.ICRulerUnit) object;
            userInfo.rulerUnit = rulerUnit;
            updateUnit(userInfo.rulerUnit);
        }else if(code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerMode){
            updateMode((ICConstant.ICRulerMeasureMode) object);
        }
        self.postFeedBackSettingEvent(cmdId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
    }

    @Override
    public void stop() {
        // Broadcast mode has no connection to close, so stop sets bStop, ends scanning and ends
        // the worker directly; connected mode uses the base stop.
        if (scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            stopScan();
            postWorkerOver();
        }else {
            super.stop();
        }
    }

    /**
     * 处理扫描到的设备广播数据
     */
    @Override
    public void onScanDevice(ICBleUScanDeviceModel device) {

        // Advertisements without manufacturer data are skipped; the rest go through the same
        // packet path as notifications, with a fixed characteristic label.
        if (device.manfactureData != null) {
            handlePacketData(_protocolHandler.addData(device.manfactureData), "A");
        }
    }
}
