package com.solmeza.multi.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the smart band of the com.solmeza.multi SDK (test scope), on the Bluetooth device
 * stand-in. It advertises service 0x0AF0 with a normal and a health channel (write + notify each),
 * reads the packets the SDK's protocol stand-in writes (event and JSON packets, see
 * nativeprotocol.Protocol) and answers in the same layout: data as JSON, results and notices as
 * events. What it holds (device info, function table, day records, activities, GPS records, blood
 * pressure, logs) is set by the test; the answers are computed from the requests (bind code check,
 * sync offsets, counts, progress). Call {@link #idle()} after each step: it runs the main looper and
 * lets the band answer until nothing is left.
 */
public class BandStandIn {

    public static final UUID SERVICE = UUID.fromString("00000af0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_NORMAL = UUID.fromString("00000af6-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_NORMAL = UUID.fromString("00000af7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_HEALTH = UUID.fromString("00000af1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_HEALTH = UUID.fromString("00000af2-0000-1000-8000-00805f9b34fb");

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int EVT_NOTICE = ProtocolEvt.EVT_BASE_NOTICE_APP.toIndex();
    private static final int EVT_REPLY = ProtocolEvt.EVT_BASE_BLE_REPLY.toIndex();
    /** JSON commands the band answers with JSON; the other commands get an event reply. */
    private static final List<ProtocolEvt> JSON_ANSWERED = Arrays.asList(ProtocolEvt.BIND_CMD_REQUEST,
            ProtocolEvt.BIND_CMD_AUTH, ProtocolEvt.JSON_GET_ACTIVITY_COUNT, ProtocolEvt.SET_CMD_BP_MEASURE,
            ProtocolEvt.SET_CMD_BP_CAL, ProtocolEvt.TRAN_JSON_V3_SYS_LOG);

    public final String name;
    public final String address;
    public final BleDeviceStandIn device;
    private final Gson gson = new Gson();

    // what the band holds (set by the test)
    public Map<String, Object> deviceInfo = new LinkedHashMap<String, Object>();
    public Map<String, Object> functionTable = new LinkedHashMap<String, Object>();
    public Map<String, Object> liveData = new LinkedHashMap<String, Object>();
    public final List<Map<String, Object>> sportDays = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> sleepDays = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> heartRateDays = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> bloodPressureDays = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> gpsRecords = new ArrayList<Map<String, Object>>();
    public Map<String, Object> statLog = new LinkedHashMap<String, Object>();
    public String rebootLog = "";
    /** Bind code the band shows; null: binding needs no code. */
    public int[] authCode;
    /** Pressure the band measures: systolic, diastolic. */
    public int systolic = 120;
    public int diastolic = 80;

    // what the band received and did
    public final Map<ProtocolEvt, String> settings = new LinkedHashMap<ProtocolEvt, String>();
    public final List<ProtocolEvt> commands = new ArrayList<ProtocolEvt>();
    public boolean bound = false;
    public int[] lastHealthOffsets = new int[4];
    private int[] calibration;
    private boolean measuring = false;

    private final Map<UUID, Integer> read = new LinkedHashMap<UUID, Integer>();
    private final Map<UUID, ByteArrayOutputStream> json = new LinkedHashMap<UUID, ByteArrayOutputStream>();
    private final Map<UUID, int[]> jsonHead = new LinkedHashMap<UUID, int[]>();

    public BandStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        byte[] nameBytes = name.getBytes(UTF8);
        byte[] record = new byte[3 + 4 + 2 + nameBytes.length];
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, (byte) 0xf0, 0x0a, (byte) (nameBytes.length + 1), 9}, 0, record, 0, 9);
        System.arraycopy(nameBytes, 0, record, 9, nameBytes.length);
        device = new BleDeviceStandIn(name, address, record, -60)
                .characteristic(SERVICE, WRITE_NORMAL, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY_NORMAL, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(SERVICE, WRITE_HEALTH, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY_HEALTH, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    public void advertise() {
        device.advertise();
    }

    /** Runs the main looper and the band's answers until both are quiet. */
    public void idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (process() == 0) {
                return;
            }
        }
    }

    /** Handles the packets written since the last call; returns how many. */
    public synchronized int process() {
        return process(WRITE_NORMAL, NOTIFY_NORMAL) + process(WRITE_HEALTH, NOTIFY_HEALTH);
    }

    private int process(UUID write, UUID notify) {
        List<byte[]> writes = new ArrayList<byte[]>(device.writes(write));
        int from = read.containsKey(write) ? read.get(write) : 0;
        read.put(write, writes.size());
        for (int i = from; i < writes.size(); i++) {
            packet(writes.get(i), write, notify);
        }
        return writes.size() - from;
    }

    private void packet(byte[] p, UUID write, UUID notify) {
        if (p[0] == 0x30 || p[0] == 0x31) {
            event(getShort(p, 4), getInt(p, 6), notify);
        } else if (p[0] == 0x33 || p[0] == 0x34) {
            jsonPacket(p, write, notify);
        } else if (p[0] == 0x21 && p[1] == 0x10) {
            sendRebootLog(notify);
        }
    }

    private void jsonPacket(byte[] p, UUID write, UUID notify) {
        if (p[1] == 0) {
            jsonHead.put(write, new int[]{getShort(p, 2), getShort(p, 4)});
            json.put(write, new ByteArrayOutputStream());
            json.get(write).write(p, 7, Math.min(13, getShort(p, 4)));
        } else {
            json.get(write).write(p, 2, Math.min(18, jsonHead.get(write)[1] - json.get(write).size()));
        }
        if (json.get(write).size() >= jsonHead.get(write)[1]) {
            command(ProtocolEvt.valueOf(jsonHead.get(write)[0]), new String(json.get(write).toByteArray(), UTF8), notify);
        }
    }

    private void event(int type, int arg, UUID notify) {
        ProtocolEvt evt = ProtocolEvt.valueOf(type);
        commands.add(evt);
        switch (evt) {
            case GET_DEVICE_INFO:
                sendJson(notify, evt, deviceInfo);
                break;
            case GET_FUNC_TABLE_USER:
                sendJson(notify, evt, functionTable);
                break;
            case GET_MAC_ADDR:
                sendJson(notify, evt, map("mac", address));
                break;
            case GET_LIVE_DATA:
                sendJson(notify, evt, liveData);
                break;
            case SYNC_CONFIG_COMPLETE:
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.SYNC_CONFIG_COMPLETE, 0, 0);
                break;
            case SYNC_EVT_HEALTH_PROCESSING:
                syncHealth(arg, notify);
                break;
            case SYNC_EVT_ACTIVITY_START_ONCE:
                for (Map<String, Object> activity : activities) {
                    sendJson(notify, ProtocolEvt.ACTIVITY_SYNC_ONCE_COMPLETE_JSON_NOTEICE, activity);
                }
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.SYNC_ACTIVITY_COMPLETE, 0, 0);
                break;
            case SYNC_EVT_GPS_PROCESSING:
                for (int i = 0; i < gpsRecords.size(); i++) {
                    sendJson(notify, ProtocolEvt.TRAN_JSON_HEALTH_GPS, gpsRecords.get(i));
                    sendEvent(notify, EVT_NOTICE, ProtocolEvt.REPORT_64_PER_COMPLETE, 0, (i + 1) * 100 / gpsRecords.size());
                }
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.GPS_SYNC_COMPLETE, 0, 0);
                break;
            case BIND_CMD_REMOVE:
                bound = false;
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.BIND_DIAL_DONE, 0, 0);
                break;
            case REBOOT_CMD:
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.JSON_REBOOT, 0, 0);
                break;
            default:
                sendEvent(notify, EVT_REPLY, evt, 0, 0);
                break;
        }
    }

    private void command(ProtocolEvt evt, String text, UUID notify) {
        commands.add(evt);
        settings.put(evt, text);
        JsonObject body = text.startsWith("{") ? gson.fromJson(text, JsonObject.class) : new JsonObject();
        switch (evt) {
            case BIND_CMD_REQUEST:
                bound = authCode == null;
                sendJson(notify, evt, map("bind_ret_code", 0, "auth_length", authCode == null ? 0 : authCode.length));
                break;
            case BIND_CMD_AUTH:
                boolean right = authCode != null && Arrays.equals(authCode, gson.fromJson(body.get("auth_code"), int[].class));
                bound = bound || right;
                sendJson(notify, evt, map("auth_ret_code", right ? 0 : 1));
                break;
            case JSON_GET_ACTIVITY_COUNT:
                sendJson(notify, evt, map("count", activities.size(), "gps_count", gpsRecords.size()));
                break;
            case SET_CMD_BP_MEASURE:
                measure(body.get("flag").getAsInt(), notify);
                break;
            case SET_CMD_BP_CAL:
                int flag = body.get("flag").getAsInt();
                if (flag == 1) {
                    calibration = new int[]{body.get("systolic").getAsInt(), body.get("diastolic").getAsInt()};
                }
                sendJson(notify, evt, map("flag", flag, "status", calibration == null ? 1 : 0));
                break;
            case TRAN_JSON_V3_SYS_LOG:
                sendJson(notify, evt, statLog);
                break;
            default:
                sendEvent(notify, EVT_REPLY, evt, 0, 0);
                break;
        }
    }

    /**
     * flag 1 starts a measurement, 2 ends it, 3 reads the result: the band's pressure, moved to the
     * calibration when one was set.
     */
    private void measure(int flag, UUID notify) {
        if (flag == 1) {
            measuring = true;
            sendJson(notify, ProtocolEvt.SET_CMD_BP_MEASURE, map("flag", 1, "status", 1));
        } else if (flag == 2) {
            measuring = false;
            sendJson(notify, ProtocolEvt.SET_CMD_BP_MEASURE, map("flag", 2, "status", 0));
        } else if (measuring) {
            int sys = calibration == null ? systolic : (systolic + calibration[0]) / 2;
            int dia = calibration == null ? diastolic : (diastolic + calibration[1]) / 2;
            sendJson(notify, ProtocolEvt.SET_CMD_BP_MEASURE, map("flag", 3, "status", 0, "systolic", sys, "diastolic", dia));
        } else {
            sendJson(notify, ProtocolEvt.SET_CMD_BP_MEASURE, map("flag", 3, "status", 2));
        }
    }

    /**
     * Sends every day record of each kind; for today's record the items the app already has (the
     * offset of its kind: sport, sleep, heart rate, blood pressure) are left out.
     */
    private void syncHealth(int offsets, UUID notify) {
        for (int i = 0; i < 4; i++) {
            lastHealthOffsets[i] = (offsets >> (8 * i)) & 0xff;
        }
        List<List<Map<String, Object>>> kinds = Arrays.asList(sportDays, sleepDays, heartRateDays, bloodPressureDays);
        ProtocolEvt[] events = {ProtocolEvt.TRAN_JSON_HEALTH_SPORT, ProtocolEvt.TRAN_JSON_HEALTH_SLEEP,
                ProtocolEvt.TRAN_JSON_HEALTH_HR, ProtocolEvt.TRAN_JSON_HEALTH_BP};
        int total = sportDays.size() + sleepDays.size() + heartRateDays.size() + bloodPressureDays.size();
        int sent = 0;
        for (int k = 0; k < 4; k++) {
            for (Map<String, Object> day : kinds.get(k)) {
                Map<String, Object> record = new LinkedHashMap<String, Object>(day);
                Object items = record.get("items");
                if (isToday(record) && items instanceof List && lastHealthOffsets[k] > 0) {
                    List<?> list = (List<?>) items;
                    record.put("items", new ArrayList<Object>(list.subList(Math.min(lastHealthOffsets[k], list.size()), list.size())));
                }
                sendJson(notify, events[k], record);
                sendEvent(notify, EVT_NOTICE, ProtocolEvt.SYNC_HEALTH_PROGRESS, 0, ++sent * 100 / total);
            }
        }
        sendEvent(notify, EVT_NOTICE, ProtocolEvt.SYNC_HEALTH_COMPLETE, 0, 0);
    }

    private static boolean isToday(Map<String, Object> record) {
        Calendar now = Calendar.getInstance();
        return ((Number) record.get("year")).intValue() == now.get(Calendar.YEAR)
                && ((Number) record.get("month")).intValue() == now.get(Calendar.MONTH) + 1
                && ((Number) record.get("day")).intValue() == now.get(Calendar.DAY_OF_MONTH);
    }

    /** Reboot log packets: 0x21 0x10, packets still to come, 17 bytes of text. */
    private void sendRebootLog(UUID notify) {
        byte[] text = rebootLog.getBytes(UTF8);
        int count = Math.max(1, (text.length + 16) / 17);
        for (int i = 0; i < count; i++) {
            byte[] p = new byte[20];
            p[0] = 0x21;
            p[1] = 0x10;
            p[2] = (byte) (count - 1 - i);
            System.arraycopy(text, i * 17, p, 3, Math.min(17, text.length - i * 17));
            device.sendNotification(notify, p);
        }
    }

    public void sendEvent(UUID notify, int base, ProtocolEvt type, int error, int value) {
        byte[] p = new byte[20];
        p[0] = (byte) (NOTIFY_HEALTH.equals(notify) ? 0x31 : 0x30);
        putShort(p, 2, base);
        putShort(p, 4, type.toIndex());
        putInt(p, 6, error);
        putInt(p, 10, value);
        device.sendNotification(notify, p);
    }

    public void sendJson(UUID notify, ProtocolEvt evt, Object body) {
        byte[] text = gson.toJson(body).getBytes(UTF8);
        byte cmd = (byte) (NOTIFY_HEALTH.equals(notify) ? 0x34 : 0x33);
        byte[] p = new byte[20];
        p[0] = cmd;
        putShort(p, 2, evt.toIndex());
        putShort(p, 4, text.length);
        System.arraycopy(text, 0, p, 7, Math.min(13, text.length));
        device.sendNotification(notify, p);
        for (int pos = 13, seq = 1; pos < text.length; pos += 18, seq++) {
            p = new byte[20];
            p[0] = cmd;
            p[1] = (byte) seq;
            System.arraycopy(text, pos, p, 2, Math.min(18, text.length - pos));
            device.sendNotification(notify, p);
        }
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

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
