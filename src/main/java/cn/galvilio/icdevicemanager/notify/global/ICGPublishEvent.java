/*
 * Global event made of a type code and an optional payload object. The two static create factories
 * fill these fields, and only the two-argument form also sets model.
 */
package cn.galvilio.icdevicemanager.notify.global;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

public class ICGPublishEvent extends ICBaseEvent {
    /**
     * Payload for the event; it stays null when the event is built with the one-argument create.
     */
    public Object model;

    public ICGPublishEvent.ICGPublishEventType type;

    public ICGPublishEvent() {

    }

    public enum ICGPublishEventType {
        ICGPublishEventTypeSDKInitFinish,
        ICGPublishEventTypeMemoryWaring,

        ICGPublishEventTypeEnterBackground,
        ICGPublishEventTypeEnterForeground,
        ICGPublishEventTypeUpdateUserInfo,
        ICGPublishEventTypeEnableBle,
        ICGPublishEventTypeDisableBle;
    }

    /**
     * Produces an event with only the type set, for notices that carry no data.
     */
    public static ICGPublishEvent create(ICGPublishEvent.ICGPublishEventType type) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        return event;
    }

    public static ICGPublishEvent create(ICGPublishEvent.ICGPublishEventType type, Object model) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        event.model = model;
        return event;
    }
}
