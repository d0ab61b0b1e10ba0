package com.solmeza.multi;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.google.gson.Gson;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The smart band's side for the tests, on the Bluetooth device stand-in. It advertises service 0x0AF0 with a
 * normal and a health channel (write + notify each), reads the packets the app writes (event and JSON packets,
 * in the layout of nativeprotocol.Protocol) and answers each command with what the test's rule for it sends
 * ({@link #on}, {@link #answerJson}), on the channel the command came on; a command without a rule gets the
 * band's plain reply event (EVT_BASE_BLE_REPLY, no error). Call {@link #idle()} after each step: it runs the
 * main looper and lets the band answer until nothing is left.
 */
public final class BandFixture {

    /**
     * These are 16-bit UUIDs (0x0AF0, 0x0AF6, ...) placed in the Bluetooth base UUID.
     */
    public static final UUID SERVICE = UUID.fromString("00000af0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_NORMAL = UUID.fromString("00000af6-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_NORMAL = UUID.fromString("00000af7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_HEALTH = UUID.fromString("00000af1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_HEALTH = UUID.fromString("00000af2-0000-1000-8000-00805f9b34fb");

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final String name;
    public final String address;
    public final BleDeviceStandIn device;
    /** What the band tells of itself (GET_DEVICE_INFO, GET_FUNC_TABLE_USER), set by the tests. */
    public final Map<String, Object> deviceInfo = new LinkedHashMap<String, Object>();
    public final Map<String, Object> functionTable = new LinkedHashMap<String, Object>();
    /** The commands the band received, in order. */
    public final List<ProtocolEvt> commands = new ArrayList<ProtocolEvt>();
    /** The last request of each command: its JSON text, or an event's first argument. */
    public final Map<ProtocolEvt, String> requests = new LinkedHashMap<ProtocolEvt, String>();

    private final Gson gson = new Gson();
    private final Map<ProtocolEvt, Consumer<String>> rules = new LinkedHashMap<ProtocolEvt, Consumer<String>>();
    /**
     * This counts, per write channel, how many written packets process() has already handled, so
     * none is handled twice.
     */
    private final Map<UUID, Integer> read = new LinkedHashMap<UUID, Integer>();
    private final Map<UUID, ByteArrayOutputStream> json = new LinkedHashMap<UUID, ByteArrayOutputStream>();
    /**
     * This holds, per write channel, the JSON message being assembled as {event index, total byte
     * length}.
     */
    private final Map<UUID, int[]> jsonHead = new LinkedHashMap<UUID, int[]>();
    private UUID replyTo = NOTIFY_NORMAL;

    public BandFixture(String name, String address) {
        this.name = name;
        this.address = address;
        byte[] nameBytes = name.getBytes(UTF8);
        // Three advertising structures: flags (3 bytes), the 16-bit service list (4) and the
        // complete local name (2 + name length).
        byte[] record = new byte[3 + 4 + 2 + nameBytes.length];
        // Each structure is length, type, data. Type 1 holds flags 6, type 3 holds the service
        // 0x0AF0 low byte first, and type 9 holds the name.
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, (byte) 0xf0, 0x0a, (byte) (nameBytes.length + 1), 9}, 0, record, 0, 9);
        System.arraycopy(nameBytes, 0, record, 9, nameBytes.length);
        device = new BleDeviceStandIn(name, address, record, -60)
                .characteristic(SERVICE, WRITE_NORMAL, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY_NORMAL, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(SERVICE, WRITE_HEALTH, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY_HEALTH, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** When the app sends {@code command}, the rule gets its request (see {@link #requests}) and sends the answer. */
    public void on(ProtocolEvt command, Consumer<String> rule) {
        rules.put(command, rule);
    }

    /** When the app sends {@code command}, the band answers with {@code body} as JSON of the same event. */
    public void answerJson(ProtocolEvt command, Object body) {
        on(command, request -> sendJson(command, body));
    }

    public void advertise() {
        device.advertise();
    }

    /** Runs the main looper and the band's answers until both are quiet. */
    public void idle() {
        // The loop stops after 100 rounds, so rules that keep answering each other cannot spin
        // forever.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (process() == 0) {
                return;
            }
        }
    }

    /** Handles the packets written since the last call; returns how many. */
    private synchronized int process() {
        return process(WRITE_NORMAL, NOTIFY_NORMAL) + process(WRITE_HEALTH, NOTIFY_HEALTH);
    }

    private int process(UUID write, UUID notify) {
        // This is a copy, because answering can add further writes while the loop runs.
        List<byte[]> writes = new ArrayList<byte[]>(device.writes(write));
        int from = read.containsKey(write) ? read.get(write) : 0;
        read.put(write, writes.size());
        for (int i = from; i < writes.size(); i++) {
            byte[] p = writes.get(i);
            // 0x30/0x31 are event packets and 0x33/0x34 are JSON packets, on the normal and the
            // health channel respectively. An event's type is at byte 4 and its first argument at
            // byte 6.
            if (p[0] == 0x30 || p[0] == 0x31) {
                command(ProtocolEvt.valueOf(getShort(p, 4)), String.valueOf(getInt(p, 6)), notify);
            } else if (p[0] == 0x33 || p[0] == 0x34) {
                jsonPacket(p, write, notify);
            }
        }
        return writes.size() - from;
    }

    private void jsonPacket(byte[] p, UUID write, UUID notify) {
        // Byte 1 is the sequence number. Packet 0 holds the event at byte 2, the total length at
        // byte 4 and up to 13 data bytes from byte 7. Later packets hold up to 18 bytes from byte
        // 2.
        if (p[1] == 0) {
            jsonHead.put(write, new int[]{getShort(p, 2), getShort(p, 4)});
            json.put(write, new ByteArrayOutputStream());
            json.get(write).write(p, 7, Math.min(13, getShort(p, 4)));
        } else {
            // Capping at the remaining length drops the zero padding of the last packet; a 40-byte
            // text arrives as 13 + 18 + 9.
            json.get(write).write(p, 2, Math.min(18, jsonHead.get(write)[1] - json.get(write).size()));
        }
        // The request is handled only once the declared length has been collected.
        if (json.get(write).size() >= jsonHead.get(write)[1]) {
            command(ProtocolEvt.valueOf(jsonHead.get(write)[0]), new String(json.get(write).toByteArray(), UTF8), notify);
        }
    }

    private void command(ProtocolEvt evt, String request, UUID notify) {
        commands.add(evt);
        requests.put(evt, request);
        // Answers sent by the rule (sendJson, notice) go out on this channel.
        replyTo = notify;
        Consumer<String> rule = rules.get(evt);
        if (rule != null) {
            rule.accept(request);
        } else {
            // With no rule, the band gives its plain reply event for the command, with error 0.
            sendEvent(ProtocolEvt.EVT_BASE_BLE_REPLY.toIndex(), evt, 0, 0);
        }
    }

    /** A notice event (EVT_BASE_NOTICE_APP) with its value, on the channel of the command being answered. */
    public void notice(ProtocolEvt type, int value) {
        sendEvent(ProtocolEvt.EVT_BASE_NOTICE_APP.toIndex(), type, 0, value);
    }

    /**
     * Every event packet is 20 bytes: base at 2, type at 4, error at 6 and value at 10, all low
     * byte first.
     */
    private void sendEvent(int base, ProtocolEvt type, int error, int value) {
        byte[] p = new byte[20];
        p[0] = (byte) (NOTIFY_HEALTH.equals(replyTo) ? 0x31 : 0x30);
        putShort(p, 2, base);
        putShort(p, 4, type.toIndex());
        putInt(p, 6, error);
        putInt(p, 10, value);
        device.sendNotification(replyTo, p);
    }

    /** {@code body} as JSON of event {@code evt}, on the channel of the command being answered. */
    public void sendJson(ProtocolEvt evt, Object body) {
        byte[] text = gson.toJson(body).getBytes(UTF8);
        byte cmd = (byte) (NOTIFY_HEALTH.equals(replyTo) ? 0x34 : 0x33);
        byte[] p = new byte[20];
        p[0] = cmd;
        putShort(p, 2, evt.toIndex());
        putShort(p, 4, text.length);
        System.arraycopy(text, 0, p, 7, Math.min(13, text.length));
        device.sendNotification(replyTo, p);
        // Continuation packets carry 18 bytes each after the 13 in the first packet, numbered from
        // 1.
        for (int pos = 13, seq = 1; pos < text.length; pos += 18, seq++) {
            p = new byte[20];
            p[0] = cmd;
            p[1] = (byte) seq;
            System.arraycopy(text, pos, p, 2, Math.min(18, text.length - pos));
            device.sendNotification(replyTo, p);
        }
    }

    /**
     * Keys sit at even positions and values at odd ones; an odd count throws. Insertion order is
     * kept, so Gson writes the keys in the given order.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /**
     * Low byte first; only the low 16 bits of v are kept.
     */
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
        // Masking reads the bytes as unsigned, so 0xff 0xff gives 65535 rather than a negative
        // value.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
