/*
 * Turns Java-side commands into 20-byte little-endian packets written through BleManager, and
 * turns 20-byte packets from the band into CallBackSysEvtRunnable or CallBackJsonRunnable calls.
 * An event command fits in one packet. JSON text is split into a first packet holding 13 text
 * bytes and then numbered packets of 18 bytes each, so a 40-byte text goes out as 13 + 18 + 9
 * bytes in three packets. On receipt, a packet out of sequence drops the partly built message. The
 * data-transfer commands in HEALTH_COMMANDS use the health-channel command bytes. Received packets
 * are ignored until callBackEnable is called, and so are packets shorter than 20 bytes.
 * StartSyncConfigInfo runs each setting request locally in order before writing
 * SYNC_CONFIG_COMPLETE, and a successful reply adds SYNC_EVT_CONFIG_SYNC_COMPLETE. Health offsets
 * are clamped to 0..255 and reset after each health-sync request.
 */
package com.solmeza.multi.nativeprotocol;

import android.os.Handler;
import android.os.Looper;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.ble.CommissionCallBack;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.cmd.BaseCmdUtil;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.IGetHidInfoCallback;
import com.solmeza.multi.inter.IShortCutCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.inter.IWatchDialCallBack;
import com.solmeza.multi.presenter.HealthDataPresenter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the band SDK's native protocol library (libSolmeZaMulti.so, JNI class
 * nativeprotocol.Protocol), which the tree lacks. It keeps the library's Java face: commands from
 * the Java side become 20-byte packets written through BleManager, packets from the band become the
 * callbacks the Java side parses (CallBackJsonRunnable with JSON text, CallBackSysEvtRunnable with
 * events). Its packet layout (little endian):
 * <ul>
 * <li>event packet: [0] 0x30 (0x31 on the health channel), [1] 0, [2..3] event base, [4..5] event
 * type, [6..9] first argument (error), [10..13] second argument (value).</li>
 * <li>JSON packets: first [0] 0x33 (0x34 on the health channel), [1] 0, [2..3] event, [4..5] length
 * of the UTF-8 text, [6] error, [7..19] text; then [0] the same, [1] sequence 1, 2..., [2..19] text.</li>
 * </ul>
 * Like the library, it asks the Java side for the settings during a config sync (EVT_BASE_REQUEST
 * events) and follows the band's SYNC_CONFIG_COMPLETE with its own SYNC_EVT_CONFIG_SYNC_COMPLETE,
 * collects the alarms added with FUNC_ADD_ALARM until ProtocolSetCmd ends them, and calls
 * HealthDataPresenter.syncGpsFinish when the band reports the GPS records done.
 */
public class Protocol {

    public static final byte CMD_SYS_EVT = 0x30;
    public static final byte CMD_JSON = 0x33;
    private static final int PACKET_LENGTH = 20;
    private static final int FIRST_JSON_DATA = 13;
    private static final int NEXT_JSON_DATA = 18;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Settings the library asks for, in order, during a config sync.
     */
    private static final ProtocolEvt[] CONFIG_REQUESTS = {
            ProtocolEvt.GET_DEVICE_INFO, ProtocolEvt.GET_FUNC_TABLE, ProtocolEvt.SET_CMD_TIME,
            ProtocolEvt.SET_CMD_USER_INFO, ProtocolEvt.SET_CMD_UINT, ProtocolEvt.SET_CMD_SPORT_GOAL,
            ProtocolEvt.SET_CMD_ALARM, ProtocolEvt.SET_CMD_LONG_SIT, ProtocolEvt.SET_CMD_LOST_FIND,
            ProtocolEvt.SET_CMD_FIND_PHONE, ProtocolEvt.SET_HEART_RATE_MODE, ProtocolEvt.SET_HEART_RATE_INTERVAL,
            ProtocolEvt.SET_UP_HAND_GESTURE, ProtocolEvt.SET_CMD_DO_NOT_DISTURB, ProtocolEvt.SET_CMD_MUSIC_ONOFF,
            ProtocolEvt.SET_CMD_DISPLAY_MODE, ProtocolEvt.JSON_SET_WEATHER_SWITCH};

