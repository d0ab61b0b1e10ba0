/*
 * Carries one Bluetooth low energy operation through the notification center as an operation type,
 * the remote identifier and an optional payload model.
 */
package cn.galvilio.icdevicemanager.notify.ble;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;

/// ble 数据事件
public class ICBlePublishEvent extends ICBaseEvent{

    public enum ICBlePublishEventType {
        ICBlePublishEventTypeStartScan,
        ICBlePublishEventTypeStopScan,
        ICBlePublishEventTypeSearch,
        ICBlePublishEventTypeStopSearch,
        ICBlePublishEventTypeConnect,
        ICBlePublishEventTypeDisconnect,
        ICBlePublishEventTypeDiscoverService,
        ICBlePublishEventTypeDiscoverCharacteristic,
        ICBlePublishEventTypeReadValue,
        ICBlePublishEventTypeWriteValue,
        ICBlePublishEventTypeSetNotify,
        ICBlePublishEventTypeReadRSSI,
        ICBlePublishEventTypeCount
    }

    public ICBlePublishEventType type;           // 类型
    public String identifier;                   // remote id
    /// 数据模型
    public  ICBlePBaseModel model;

    /**
     * Builds an event and copies the three arguments into its public fields; the base constructor
     * runs first, so each created event already has its own id. Nulls are stored as given.
     */
    public static ICBlePublishEvent create(ICBlePublishEventType type,String identifier, ICBlePBaseModel model){
        ICBlePublishEvent event = new ICBlePublishEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        return event;
    }
}
