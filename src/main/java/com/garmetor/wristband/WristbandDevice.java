/*
 * Drives one wristband over Bluetooth. The constructor ties a WristbandCommander to a
 * WristbandConnector, a TimeOutHelper and three listeners, which turn their callbacks into the
 * base class's notify calls. Most connection and command methods forward to the connector or the
 * commander and return that call's result. A data sync runs across several callbacks:
 * onSyncStarted opens fresh buffers, syncInterceptor stores data packets while syncing is set, and
 * onReady or a flags report ends the sync through finishSync, which parses the buffers and
 * notifies listeners. syncLock guards the sync state that these callbacks share.
 */
package com.garmetor.wristband;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;

import com.garmetor.wristband.bean.EcgBean;
import com.garmetor.wristband.bean.IWristbandUser;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandNotification;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.bean.config.DrinkWaterConfig;
import com.garmetor.wristband.bean.config.FunctionConfig;
import com.garmetor.wristband.bean.config.HealthyConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.bean.config.PageConfig;
import com.garmetor.wristband.bean.config.SedentaryConfig;
import com.garmetor.wristband.bean.config.TurnWristLightingConfig;
import com.garmetor.wristband.command.CmdPacket;
import com.garmetor.wristband.command.CommandCallback;
import com.garmetor.wristband.command.KeyPacket;
import com.garmetor.wristband.command.PacketInterceptor;
import com.garmetor.wristband.command.WristbandCommander;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.performer.PerformerListener;
import com.garmetor.wristband.util.ByteParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手环：连接（WristbandConnector）与各项命令（WristbandCommander）。
 * 同步：syncData发送数据命令key 1，手环以通知key 32开始，随后发送数据key 48 [同步类型][数据...]
 * （按类型拼接后由SyncDataParser解析）与当天统计key 7 [步数4][卡路里4][距离4][深睡2][浅睡2]（大端），
 * 最后以数据key 1结束。
 */
public class WristbandDevice extends BaseWristbandDevice {

    /**
     * Key of the sync blocks. The first payload byte of each block is its sync type and the rest
     * is data.
     */
    private static final byte DATA_KEY_SYNC_BLOCK = WristbandCommander.DATA_KEY_48;
    /**
     * Key of today's totals, which arrive as a 16-byte big-endian payload.
     */
    private static final byte DATA_KEY_TODAY_TOTAL = WristbandCommander.DATA_KEY_7;

    /**
     * The connector is built on this same commander, so connecting, syncing and commands all go
     * through one instance.
     */
    final WristbandCommander commander;
    private final WristbandConnector connector;
    private final TimeOutHelper timeOutHelper;

    /**
     * All three fields are set only in onConnect, so they still hold the last device's values
     * after a disconnect and stay null before the first connection.
     */
    private String lastConnectDeviceAddress;
    private String lastConnectDeviceName;
    private String lastConnectDeviceVersion;

    /**
     * Guards syncing, syncBlocks and todayTotalData, which the interceptor writes and finishSync
     * reads.
     */
    private final Object syncLock = new Object();
    /**
     * This is true from onSyncStarted until the first finishSync call, and the interceptor stores
     * packets only while it is true.
     */
    private boolean syncing;
    /**
     * Key-48 payloads grouped by their type byte, with the type byte stripped off. The
     * LinkedHashMap keeps types in order of first arrival, which is the order finishSync notifies
     * them in. It is null before the first sync.
     */
    private Map<Integer, List<byte[]>> syncBlocks;
    /**
     * Reset to null at each sync start. It stays null unless a key-7 packet of at least 16 bytes
     * arrives during the sync.
     */
    private TodayTotalData todayTotalData;

