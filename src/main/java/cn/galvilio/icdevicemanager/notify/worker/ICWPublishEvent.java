/*
 * Worker request to add or delete devices. create sets the event type, the target device and the
 * publish model in a single call.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPBaseModel;

public class ICWPublishEvent extends ICBaseEvent {
    public ICDevice device;
    /**
     * Typed as ICWPBaseModel, so it can carry an ICWPManagerDevicesModel with the device list and
     * its add or remove callbacks.
     */
    public ICWPBaseModel model;

    public ICWPublishEvent.ICWPublishEventType type;

    public ICWPublishEvent() {

    }

    public enum ICWPublishEventType {
        ICWPublishEventTypeAddDevices, ICWPublishEventTypeDeleteDevices;
    }

    public static ICWPublishEvent create(ICWPublishEvent.ICWPublishEventType type, ICDevice device, ICWPBaseModel model) {
        ICWPublishEvent event = new ICWPublishEvent();
        event.type = type;
        event.device = device;
        event.model = model;
        return event;
    }
}
