/*
 * Plays the band's side of a Bluetooth LE link for tests. The constructor resets and
 * re-initialises the app, builds the band's GATT device and registers default answers, and on()
 * adds or replaces answers. pumpUntil drains the app's writes on WRITE, joins the chunks into
 * frames, records each packet in received and replies through notifyFrame on NOTIFY. The frame
 * buffer and writesRead persist across pumpUntil calls, so a frame split over two pumps is still
 * joined. Both answering and notifying first wait for the app's send thread, which keeps requests
 * and replies in step.
 */
package com.garmetor.wristband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.garmetor.wristband.bean.IWristbandUser;
import com.garmetor.wristband.command.CmdPacket;
import com.garmetor.wristband.command.KeyPacket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * The wristband's side for the tests, on the device stand-in: it reads the app's frames
 * ([0xAB][length 2][cmdId][version][key][length 2][payload]) from ff02 and answers, after a short delay as a
 * band does, with the frames each (cmdId, key) rule gives on ff03.
 */
public final class WristbandFixture {

    static final java.util.UUID SERVICE = java.util.UUID.fromString("000001ff-3c17-d293-8e48-14fe2e4da212");
    static final java.util.UUID WRITE = java.util.UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    static final java.util.UUID NOTIFY = java.util.UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    static final java.util.UUID READ = java.util.UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");

    /** Hardware 0102030405060708, firmware 0001; flags: blood pressure and language setting. */
    static final byte[] VERSION = new byte[32];

    static {
        // Bytes 0 to 7 become 1 to 8; every byte not set in this block stays zero.
        for (int i = 0; i < 8; i++) {
            VERSION[i] = (byte) (i + 1);
        }
        VERSION[9] = 1;
        VERSION[31] = 0x24;
    }

    public final BleDeviceStandIn standIn;
    /** The application packets the band received, in order. */
    final List<byte[]> received = new CopyOnWriteArrayList<>();
    /**
     * Keyed "cmdId/key" as on() builds it, e.g. "3/1"; registering the same pair again replaces
     * the earlier answer.
     */
    private final Map<String, Function<byte[], byte[][]>> rules = new HashMap<>();
    /**
     * Holds the bytes of the frame being assembled until its length is reached; it is reset only
     * after a complete frame.
     */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /**
     * Index into standIn.writes(WRITE) of the next write to process, so each write is read once
     * across all pumps.
     */
    private int writesRead;

