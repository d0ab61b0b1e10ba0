/*
 * Carries one result from the ble module. type names the operation, identifier the device, model a
 * ICBleUBaseModel subclass with the result data, and error the failure if there is one.
 */
package cn.galvilio.icdevicemanager.notify.ble.model;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;

/// ble 上报事件: ble 模块把扫描、连接、读写的结果发给 worker 和 manager
public class ICBleUploadEvent extends ICBaseEvent {

    /**
     * One value for each ble operation whose result is reported back.
     */
    public enum ICBleUploadEventType {
        ICBleUploadEventTypeStateChanged,
        ICBleUploadEventTypeScanDevice,
        ICBleUploadEventTypeSearch,
        ICBleUploadEventTypeConnectChanged,
        ICBleUploadEventTypeDiscoverService,
        ICBleUploadEventTypeDiscoverCharacteristic,
        ICBleUploadEventTypeSetNotify,
        ICBleUploadEventTypeWriteData,
        ICBleUploadEventTypeReadData,
        ICBleUploadEventTypeReadRSSI
    }

    public ICBleUploadEventType type;
    public String identifier;                   // remote id
    public ICBleUBaseModel model;
    public Exception error;

    /**
     * Sets every field in one call; nothing here rejects a null model or error.
     */
    public static ICBleUploadEvent create(ICBleUploadEventType type, String identifier, ICBleUBaseModel model, Exception error) {
        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }
}
