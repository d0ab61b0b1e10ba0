/*
 * Fans out wristband events to two listener lists, one for connection events and one for command
 * and data results. Subclasses in the same package parse device traffic and call the
 * package-private notify methods. Each notify method walks its list in registration order and
 * invokes the matching callback with the given arguments. Listeners are registered through the
 * public add and remove methods that satisfy the connector and performer interfaces, and an
 * equality check rejects duplicates. The Android context passed in at construction is kept for
 * subclasses and returned by getContext.
 */
package com.garmetor.wristband;

import android.content.Context;

import com.garmetor.wristband.bean.EcgBean;
import com.garmetor.wristband.bean.SleepTotalData;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.IDeviceConnector;
import com.garmetor.wristband.performer.IDevicePerformer;
import com.garmetor.wristband.performer.PerformerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base that implements only listener registration and event dispatch; the remaining
 * interface methods are left to subclasses.
 */
abstract class BaseWristbandDevice implements IDeviceConnector, IDevicePerformer {

    protected Context context;
    /**
     * Copy-on-write lists: each notify loop iterates a snapshot, so a listener may add or remove
     * listeners from inside its callback without a ConcurrentModificationException, and the change
     * takes effect from the next notification.
     */
    protected List<ConnectorListener> connectorListeners;
    protected List<PerformerListener> performerListeners;

    public BaseWristbandDevice(Context context) {
        this.context = context;
        this.connectorListeners = new CopyOnWriteArrayList<>();
        this.performerListeners = new CopyOnWriteArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each notify method runs on the caller's thread; an exception thrown by one listener
     * propagates out of the loop and the listeners after it are not called.
     */
    void notifyConnectFailed(int reason) {
        for (ConnectorListener l : connectorListeners) {
            l.onConnectFailed(reason);
        }
    }

    void notifyResponseBattery(int batteryLevel, int chargeState) {
        for (PerformerListener l : performerListeners) {
            l.onResponseBattery(batteryLevel, chargeState);
        }
    }

    void notifyResultHealthyRealTimeData(int heartRate, int bloodPressureDiastolic, int bloodPressureSystolic, int stepCount, int healthCondition) {
        for (PerformerListener l : performerListeners) {
            l.onResultHealthyRealTimeData(heartRate, bloodPressureDiastolic, bloodPressureSystolic, stepCount, healthCondition);
        }
    }

    void notifyOpenHealthyRealTimeData(int type, boolean success) {
        for (PerformerListener l : performerListeners) {
            l.onOpenHealthyRealTimeData(type, success);
        }
    }

    void notifySyncDataTodayTotal(TodayTotalData data) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataTodayTotalData(data);
        }
    }

    /**
     * Connection events such as this one go to connectorListeners only, and performer listeners
     * never see them; the reverse holds for the result callbacks.
     */
    void notifyConnect(WristbandConfig wristbandFunctions) {
        for (ConnectorListener l : connectorListeners) {
            l.onConnect(wristbandFunctions);
        }
    }

    void notifyResponseWristbandVersion(WristbandVersion wristbandVersion) {
        for (PerformerListener l : performerListeners) {
            l.onResponseWristbandVersion(wristbandVersion);
        }
    }

    void notifyResponseNotificationConfig(NotificationConfig config) {
        for (PerformerListener l : performerListeners) {
            l.onResponseNotificationConfig(config);
        }
    }

    /**
     * The same list instance is passed to every listener, so a listener that mutates it changes
     * what later listeners receive.
     */
    void notifyResponseAlarmList(List<WristbandAlarm> alarmList) {
        for (PerformerListener l : performerListeners) {
            l.onResponseAlarmList(alarmList);
        }
    }

    void notifyUserUnBind(boolean success) {
        for (PerformerListener l : performerListeners) {
            l.onUserUnBind(success);
        }
    }

    void notifyCommandSend(boolean success, int key) {
        for (PerformerListener l : performerListeners) {
            l.onCommandSend(success, key);
        }
    }

    void notifyDisconnect(boolean userActive, boolean userInitiative) {
        for (ConnectorListener l : connectorListeners) {
            l.onDisconnect(userActive, userInitiative);
        }
    }

    /**
     * The byte array is handed over as is and is shared by all listeners.
     */
    void notifyResultEcgRealTimeData(byte[] data) {
        for (PerformerListener l : performerListeners) {
            l.onResultEcgRealTimeData(data);
        }
    }

    @Override
    public void addConnectorListener(ConnectorListener listener) {
        // Registration is idempotent: contains uses equals, so adding the same listener twice
        // leaves one entry, and that listener is notified once per event.
        if (!connectorListeners.contains(listener)) {
            connectorListeners.add(listener);
        }
    }

    @Override
    public void removeConnectorListener(ConnectorListener listener) {
        // Removing a listener that is not registered is a no-op; removal uses equals, matching how
        // additions are deduplicated.
        if (connectorListeners.contains(listener)) {
            connectorListeners.remove(listener);
        }
    }

    @Override
    public void addPerformerListener(PerformerListener listener) {
        // Same duplicate check as for connector listeners, so a performer listener is notified
        // once per event no matter how often it is added.
        if (!performerListeners.contains(listener)) {
            performerListeners.add(listener);
        }
    }

    void notifyFindPhone() {
        for (PerformerListener l : performerListeners) {
            l.onFindPhone();
        }
    }

    void notifyCloseHealthyRealTimeData(int type) {
        for (PerformerListener l : performerListeners) {
            l.onCloseHealthyRealTimeData(type);
        }
    }

    void notifyResponseWristbandConfig(WristbandConfig config) {
        for (PerformerListener l : performerListeners) {
            l.onResponseWristbandConfig(config);
        }
    }

    void notifySyncDataResult(List<SyncRawData> syncRawData) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataResult(syncRawData);
        }
    }

    void notifyOpenGSensor(boolean success) {
        for (PerformerListener l : performerListeners) {
            l.onOpenGSensor(success);
        }
    }

    void notifyResponseEnterOTA(boolean supportOta, int mtuReceiveLength) {
        for (PerformerListener l : performerListeners) {
            l.onResponseEnterOTA(supportOta, mtuReceiveLength);
        }
    }

    void notifyResultGSensor(byte[] data) {
        for (PerformerListener l : performerListeners) {
            l.onResultGSensor(data);
        }
    }

    void notifyCloseGSensor() {
        for (PerformerListener l : performerListeners) {
            l.onCloseGSensor();
        }
    }

    void notifySyncDataStart(int dayCounts) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataStart(dayCounts);
        }
    }

    void notifySyncDataSleepTotal(List<SleepTotalData> sleepTotalData) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataSleepTotalData(sleepTotalData);
        }
    }

    void notifySyncDataEnd(boolean complete) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataEnd(complete);
        }
    }

    void notifyCameraTakePhoto() {
        for (PerformerListener l : performerListeners) {
            l.onCameraTakePhoto();
        }
    }

    void notifySyncDataEcg(List<EcgBean> ecgBeanList) {
        for (PerformerListener l : performerListeners) {
            l.onSyncDataEcgResult(ecgBeanList);
        }
    }

    void notifyHungUpPhone() {
        for (PerformerListener l : performerListeners) {
            l.onHungUpPhone();
        }
    }

    @Override
    public void removePerformerListener(PerformerListener listener) {
        // Takes effect for notifications started after this call; a loop already running keeps its
        // snapshot and may still call the removed listener.
        if (performerListeners.contains(listener)) {
            performerListeners.remove(listener);
        }
    }
}
