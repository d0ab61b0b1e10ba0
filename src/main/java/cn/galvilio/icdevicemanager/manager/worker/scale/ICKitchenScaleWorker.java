/*
 * A kitchen scale takes one of two paths, chosen in initWorker. A connect scale goes connected,
 * then service discovery, then discovery of SERVICE_UUID's characteristics. After that, notify is
 * enabled, the stored unit is sent and Connected is reported. Its notifications, or a broadcast
 * scale's manufacturer data, feed the protocol handler. Each complete packet is decoded in
 * handlePacketData. userInfo.kitchenUnit is shared by the decode path, the setting commands and
 * user-info updates. _kitchenData holds the last reading sent up, so repeats can be dropped.
 * Setting commands are encoded by the same protocol handler and written with response.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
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

/**
 * Worker for kitchen scales. A connect scale is connected and read through notifications, a
 * broadcast one through its advertisements. Each reading is uploaded as ICKitchenScaleData when it
 * or its stability changes; a unit change on the scale is uploaded as the unit's Integer code.
 */
public class ICKitchenScaleWorker extends ICBaseWorker {
    /**
     * The service holds a write characteristic for commands and a notify characteristic for
     * readings.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";

    // 命令
    private static final int CMD_UNIT = 0x04;
    /**
     * Command codes passed to the protocol encoder together with each command's parameter map.
     */
    private static final int CMD_TARE = 0x0A;
    private static final int CMD_WEIGHT = 0x0B;
    private static final int CMD_NUTRITION = 0x0C;

    /**
     * Created in initWorker, which every other method relies on having run. addData takes incoming
     * bytes and returns a packet with a status.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * The last reading uploaded, used as the base for the repeat filter; it is null until the
     * first upload.
     */
    private ICKitchenScaleData _kitchenData;

