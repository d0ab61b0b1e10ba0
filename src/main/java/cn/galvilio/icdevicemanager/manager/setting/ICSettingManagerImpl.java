/*
 * Setting requests are checked on the caller's thread, then moved to the work thread. There an
 * ICSettingPublishEvent is built, its callback is stored under the event's id, and the event is
 * both posted to the notification center and handed to ICWorkerManager. Answers come back through
 * the ICSettingFeedbackEvent subscription made once in shared(). That subscription takes the
 * stored callback out by feedbackEventId and calls it on the main thread. Every public setter ends
 * in post or answer, so early rejections and worker answers reach the app the same way.
 */
package cn.galvilio.icdevicemanager.manager.setting;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each setting call into an ICSettingPublishEvent for the device's worker, and answers the
 * caller's callback on the main thread when the feedback event with the request's id comes back.
 * A device without a worker is answered by ICWorkerManager.
 */
public class ICSettingManagerImpl implements ICDeviceManagerSettingManager {

    private static ICSettingManagerImpl sharedInstance = null;
    private static final Integer lock = 1;

    /**
     * Pending callbacks, keyed by the publish event's eventId. An entry is removed by the first
     * feedback with that id, so a second feedback for the same id finds null and answer drops it.
     */
    private final HashMap<Integer, ICSettingCallback> callbacks = new HashMap<>();

    public static ICSettingManagerImpl shared() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ICSettingManagerImpl();
                // The subscription is made inside the null check, so it is created exactly once,
                // together with the only instance.
                ICNotificationCenter.subscribe(ICSettingFeedbackEvent.class, new ICNotificationCenter.ICNotificationCallBack() {
                    @Override
                    public void onNotificationCallBack(ICBaseEvent event) {
                        sharedInstance.onFeedback((ICSettingFeedbackEvent) event);
                    }
                });
            }
        }
        return sharedInstance;
    }

    @Override
    public void setNutritionFacts(ICDevice device, ICConstant.ICKitchenScaleNutritionFactType type, Integer weight, ICSettingCallback callback) {
        // Both values are checked here because post only rejects a null model, and the map built
        // below is never null.
        if (type == null || weight == null) {
            answer(callback, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeInvalidParameter);
            return;
        }
        Map<String, Object> model = new HashMap<>();
        model.put("type", type);
        model.put("weight", weight);
        // The worker receives a map with the keys "type" and "weight"; the type is still the enum
        // value.
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleCMD, model, callback);
    }

    @Override
    public void setKitchenScaleUnit(ICDevice device, ICConstant.ICKitchenScaleUnit unit, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleUnit, unit, callback);
    }

    @Override
    public void setRulerBodyPartsType(ICDevice device, ICConstant.ICRulerBodyPartsType bodyPartsType, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerBodyPartsType, bodyPartsType, callback);
    }

    @Override
    public void setRulerMeasureMode(ICDevice device, ICConstant.ICRulerMeasureMode mode, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerMode, mode, callback);
    }

    @Override
    public void setScaleUnit(ICDevice device, ICConstant.ICWeightUnit unit, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit, unit, callback);
    }

    @Override
    public void setRulerUnit(ICDevice device, ICConstant.ICRulerUnit unit, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit, unit, callback);
    }

    @Override
    public void setWeight(ICDevice device, Integer weight, ICSettingCallback callback) {
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleWeight, weight, callback);
    }

    @Override
    public void deleteTareWeight(ICDevice device, ICSettingCallback callback) {
        // Deleting the tare carries no value; the 0 only lets the request pass post's null check.
        post(device, ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleTareWeight, 0, callback);
    }

    private void post(final ICDevice device, final ICSettingPublishEvent.ICSettingPublishCode code, final Object model, final ICSettingCallback callback) {
        // An uninitialised SDK is answered before any parameter check, so even a null device gets
        // SDKNotInit.
        if (ICConfigManager.shared().getContext() == null) {
            answer(callback, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSDKNotInit);
            return;
        }
        if (device == null || device.getMacAddr() == null || model == null) {
            answer(callback, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeInvalidParameter);
            return;
        }
        // Building the event, registering the callback and dispatching all happen on the work
        // thread, in order with the other tasks posted there.
        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                ICSettingPublishEvent event = new ICSettingPublishEvent();
                event.type = code;
                event.device = device;
                event.model = model;
                // The callback is stored before the event goes out, so a feedback made during
                // either dispatch call can already find it.
                if (callback != null) {
                    callbacks.put(event.eventId, callback);
                }
                // the device's worker answers; with no worker the manager answers "not found"
                ICNotificationCenter.post(event);
                ICWorkerManager.shared().onHandleSettingPublishEvent(event);
            }
        });
    }

    private void onFeedback(ICSettingFeedbackEvent event) {
        // remove returns null for an unknown id or for a request sent without a callback; answer
        // then does nothing.
        ICSettingCallback callback = callbacks.remove(event.feedbackEventId);
        answer(callback, event.code);
    }

    private void answer(final ICSettingCallback callback, final ICConstant.ICSettingCallBackCode code) {
        if (callback == null) {
            return;
        }
        // Every answer, including rejections made on the caller's thread, reaches the app through
        // the main thread.
        ICThreadManager.shared().runOnMainThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                callback.onCallBack(code);
            }
        });
    }
}