    /**
     * Commands sent on the health channel: the data transfers.
     */
    private static final List<ProtocolEvt> HEALTH_COMMANDS = Arrays.asList(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING,
            ProtocolEvt.SYNC_EVT_ACTIVITY_START_ONCE, ProtocolEvt.SYNC_EVT_ACTIVITY_STOP_ONCE,
            ProtocolEvt.SYNC_EVT_GPS_PROCESSING, ProtocolEvt.JSON_GET_ACTIVITY_COUNT);

    private static Protocol instance;

    public boolean sysConfi = false;
    public boolean isSyncHealth = false;
    public boolean getDeviceSuccess = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleManager manager;
    private int mode = 0;
    private boolean callBackEnabled = false;
    private boolean syncActivity = false;
    private final int[] healthOffsets = new int[4];
    private final List<String> pendingAlarms = new ArrayList<String>();
    private ByteArrayOutputStream jsonBuffer;
    private int jsonEvt;
    private int jsonErr;
    private int jsonLength;
    private int jsonSeq;

    private final CopyOnWriteArrayList<ProtocalCallBack> protocalCallBacks = new CopyOnWriteArrayList<ProtocalCallBack>();
    private final CopyOnWriteArrayList<CommissionCallBack> commissionCallBacks = new CopyOnWriteArrayList<CommissionCallBack>();
    private final CopyOnWriteArrayList<IActivityCallBack> activityCallBacks = new CopyOnWriteArrayList<IActivityCallBack>();
    private IBindCodeCallBack bindCodeCallBack;
    private ISynConfigCallBack synConfigCallBack;
    private IWatchDialCallBack watchDialCallBack;
    private IShortCutCallBack shortCutCallBack;
    private IGetHidInfoCallback getHidInfoCallback;

    public static synchronized Protocol getInstance() {
        if (instance == null) {
            instance = new Protocol();
        }
        return instance;
    }

    private Protocol() {
    }

    // ---------------------------------------------------------------- library set-up

    public void EnableLog(boolean enable, boolean saveToFile, byte[] path) {
    }

    public void callBackEnable() {
        callBackEnabled = true;
    }

    /**
     * 1: bound, the band asks for the bind confirmation on every connect; 0: not bound.
     */
    public void SetMode(int mode) {
        this.mode = mode;
    }

    public void SetPatch(int patch, boolean on) {
    }

    // ---------------------------------------------------------------- commands

    public int WriteJsonData(byte[] json, int evt) {
        if (json == null) {
            return ProtocolError.ERROR.toIndex();
        }
        if (evt == ProtocolEvt.FUNC_ADD_ALARM.toIndex()) {
            synchronized (pendingAlarms) {
                pendingAlarms.add(new String(json, UTF8));
            }
            return ProtocolError.SUCCESS.toIndex();
        }
        return writeJson(json, evt, 0);
    }

    public int SysEvtSet(int evtBase, int evtType, int arg1, int arg2) {
        if (evtType == ProtocolEvt.SET_BLE_EVT_CONNECT.toIndex()) {
            onConnected();
            return ProtocolError.SUCCESS.toIndex();
        }
        if (evtType == ProtocolEvt.SET_BLE_EVT_DISCONNECT.toIndex()) {
            return ProtocolError.SUCCESS.toIndex();
        }
        return writeSysEvt(evtBase, evtType, arg1, arg2);
    }

    /**
     * Asks the Java side for every setting (each request writes its command), then asks the band
     * to confirm; its SYNC_CONFIG_COMPLETE notice ends the sync.
     */
    public int StartSyncConfigInfo() {
        if (!BleManager.getInstance().isDeviceConnected()) {
            return ProtocolUtils.DEVICE_NOT_CONNECT;
        }
        for (ProtocolEvt request : CONFIG_REQUESTS) {
            new CallBackSysEvtRunnable(ProtocolEvt.EVT_BASE_REQUEST.toIndex(), request.toIndex(), 0, 0).run();
        }
        return writeSysEvt(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.SYNC_CONFIG_COMPLETE.toIndex(), 0, 0);
    }