    /**
     * The listener and interceptor fields are instance initializers, which run after
     * super(context) and before this body, so they are already non-null when handed over here.
     */
    public WristbandDevice(Context context) {
        super(context);
        commander = new WristbandCommander(context, commandCallback);
        connector = new WristbandConnector(commander);
        connector.setConnectorListener(connectorListener);
        timeOutHelper = new TimeOutHelper(this);
        timeOutHelper.setListener(timeOutListener);
        // Lets incoming data packets be collected into the sync buffers while a sync runs.
        commander.addInterceptor(syncInterceptor);
    }

    public String getLastConnectDeviceAddress() {
        return lastConnectDeviceAddress;
    }

    public String getLastConnectDeviceName() {
        return lastConnectDeviceName;
    }

    public String getLastConnectDeviceVersion() {
        return lastConnectDeviceVersion;
    }

    /**
     * Ends a sync at most once: the syncing check under the lock makes a second call, e.g. onReady
     * after a flags report, return without notifying again. The buffers are captured under the
     * lock and parsed outside it. On success, types 12, 13 and 15 each become one EcgBean, and all
     * of them go to listeners in a single notifySyncDataEcg call. Every other type is parsed into
     * a SyncRawData list, and each non-empty list is notified separately. The totals are notified
     * if they arrived.
     */
    private void finishSync(boolean success) {
        Map<Integer, List<byte[]>> blocks;
        TodayTotalData total;
        synchronized (syncLock) {
            if (!syncing) {
                return;
            }
            syncing = false;
            // Local references are enough because onSyncStarted replaces the map instead of
            // clearing it, and the interceptor stores nothing once syncing is false.
            blocks = syncBlocks;
            total = todayTotalData;
        }
        if (success) {
            List<EcgBean> ecgBeans = new ArrayList<>();
            for (Map.Entry<Integer, List<byte[]>> entry : blocks.entrySet()) {
                int type = entry.getKey();
                // These three types go to buildEcgBean, and a null result is skipped. All other
                // types go to parseSyncData.
                if (type == 12 || type == 13 || type == 15) {
                    EcgBean ecgBean = SyncDataParser.buildEcgBean(type, entry.getValue());
                    if (ecgBean != null) {
                        ecgBeans.add(ecgBean);
                    }
                } else {
                    List<SyncRawData> list = SyncDataParser.parseSyncData(type, entry.getValue());
                    // A null or empty parse result notifies nothing for that type.
                    if (list != null && list.size() > 0) {
                        notifySyncDataResult(list);
                    }
                }
            }
            if (ecgBeans.size() > 0) {
                notifySyncDataEcg(ecgBeans);
            }
            if (total != null) {
                notifySyncDataTodayTotal(total);
            }
        }
        // This also runs on failure, so any sync that had started always gets an end notice.
        notifySyncDataEnd(success);
    }