    public WristbandFixture() throws Exception {
        LorrovelFixture.initBluetooth();
        // Clears the static application field before init, so each fixture starts initialisation
        // from a null field.
        Field application = WristbandApplication.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, null);
        WristbandApplication.init(RuntimeEnvironment.getApplication());
        standIn = new BleDeviceStandIn("HCK11S-01", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -55)
                .characteristic(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(SERVICE, READ, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Default answers: under cmdId 3, request key 1 gets key 2 and key 3 gets key 4, each with
        // payload {0}; (2, 30) gets (2, 31) with config. A test's on() with the same pair
        // overrides them.
        on(3, 1, p -> new byte[][]{packet(3, 2, new byte[]{0})});
        on(3, 3, p -> new byte[][]{packet(3, 4, new byte[]{0})});
        // VERSION extended to 40 bytes, with bytes 32 to 39 zero.
        byte[] config = Arrays.copyOf(VERSION, 40);
        on(2, 30, p -> new byte[][]{packet(2, 31, config)});
    }

    public void on(int cmdId, int key, Function<byte[], byte[][]> answer) {
        rules.put(cmdId + "/" + key, answer);
    }

    /**
     * Returns the packet without the 0xAB header; notifyFrame adds it.
     */
    public static byte[] packet(int cmdId, int key, byte[] payload) {
        return CmdPacket.buildPacket((byte) cmdId, KeyPacket.encode((byte) key, payload));
    }

    /** The payloads of the packets the band received with this command id and key. */
    List<byte[]> payloads(int cmdId, int key) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] p : received) {
            // Packet layout: index 0 is cmdId, 2 is key, 3 and 4 are the length, and the payload
            // starts at 5; e.g. [3, v, 1, 0, 1, 0] yields payload {0}. Each result is a copy.
            if (p[0] == cmdId && p[2] == key) {
                list.add(Arrays.copyOfRange(p, 5, p.length));
            }
        }
        return list;
    }

    void connect() throws Exception {
        WristbandApplication.getDeviceConnector().connectWithBind(standIn.device(), user());
        // Pumping lets the band answer what the app writes while connecting; it returns once
        // isConnect() is true.
        pumpUntil(() -> WristbandApplication.getDeviceConnector().isConnect());
    }

    static IWristbandUser user() {
        return new IWristbandUser() {
            public String wristbandUserId() {
                return "u100";
            }

            public boolean wristbandSex() {
                return true;
            }

            public Date wristbandBirthday() {
                // Uses the deprecated Date(year - 1900, month, day) constructor, read in the
                // default time zone.
                return new Date(90, 0, 1);
            }

            public int wristbandHeight() {
                return 175;
            }

            public int wristbandWeight() {
                return 70;
            }

            public boolean wristbandWearLeft() {
                return true;
            }

            public int wristbandDiastolicPressure() {
                return 80;
            }

            public int wristbandSystolicPressure() {
                return 120;
            }
        };
    }

    /** Runs the app (main looper) and the band until the condition holds. */
    public void pumpUntil(final Callable<Boolean> condition) throws Exception {
        LorrovelFixture.pumpUntil(() -> {
            List<byte[]> writes = standIn.writes(WRITE);
            while (writesRead < writes.size()) {
                byte[] chunk = writes.get(writesRead++);
                frame.write(chunk, 0, chunk.length);
                byte[] data = frame.toByteArray();
                // Complete once the buffer holds the 3-byte header plus the big-endian length it
                // names: header AB 00 1C needs 31 bytes, so with 20-byte writes it completes on
                // the second chunk.
                if (data.length >= 3 && data.length >= 3 + ((data[1] & 0xFF) << 8 | data[2] & 0xFF)) {
                    frame.reset();
                    byte[] packet = Arrays.copyOfRange(data, 3, data.length);
                    received.add(packet);
                    // The key joins the signed byte values the same way on() joins its ints.
                    Function<byte[], byte[][]> rule = rules.get(packet[0] + "/" + packet[2]);
                    if (rule != null) {
                        // Replies go out only after the app's send thread has finished with the
                        // request, so a reply cannot overtake the app flagging its packet as sent.
                        awaitSendThread();
                        // The rule sees only the payload and may return several packets; each is
                        // notified in order.
                        for (byte[] answer : rule.apply(Arrays.copyOfRange(packet, 5, packet.length))) {
                            notifyFrame(answer);
                        }
                    }
                }
            }
            // The condition is checked after every pending write has been handled on this turn.
            return condition.call();
        });
    }

    private void notifyFrame(byte[] packet) throws Exception {
        // E.g. a 25-byte packet becomes 28 bytes, AB 00 19 followed by the packet, notified as
        // chunks of 20 and 8.
        byte[] data = new byte[packet.length + 3];
        data[0] = (byte) 0xAB;
        data[1] = (byte) (packet.length >> 8);
        data[2] = (byte) packet.length;
        System.arraycopy(packet, 0, data, 3, packet.length);
        for (int i = 0; i < data.length; i += 20) {
            standIn.sendNotification(NOTIFY, Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }
        // Waits again so the app has handled the notification before the next write is read.
        awaitSendThread();
    }

    /**
     * Waits until the app's send thread has handled all it was handed (a written packet is flagged as sent): a mark
     * posted behind them has run. The main looper keeps running meanwhile, since a write waits for its callback.
     */
    private static void awaitSendThread() throws Exception {
        // Reaches the Handler through the commander field and its "connector" field; the cast
        // requires the connector to be a WristbandDevice.
        Object link = ReflectionHelpers.getField(((WristbandDevice) WristbandApplication.getDeviceConnector()).commander, "connector");
        AtomicBoolean handled = new AtomicBoolean();
        // A Handler runs posted messages in order, so once the marker runs, everything queued
        // before it has run too.
        ReflectionHelpers.<Handler>getField(link, "sendHandler").post(() -> handled.set(true));
        LorrovelFixture.pumpUntil(handled::get);
    }
}
