/*
 * Reports from a worker upward: connection changes, a reconnect, the end of work, uploaded data or
 * a device operation. create fills every field at once, so fields that a given type does not use
 * can simply be passed as null.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

public class ICWUploadEvent extends ICBaseEvent {
    public ICWUploadEvent.ICWUploadEventType type;
    public ICDevice device;
    public String identifier;
    public Object model;
    /**
     * Failure cause for the event, if any; create stores whatever is passed, including null.
     */
    public Exception error;

    public ICWUploadEvent() {

    }

    public enum ICWUploadEventType {
        ICWUploadEventTypeConnected,
        ICWUploadEventTypeDisConnected,
        ICWUploadEventTypeReConnect,
        ICWUploadEventTypeWorkerOver,

        ICWUploadEventTypeUploadData,
        ICWUploadEventTypeDeviceOperate,

        /**
         * Listed separately from ICWUploadEventTypeUploadData, so receivers can tell the two kinds
         * of data upload apart.
         */
        ICWUploadEventTypeUploadDataEx;
    }

    public static ICWUploadEvent create(ICWUploadEventType type, ICDevice device, String identifier, Object model, Exception error) {
        ICWUploadEvent event = new ICWUploadEvent();
        event.type = type;
        event.device = device;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }
}