    /**
     * @param type   0 sport, 1 sleep, 2 heart rate, 3 blood pressure
     * @param offset items of today already received
     */
    public int SetSyncHealthOffset(int type, int offset) {
        if (type < 0 || type >= healthOffsets.length) {
            return ProtocolError.ERROR.toIndex();
        }
        healthOffsets[type] = Math.max(0, Math.min(offset, 255));
        return ProtocolError.SUCCESS.toIndex();
    }

    /**
     * The four offsets go with the request, one byte each (sport lowest), and are used once.
     */
    public int StartSyncHealthData() {
        int offsets = healthOffsets[0] | healthOffsets[1] << 8 | healthOffsets[2] << 16 | healthOffsets[3] << 24;
        Arrays.fill(healthOffsets, 0);
        isSyncHealth = true;
        return writeSysEvt(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING.toIndex(), offsets, 0);
    }

    public void setIsSyncHealth(boolean isSyncHealth) {
        this.isSyncHealth = isSyncHealth;
    }

    public int startSyncActivityData() {
        syncActivity = true;
        return writeSysEvt(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.SYNC_EVT_ACTIVITY_START_ONCE.toIndex(), 0, 0);
    }

    public int stopSyncActivityData() {
        syncActivity = false;
        return writeSysEvt(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.SYNC_EVT_ACTIVITY_STOP_ONCE.toIndex(), 0, 0);
    }

    public boolean getSyncActivityDataStatus() {
        return syncActivity;
    }

    public int startSyncGpsData() {
        return writeSysEvt(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.SYNC_EVT_GPS_PROCESSING.toIndex(), 0, 0);
    }

    /**
     * The packets are queued in BleManager, which sends them one write at a time.
     */
    public void tranDataSendComplete() {
    }

    /**
     * Alarms collected since the list was cleaned go to the band as one SET_CMD_ALARM command.
     */
    int sendPendingAlarms() {
        StringBuilder json = new StringBuilder("{\"alarms\":[");
        synchronized (pendingAlarms) {
            for (int i = 0; i < pendingAlarms.size(); i++) {
                json.append(i == 0 ? "" : ",").append(pendingAlarms.get(i));
            }
            pendingAlarms.clear();
        }
        json.append("]}");
        return writeJson(json.toString().getBytes(UTF8), ProtocolEvt.SET_CMD_ALARM.toIndex(), 0);
    }

    void cleanPendingAlarms() {
        synchronized (pendingAlarms) {
            pendingAlarms.clear();
        }
    }

    int writeJsonText(String json, ProtocolEvt evt) {
        return writeJson(json.getBytes(UTF8), evt.toIndex(), 0);
    }

