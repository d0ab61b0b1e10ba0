/*
 * Drives one BLE ruler that streams text frames ended by carriage return. initWorker creates the
 * decoder and connects, and the callbacks then run the discovery chain in order: connect,
 * services, this service's characteristics, notify enable, and finally a Connected event. Each
 * notification enters onUploadData, which joins fragments into whole frames and passes them to
 * handlePacketData. handlePacketData decodes the frames and posts unit changes and readings as
 * upload events. _rulerData keeps the last reported reading across notifications and is the
 * baseline for suppressing repeats, and any disconnect or adapter state change ends the worker.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ICRulerGemWorker extends ICBaseWorker {

    private static final String CHARACTERISTICS_WRITE_UUID = "0783B03E-8535-B5A0-7140-A304D2495CBA";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0783B03E-8535-B5A0-7140-A304D2495CB8";
    private static final String SERVICE_UUID = "0783B03E-8535-B5A0-7140-A304D2495CB7";

    private boolean _bFirstUpload; // 第一次上传数据
    private boolean _bStabilized; // 稳定标识
    /**
     * Holds the text that came after the last carriage return; onUploadData puts it in front of
     * the next notification.
     */
    private ICStreamBuffer _uploadData;
    /**
     * Created on the first type 0 entry and never cleared, so its isStabilized and distance_cm
     * decide whether the next frame is pushed.
     */
    private ICRulerData _rulerData;
    /**
     * Stopped and nulled both in dealloc and on disconnect; the null check lets either run first.
     */
    private ICTimer _delayTimer;
    private ICBleProtocol _protocolHandler;
    @Override
    public void initWorker() {
        _bFirstUpload = true;
        _bStabilized = false;
        _uploadData  = ICStreamBuffer.createWithSize(64);
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGem);
        // Starts the connect chain; the outcome arrives in onConnectState.
        connect();
    }

    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }
    private void handlePacketData(byte []data, String characteristic) {
        // decodeData returns one map per decoded frame; an empty list means nothing decoded and is
        // logged after the loop.
        List<Map<String, Object>> datas = _protocolHandler.decodeData(data, 0);
        Iterator<Map<String, Object>> iterator = datas.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> dict = iterator.next();
            ICLoggerHandler.logInfo(self.device.getMacAddr(), "decode data:%s", ICCommon.convertDictToString(dict));
            // Only type 0 carries a reading; types 1 and 2 are accepted and ignored. A missing
            // "type" throws NullPointerException at the switch.
            Integer type = (Integer)dict.get("type");
            switch (type) {
                case 0:
                {
                    // A type 0 map must contain state, cm and unit, because these primitive casts
                    // unbox and throw on null.
                    int state = (int)dict.get("state");
                    Double inch = (Double)dict.get("inch");
                    double cm = (double)dict.get("cm");
                    Integer mm = (Integer)dict.get("mm");
                    int unit = (int)dict.get("unit");
                    Integer mode = (Integer)dict.get("mode");
                    if (_rulerData == null) {
                        _rulerData = new ICRulerData();
                    }
                    // Only state 1 counts as stable; any other value is treated as still moving.
                    boolean stabilized = state == 1 ? true : false;

                    // Unit 0 maps to cm and 1 to inch; any other code keeps the inch default.
                    ICConstant.ICRulerUnit newUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                    if (unit == 0) {
                        newUnit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                    } else if (unit == 1) {
                        newUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                    }
                    // 上报单位
                    if (self.userInfo.rulerUnit != newUnit) {
                        // userInfo is updated first so the reading built below carries the new
                        // unit, then a map with type 2 announces the change.
                        self.userInfo.rulerUnit = newUnit;
                        Map<String, Object> pushDataDict = new HashMap<>();
                        pushDataDict.put("type", 2);
                        pushDataDict.put("unit", newUnit);
                        self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, pushDataDict);
                    }

                    // A stable reading that has not moved by 0.001 cm or more is a repeat; the
                    // return leaves the whole method, so later entries in this batch are not
                    // handled.
                    if (_rulerData.isStabilized && Math.abs(cm - _rulerData.distance_cm) < 0.001f) {
                        return;
                    }

                    boolean isPush = false;
                    // A push needs either a flip in stability or a cm change above 0.001, e.g.
                    // stored 25.5 unstable and new 25.5 with state 1 pushes, while new 25.5 with
                    // state 0 pushes nothing.
                    if (_rulerData.isStabilized != stabilized) {
                        isPush = true;
                    }

                    if (Math.abs(cm - _rulerData.distance_cm) > 0.001f) {
                        isPush = true;
                    }

                    if (isPush) {
                        _rulerData.isStabilized = stabilized;
                        _rulerData.distance_in = inch;
                        _rulerData.distance_cm = cm;
                        // distance is cm times 100, truncated, e.g. 25.5 cm gives 2550; unit comes
                        // from userInfo, which was synchronized just above.
                        _rulerData.distance = (int)(cm * 100);
                        _rulerData.unit = self.userInfo.rulerUnit;
                        // Mode, both precisions and body part are fixed values, not read from the
                        // frame.
                        _rulerData.mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                        _rulerData.precision_in = 2;
                        _rulerData.precision_cm = 1;
                        _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        // Whole seconds since the epoch.
                        _rulerData.time = (System.currentTimeMillis() / 1000);
                        if(isPush) {
                            // The record stays in _rulerData as the baseline for the next
                            // comparison; the event carries the result of clone().
                            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _rulerData.clone());
                        }
                    }
                }
                break;
                case 1:
                {
                }
                break;
                case 2:
                {
                }
                break;
            }
        }
        // Raw bytes are logged only when nothing at all decoded.
        if (datas.size() == 0) {
            ICLoggerHandler.logWarn(self.device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(data));
        }


    }

    /**
     * Encodes the unit code with selector 3 and writes only the first encoded frame, without
     * response.
     */
    private void updateUnit(ICConstant.ICRulerUnit unit){
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s",unit);
        Map<String, Object> map = new HashMap<>();
        map.put("unit", unit.getValue());
        List<byte[]> data = _protocolHandler.encodeData(map, 3);
        byte[] value = data.get(0);
        writeData(value, SERVICE_UUID,CHARACTERISTICS_WRITE_UUID,  ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);

    }

    /**
     * Same pattern as updateUnit, with the body part code under "type" and selector 2.
     */
    private void updateBodyPartsType(ICConstant.ICRulerBodyPartsType type){
        ICLoggerHandler.logInfo(device.getMacAddr(), "update body parts type type:%s",type);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type.getValue());
        List<byte[]> data = _protocolHandler.encodeData(map, 2);
        byte[] value = data.get(0);
        writeData(value, SERVICE_UUID,CHARACTERISTICS_WRITE_UUID,  ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);

    }


    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state is.
        postWorkerOver();
    }



    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {
        if(state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected){
            discoverServices();
        }else{
            // Every state other than connected is handled as a disconnect: the timer is released,
            // the worker ended and a Disconnected event posted.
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
        // Only the one known service is explored; the service list and error are not checked.
        discoverCharacteristics(SERVICE_UUID);

    }

    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {
        // Connected is posted only after notify is requested on the expected service; results for
        // other services are ignored.
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristics, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {

            // New bytes are appended to the leftover tail, then the whole buffer is turned into a
            // string with the platform default charset and split on carriage return.
            _uploadData.WriteData(data);
            // 按 '\r' 拆分，未以 '\r' 结尾的最后一段留到下次拼接
            String dataStr = new String(_uploadData.GetBuffer());
            List<String> dataList = new ArrayList<>();

            String [] arr = dataStr.split("\r");
            // A buffer of only carriage returns yields no usable pieces, and the method returns
            // with the buffer left as it is.
            if (arr.length == 0){
                return;
            }
            for (String i: arr) {
                if (i.length() > 0){
                    dataList.add(i);
                }
            }

            if (dataList.isEmpty()){
                return;
            }
            // Every piece but the last is complete, so each is copied into packet with its
            // carriage return restored.
            ICStreamBuffer packet = ICStreamBuffer.createWithSize(64);
            for (int i = 0 ; i < dataList.size() - 1; i ++){
                packet.WriteData(dataList.get(i).getBytes());
                packet.WriteByte((byte)0x0D);
            }
            // After clearing, the final character decides the last piece: "12.3\r45" sends
            // "12.3\r" and keeps "45" for later, while "12.3\r45\r" sends both.
            _uploadData.Clear();
            String str = dataList.get(dataList.size() - 1);
            char lastChar = dataStr.charAt(dataStr.length() - 1);
            if (lastChar != 0x0D){
                _uploadData.WriteData(str.getBytes());
            }else{
                packet.WriteData(str.getBytes());
                packet.WriteByte((byte)0x0D);
            }

            // When the only piece is an unfinished tail, packet holds no frame but is still passed
            // on for decoding.
            handlePacketData(packet.GetBuffer(), characteristics.characteristic);
        }
    }

    @Override
    public void onSettingCmdEvent(Integer cmdId, ICSettingPublishEvent.ICSettingPublishCode code, Object object) {
        // Every setting command is answered as not supported, whatever its code.
        self.postFeedBackSettingEvent(cmdId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

}