    @Override
    public void initWorker() {
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerKitchenScale);
        // A broadcast scale has no link: it is reported connected at once and then read from scan
        // results.
        if (scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScan();
        } else {
            connect();
        }
    }

    private void handlePacketData(ICBleProtocolPacketData packetData) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
            return;
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
            return;
        } else if (packetData.status != ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            return;
        }
        List<Map<String, Object>> list = _protocolHandler.decodeData(packetData.data, 0);
        // An empty decode result is only logged; the loop below then runs zero times.
        if (list.size() == 0) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
        }
        for (Map<String, Object> o : list) {
            ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertDictToString(o));
            int unit = (int) o.get("unit");
            ICConstant.ICKitchenScaleUnit kitchenUnit = ICConstant.ICKitchenScaleUnit.value(unit);
            // 秤上切换了单位
            if (kitchenUnit != null && kitchenUnit != userInfo.kitchenUnit) {
                userInfo.kitchenUnit = kitchenUnit;
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, unit);
            }
            boolean stabilized = (int) o.get("state") == 1;
            double value_g = (double) o.get("value_g");
            // Repeat filter: a reading is skipped when its stability matches the last upload and
            // value_g differs by less than 0.001. For example, if the last upload was 120.0
            // stable, then 120.0004 stable is skipped, while 120.0 unstable is uploaded.
            if (_kitchenData != null && _kitchenData.isStabilized == stabilized && Math.abs(value_g - _kitchenData.value_g) < 0.001) {
                continue;
            }
            ICKitchenScaleData data = new ICKitchenScaleData();
            data.isStabilized = stabilized;
            data.value_g = value_g;
            data.value_ml = (double) o.get("value_ml");
            data.value_lb = (int) o.get("value_lb");
            data.value_lb_oz = (double) o.get("value_lb_oz");
            data.value_fl_oz = (double) o.get("value_fl_oz");
            data.precision = (int) o.get("precision");
            // The label uses userInfo.kitchenUnit, which was already updated above if the scale
            // changed it.
            data.unit = userInfo.kitchenUnit;
            // Timestamp in whole seconds.
            data.time = System.currentTimeMillis() / 1000;
            _kitchenData = data;
            // data stays the comparison base for the next reading, while data.clone() is what gets
            // uploaded.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, data.clone());
        }
    }

    private void sendCommand(int cmd, Map<String, Object> data) {
        // Each byte array returned by the encoder is written in order, with response, to the write
        // characteristic.
        for (byte[] bytes : _protocolHandler.encodeData(data, cmd)) {
            writeData(bytes, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    private void updateUnit(ICConstant.ICKitchenScaleUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update kitchen scale unit:%s", unit);
        Map<String, Object> data = new HashMap<>();
        // The unit goes out as its getValue code under the key "unit".
        data.put("unit", unit.getValue());
        sendCommand(CMD_UNIT, data);
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state is.
        postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            // Any state other than connected ends the worker and reports a disconnect.
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onDiscoverServices(List<String> services, Exception error) {
        // The services found and any error are ignored; only SERVICE_UUID's characteristics are
        // requested.
        discoverCharacteristics(SERVICE_UUID);
    }

    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {
        if (service.equalsIgnoreCase(SERVICE_UUID)) {
            // Notify is enabled and the stored unit is pushed to the scale before Connected is
            // reported. Characteristics of any other service cancel the link.
            setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            updateUnit(userInfo.kitchenUnit);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        } else {
            cancelConnect();
        }
    }

    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error) {
        // Data from a null service or from another service is ignored.
        if (service != null && service.equalsIgnoreCase(SERVICE_UUID)) {
            handlePacketData(_protocolHandler.addData(data));
        }
    }

    @Override
    public void onScanDevice(ICBleUScanDeviceModel model) {
        if (model.manfactureData != null) {
            // Advertisements without manufacturer data are ignored.
            handlePacketData(_protocolHandler.addData(model.manfactureData));
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo userInfo, ICUserInfo oldUserInfo) {
        // Only a changed kitchen unit is sent, and only to a connect scale.
        if (userInfo.kitchenUnit != oldUserInfo.kitchenUnit && !isBroadcast()) {
            updateUnit(userInfo.kitchenUnit);
        }
    }

    /**
     * Unit, tare, weight and nutrition facts are sent to a connect scale and answered with success
     * once written; a broadcast scale takes no commands.
     */
    @Override
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode code, Object model) {
        if (isBroadcast()) {
            postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        switch (code) {
            case ICSettingPublishCodeSetKitchenScaleUnit: {
                ICConstant.ICKitchenScaleUnit unit = (ICConstant.ICKitchenScaleUnit) model;
                // userInfo is updated before the command is sent, so later readings are labelled
                // with the new unit.
                userInfo.kitchenUnit = unit;
                updateUnit(unit);
            }
            break;
            case ICSettingPublishCodeSetKitchenScaleTareWeight:
                // Tare sends an empty map; model is not used.
                sendCommand(CMD_TARE, data);
                break;
            case ICSettingPublishCodeSetKitchenScaleWeight:
                data.put("weight", model);
                sendCommand(CMD_WEIGHT, data);
                break;
            case ICSettingPublishCodeSetKitchenScaleCMD: {
                Map<String, Object> facts = (Map<String, Object>) model;
                // The nutrition type goes out as its enum ordinal, so the enum's declaration order
                // is part of what the scale receives.
                data.put("type", ((ICConstant.ICKitchenScaleNutritionFactType) facts.get("type")).ordinal());
                data.put("weight", facts.get("weight"));
                sendCommand(CMD_NUTRITION, data);
            }
            break;
            default:
                // Unsupported codes return here, before the success answer below.
                postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
                return;
        }
        // Success means the commands were handed to writeData, not that the scale confirmed them.
        postFeedBackSettingEvent(eventId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
    }

    @Override
    public void stop() {
        // A broadcast worker has no link to close, so it stops scanning and ends itself instead of
        // using the base stop.
        if (isBroadcast()) {
            bStop = true;
            stopScan();
            postWorkerOver();
        } else {
            super.stop();
        }
    }

    private boolean isBroadcast() {
        return scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
    }
}