    /**
     * Returns true only for packets it has stored in the sync buffers and false for everything
     * else.
     */
    private final PacketInterceptor syncInterceptor = new PacketInterceptor() {
        @Override
        public boolean handlePacket(CmdPacket cmdPacket, KeyPacket keyPacket) {
            // Only packets of the data command are considered.
            if (cmdPacket.getCmdId() != WristbandCommander.CMD_DATA) {
                return false;
            }
            byte[] payload = keyPacket.getPayload();
            synchronized (syncLock) {
                // Outside a sync, key-48 and key-7 packets are not stored.
                if (!syncing) {
                    return false;
                }
                // A block needs a type byte plus at least one data byte. For example, payload {2,
                // a, b} is added as {a, b} to the list for type 2. The & 0xFF keeps type bytes 128
                // to 255 as positive keys.
                if (keyPacket.getKey() == DATA_KEY_SYNC_BLOCK && payload.length > 1) {
                    List<byte[]> list = syncBlocks.get(payload[0] & 0xFF);
                    if (list == null) {
                        list = new ArrayList<>();
                        syncBlocks.put(payload[0] & 0xFF, list);
                    }
                    list.add(Arrays.copyOfRange(payload, 1, payload.length));
                    return true;
                }
                // Shorter payloads are ignored, and longer ones are read only up to byte 16. Steps
                // come from bytes 0-3, calories from 4-7, distance from 8-11, deep sleep from
                // 12-13 and light sleep from 14-15. A later key-7 packet replaces an earlier one.
                if (keyPacket.getKey() == DATA_KEY_TODAY_TOTAL && payload.length >= 16) {
                    todayTotalData = new TodayTotalData(ByteParser.bytesToInt(payload, 0, 4, true),
                            ByteParser.bytesToInt(payload, 4, 4, true), ByteParser.bytesToInt(payload, 8, 4, true),
                            ByteParser.bytesToInt(payload, 12, 2, true), ByteParser.bytesToInt(payload, 14, 2, true));
                    return true;
                }
            }
            return false;
        }

        // When the sync request (data command, key 1) is reported as not flagged, listeners get a
        // start notice with SYNC_FAILED_OTHERS instead of SYNC_STARTED. The syncing state is not
        // touched.
        @Override
        public boolean handleFlaggedPacket(boolean flaged, CmdPacket cmdPacket, KeyPacket keyPacket) {
            // 同步请求未能发出
            if (!flaged && cmdPacket.getCmdId() == WristbandCommander.CMD_DATA
                    && keyPacket.getKey() == WristbandCommander.DATA_KEY_1) {
                notifySyncDataStart(PerformerListener.SYNC_FAILED_OTHERS);
            }
            return false;
        }

        // Any flags report ends a running sync as failed. With no sync running, finishSync returns
        // at once.
        @Override
        public boolean handleFlags(boolean value, boolean off) {
            finishSync(false);
            return false;
        }

        @Override
        public boolean handleCode(int code) {
            return false;
        }

        @Override
        public boolean handleEvent() {
            return false;
        }
    };

    /**
     * Turns commander callbacks into the base class's notify calls. Only onSyncStarted and onReady
     * touch the sync state.
     */
    private final CommandCallback commandCallback = new CommandCallback() {
        // Creates a new map instead of clearing the old one, so a finishSync that already holds
        // the previous map is not affected.
        @Override
        public void onSyncStarted() {
            synchronized (syncLock) {
                syncing = true;
                syncBlocks = new LinkedHashMap<>();
                todayTotalData = null;
            }
            notifySyncDataStart(PerformerListener.SYNC_STARTED);
        }

        // Completes the sync successfully. finishSync ignores this call when no sync is running.
        @Override
        public void onReady() {
            finishSync(true);
        }

        @Override
        public void onModeReceived(boolean raw, int mode) {
            notifyCommandSend(raw, mode);
        }

        // The reply to cmd_requestEnterOTA's send arrives here and is passed on as an OTA entry
        // response.
        @Override
        public void onResultReceived(boolean success, int code) {
            notifyResponseEnterOTA(success, code);
        }

        @Override
        public void onConfigReceived(WristbandConfig config) {
            notifyResponseWristbandConfig(config);
        }

        @Override
        public void onAlarmsReceived(List<WristbandAlarm> alarms) {
            notifyResponseAlarmList(alarms);
        }

        @Override
        public void onVersionReceived(WristbandVersion version) {
            notifyResponseWristbandVersion(version);
        }

        @Override
        public void onNotificationConfigReceived(NotificationConfig config) {
            notifyResponseNotificationConfig(config);
        }

        @Override
        public void onStatusReported(int batt, int pow) {
            notifyResponseBattery(batt, pow);
        }

        /**
         * 实时健康数据：心率、血氧、收缩压、舒张压、心电
         */
        @Override
        public void onTimeReported(int year, int month, int day, int hour, int min) {
            notifyResultHealthyRealTimeData(year, month, day, hour, min);
        }
    };