    private void onConnected() {
        if (mode != 1) {
            return;
        }
        // Asked after the connect has been reported, like the library's own thread does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new CallBackSysEvtRunnable(ProtocolEvt.EVT_BASE_REQUEST.toIndex(), ProtocolEvt.BIND_CMD_AUTH.toIndex(), 0, 0).run();
            }
        });
    }

    private int writeSysEvt(int evtBase, int evtType, int arg1, int arg2) {
        byte[] packet = new byte[PACKET_LENGTH];
        packet[0] = isHealth(evtType) ? BaseCmdUtil.CMD_HEALTH_SYS_EVT : CMD_SYS_EVT;
        putShort(packet, 2, evtBase);
        putShort(packet, 4, evtType);
        putInt(packet, 6, arg1);
        putInt(packet, 10, arg2);
        return send(packet);
    }

    private int writeJson(byte[] json, int evt, int err) {
        byte cmd = isHealth(evt) ? BaseCmdUtil.CMD_HEALTH_JSON : CMD_JSON;
        byte[] first = new byte[PACKET_LENGTH];
        first[0] = cmd;
        putShort(first, 2, evt);
        putShort(first, 4, json.length);
        first[6] = (byte) err;
        System.arraycopy(json, 0, first, 7, Math.min(json.length, FIRST_JSON_DATA));
        int code = send(first);
        int seq = 1;
        for (int pos = FIRST_JSON_DATA; pos < json.length && code == 0; pos += NEXT_JSON_DATA) {
            byte[] next = new byte[PACKET_LENGTH];
            next[0] = cmd;
            next[1] = (byte) seq++;
            System.arraycopy(json, pos, next, 2, Math.min(json.length - pos, NEXT_JSON_DATA));
            code = send(next);
        }
        return code;
    }

    private int send(byte[] packet) {
        BleManager writer = manager != null ? manager : BleManager.getInstance();
        if (!writer.isDeviceConnected()) {
            return ProtocolUtils.DEVICE_NOT_CONNECT;
        }
        writer.write(packet);
        return ProtocolError.SUCCESS.toIndex();
    }

    private static boolean isHealth(int evt) {
        return HEALTH_COMMANDS.contains(ProtocolEvt.valueOf(evt));
    }

    // ---------------------------------------------------------------- packets from the band

    public void ReceiveDatafromBle(byte[] data) {
        if (data == null || data.length < PACKET_LENGTH || !callBackEnabled) {
            return;
        }
        if (data[0] == CMD_SYS_EVT || data[0] == BaseCmdUtil.CMD_HEALTH_SYS_EVT) {
            receiveSysEvt(getShort(data, 2), getShort(data, 4), getInt(data, 6), getInt(data, 10));
        } else if (data[0] == CMD_JSON || data[0] == BaseCmdUtil.CMD_HEALTH_JSON) {
            receiveJson(data);
        }
    }

    private void receiveSysEvt(int evtBase, int evtType, int error, int value) {
        new CallBackSysEvtRunnable(evtBase, evtType, error, value).run();
        if (evtType == ProtocolEvt.SYNC_CONFIG_COMPLETE.toIndex() && error == 0) {
            // the library's own sync event follows the band's notice
            new CallBackSysEvtRunnable(evtBase, ProtocolEvt.SYNC_EVT_CONFIG_SYNC_COMPLETE.toIndex(), 0, 0).run();
        } else if (evtType == ProtocolEvt.GPS_SYNC_COMPLETE.toIndex()) {
            HealthDataPresenter.getInstance().syncGpsFinish();
        } else if (evtType == ProtocolEvt.SYNC_ACTIVITY_COMPLETE.toIndex()
                || evtType == ProtocolEvt.SYNC_ACTIVITY_TIME_OUT.toIndex()) {
            syncActivity = false;
        }
    }

    private void receiveJson(byte[] data) {
        int seq = data[1] & 0xff;
        if (seq == 0) {
            jsonEvt = getShort(data, 2);
            jsonLength = getShort(data, 4);
            jsonErr = data[6];
            jsonBuffer = new ByteArrayOutputStream();
            jsonBuffer.write(data, 7, Math.min(jsonLength, FIRST_JSON_DATA));
            jsonSeq = 0;
        } else {
            if (jsonBuffer == null || seq != jsonSeq + 1) {
                jsonBuffer = null;
                return;
            }
            jsonBuffer.write(data, 2, Math.min(jsonLength - jsonBuffer.size(), NEXT_JSON_DATA));
            jsonSeq = seq;
        }
        if (jsonBuffer.size() >= jsonLength) {
            byte[] json = jsonBuffer.toByteArray();
            jsonBuffer = null;
            if (jsonEvt == ProtocolEvt.GET_DEVICE_INFO.toIndex() && jsonErr == 0) {
                getDeviceSuccess = true;
            }
            new CallBackJsonRunnable(json, jsonEvt, jsonErr).run();
        }
    }

    public void callBackHealth(byte[] data) {
        if (!BaseCmdUtil.isHealthCmd(data)) {
            return;
        }
        for (ProtocalCallBack callBack : protocalCallBacks) {
            callBack.healthData(data);
        }
    }

    public void callBackMaxHeartRateEarlyWarning() {
        for (ProtocalCallBack callBack : protocalCallBacks) {
            callBack.setMaxHeartRateEarlyWarningReply();
        }
    }

    /**
     * Reply 0x03 0xE1: [2] parameter position, [3] 0 when set.
     */
    public void callBackSetCustomAntLiLostPara(byte[] data) {
        for (ProtocalCallBack callBack : protocalCallBacks) {
            callBack.setCustomAntiLostParaReply(data[2], data[3] == 0);
        }
    }

    /**
     * Reply 0x03 0xE2: [2] 0 when set.
     */
    public void callBackSetCustomAntLiLostSwitch(byte[] data) {
        for (ProtocalCallBack callBack : protocalCallBacks) {
            callBack.setCustomAntiLostSwitchReply(data[2] == 0);
        }
    }

    // ---------------------------------------------------------------- callback registries

    public void setProtocalCallBack(ProtocalCallBack callBack, BleManager manager) {
        this.manager = manager;
        if (callBack != null && !protocalCallBacks.contains(callBack)) {
            protocalCallBacks.add(callBack);
        }
    }

    public CopyOnWriteArrayList<ProtocalCallBack> getProtocalCallBack() {
        return protocalCallBacks;
    }

    public void removeCallBack(ProtocalCallBack callBack) {
        protocalCallBacks.remove(callBack);
    }

    public void clearCallBack() {
        protocalCallBacks.clear();
    }

    public void setCommissionCallBack(CommissionCallBack callBack, BleManager manager) {
        this.manager = manager;
        if (callBack != null && !commissionCallBacks.contains(callBack)) {
            commissionCallBacks.add(callBack);
        }
    }

    public CopyOnWriteArrayList<CommissionCallBack> getCommissionCallBack() {
        return commissionCallBacks;
    }

    public void removeCommissionCallBack(CommissionCallBack callBack) {
        commissionCallBacks.remove(callBack);
    }

    public void clearCommissionCallBack() {
        commissionCallBacks.clear();
    }

    public void setIActivityCallBack(IActivityCallBack callBack) {
        if (callBack != null && !activityCallBacks.contains(callBack)) {
            activityCallBacks.add(callBack);
        }
    }

    public CopyOnWriteArrayList<IActivityCallBack> getIActivityCallBack() {
        return activityCallBacks;
    }

    public void removeIActivityCallBack(IActivityCallBack callBack) {
        activityCallBacks.remove(callBack);
    }

    public void setIBindCodeCallBack(IBindCodeCallBack callBack) {
        bindCodeCallBack = callBack;
    }

    public IBindCodeCallBack getIBindCodeCallBack() {
        return bindCodeCallBack;
    }

    public void removeIBindCodeCallBack() {
        bindCodeCallBack = null;
    }

    public void setISynConfigCallBack(ISynConfigCallBack callBack) {
        synConfigCallBack = callBack;
    }

    public ISynConfigCallBack getISynConfigCallBack() {
        return synConfigCallBack;
    }

    public void setIWatchDialCallBack(IWatchDialCallBack callBack) {
        watchDialCallBack = callBack;
    }

    public IWatchDialCallBack getIWatchDialCallBack() {
        return watchDialCallBack;
    }

    public void removeIWatchDialCallBack() {
        watchDialCallBack = null;
    }

    public void setIShortCutCallBack(IShortCutCallBack callBack) {
        shortCutCallBack = callBack;
    }

    public IShortCutCallBack getIShortCutCallBack() {
        return shortCutCallBack;
    }

    public void removeIShortCutCallBack() {
        shortCutCallBack = null;
    }

    public IGetHidInfoCallback getIGetHidInfoCallback() {
        return getHidInfoCallback;
    }

    // ---------------------------------------------------------------- little-endian helpers

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static int getShort(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