    private final ConnectorListener connectorListener = new ConnectorListener() {
        @Override
        public void onConnect(WristbandConfig config) {
            // The device may be null, so the name falls back to null. The version is always read
            // from the config.
            BluetoothDevice device = commander.getDevice();
            lastConnectDeviceAddress = commander.getAddress();
            lastConnectDeviceName = device != null ? device.getName() : null;
            lastConnectDeviceVersion = config.getWristbandVersion().getVersion();
            notifyConnect(config);
        }

        @Override
        public void onConnectFailed(int reason) {
            notifyConnectFailed(reason);
        }

        @Override
        public void onDisconnect(boolean unpair, boolean manual) {
            notifyDisconnect(unpair, manual);
        }
    };

    private final TimeOutHelper.TimeOutHelperListener timeOutListener = new TimeOutHelper.TimeOutHelperListener() {
        @Override
        public void onOpenGSensor(boolean open) {
            notifyOpenGSensor(open);
        }

        @Override
        public void onOpenHealthyRealTimeData(int type, boolean open) {
            notifyOpenHealthyRealTimeData(type, open);
        }

        @Override
        public void onUserUnBind(boolean success) {
            notifyUserUnBind(success);
        }
    };

    //==========================================[IDeviceConnector]========================================

    @Override
    public void connectWithBind(BluetoothDevice device, IWristbandUser user) {
        // Connecting is handled by the connector, which reports back through connectorListener.
        connector.connectWithBind(device, user);
    }

    @Override
    public void connectWithBind(String address, IWristbandUser user) {
        connector.connectWithBind(address, user);
    }

    @Override
    public void connectWithLogin(BluetoothDevice device, IWristbandUser user) {
        connector.connectWithLogin(device, user);
    }

    @Override
    public void connectWithLogin(String address, IWristbandUser user) {
        connector.connectWithLogin(address, user);
    }

    @Override
    public void close() {
        connector.close();
    }

    /**
     * The retry strategy is set on the commander that the connector also uses.
     */
    @Override
    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        commander.setTryTimeStrategy(strategy);
    }

    @Override
    public boolean isConnect() {
        return connector.isConnect();
    }

    //==========================================[IDevicePerformer]========================================

    @Override
    public boolean syncData() {
        // && short-circuits, so nothing is sent while disconnected. The sync state only changes
        // once onSyncStarted is called back.
        return isConnect() && commander.sendDataKey1(new byte[]{1});
    }

    @Override
    public boolean openHealthyRealTimeData(int healthyType) {
        // Each healthy type maps to one commander switch. Unknown types return false and send
        // nothing.
        switch (healthyType) {
            case HEALTHY_TYPE_HEART_RATE:
                return commander.turnOnFirstSwitch();
            case HEALTHY_TYPE_OXYGEN:
                return commander.turnOnSecondSwitch();
            case HEALTHY_TYPE_BLOOD_PRESSURE:
                return commander.turnOnThirdSwitch();
            case HEALTHY_TYPE_RESPIRATORY_RATE:
                return commander.turnOnFourthSwitch();
            case HEALTHY_TYPE_ECG:
                return commander.turnOnSixthSwitch();
            default:
                return false;
        }
    }

    @Override
    public boolean closeHealthyRealTimeData(int healthyType) {
        boolean result;
        // Unlike opening, closing also schedules the helper's healthy-close handling and notifies
        // listeners at once, whether or not the send succeeded. Unknown types return before either
        // step.
        switch (healthyType) {
            case HEALTHY_TYPE_HEART_RATE:
                result = commander.turnOffFirstSwitch();
                break;
            case HEALTHY_TYPE_OXYGEN:
                result = commander.turnOffSecondSwitch();
                break;
            case HEALTHY_TYPE_BLOOD_PRESSURE:
                result = commander.turnOffThirdSwitch();
                break;
            case HEALTHY_TYPE_RESPIRATORY_RATE:
                result = commander.turnOffFourthSwitch();
                break;
            case HEALTHY_TYPE_ECG:
                result = commander.turnOffSixthSwitch();
                break;
            default:
                return false;
        }
        timeOutHelper.scheduleHealthyClose(healthyType);
        notifyCloseHealthyRealTimeData(healthyType);
        return result;
    }

    @Override
    public boolean cmd_requestWristbandVersion() {
        return commander.requestVersion();
    }

    @Override
    public boolean cmd_requestAlarmList() {
        return commander.requestAlarms();
    }

    @Override
    public boolean cmd_setAlarmList(List<WristbandAlarm> dataList) {
        return commander.setAlarms(dataList);
    }

    @Override
    public boolean cmd_requestNotificationConfig() {
        return commander.requestNotificationConfig();
    }

    @Override
    public boolean cmd_setNotificationConfig(NotificationConfig config) {
        return commander.setNotificationConfig(config);
    }

    @Override
    public boolean cmd_requestWristbandConfig() {
        return commander.requestConfig();
    }

    @Override
    public boolean cmd_requestBattery() {
        return commander.requestStatus();
    }

    @Override
    public boolean openGSensor() {
        return commander.requestDataKey49();
    }

    @Override
    public boolean closeGSensor() {
        // The G-sensor timeout is cancelled before data key 50 is sent, and the close notice goes
        // out regardless of the send's result.
        timeOutHelper.cancelGSensorTimeout();
        boolean result = commander.requestDataKey50();
        notifyCloseGSensor();
        return result;
    }

    @Override
    public boolean cmd_findWristband() {
        return commander.requestSettingKey39();
    }

    @Override
    public boolean cmd_setUserInfo(boolean male, Date birthday, int height, int weight) {
        return commander.setUserInfo(male, birthday, height, weight);
    }

    @Override
    public boolean cmd_setWeather(int charging, int temperature, String weatherImageJsonKey) {
        // The first two arguments swap places, so temperature is passed to sendSettingKey41 first.
        return commander.sendSettingKey41(temperature, charging, weatherImageJsonKey);
    }

    @Override
    public boolean cmd_setWearWay(boolean leftWear) {
        return commander.sendSettingKey34(leftWear);
    }

    @Override
    public boolean cmd_setFunctionConfig(FunctionConfig config) {
        return commander.setFunctionConfig(config);
    }

    @Override
    public boolean cmd_setPageConfig(PageConfig config) {
        return commander.setPageConfig(config);
    }

    @Override
    public boolean cmd_requestEnterOTA() {
        return commander.sendCmd1Key1();
    }

    @Override
    public boolean userUnBind() {
        return commander.sendUserKey5();
    }

    @Override
    public boolean cmd_setHealthyConfig(HealthyConfig config) {
        return commander.setHealthyConfig(config);
    }

    @Override
    public boolean cmd_setDrinkWaterConfig(DrinkWaterConfig config) {
        // The config is sent as the bytes from its getBytes.
        return commander.sendSettingKey29Or53(false, config.getBytes());
    }

    @Override
    public boolean cmd_setSedentaryConfig(SedentaryConfig config) {
        return commander.setSedentaryConfig(config);
    }

    @Override
    public boolean cmd_setBloodPressureConfig(BloodPressureConfig config) {
        // The connector is given the config before it is sent to the band.
        connector.setBloodPressure(config);
        return commander.setBloodPressureConfig(config);
    }

    @Override
    public boolean cmd_setCameraStatus(boolean status) {
        return commander.sendCmd7Key17(status);
    }

    @Override
    public boolean cmd_exitSleepMonitor() {
        return commander.requestSettingKey49();
    }

    @Override
    public boolean cmd_setLanguage(byte langId) {
        return commander.setLanguage(langId);
    }

    @Override
    public boolean cmd_setTurnWristLightingConfig(TurnWristLightingConfig config) {
        return commander.setTurnWristLightingConfig(config);
    }

    @Override
    public boolean cmd_sendWristbandNotification(WristbandNotification notification) {
        return commander.sendNotification(notification);
    }
}
