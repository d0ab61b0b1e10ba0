package com.pelrerex.sdk;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.sleepdot.SleepDotManager;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.reston.RestOnHelper;
import com.pelrerex.sdk.sleepdot.SleepDotHelper;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A sleep monitor's side for the tests, on the device stand-in: it reads the app's frames
 * ([frame type][sequence][message type][length 2][body][sum 2][24 5F 40 2D]) from the RX characteristic and
 * answers each message type by its rule with a response frame (type 3, same sequence) on TX; the SDK's
 * singletons start afresh.
 */
public final class PelrerexFixture {

    /**
     * The monitor as a BLE peripheral: the app writes frames to RX and reads answers as
     * notifications on TX.
     */
    public final BleDeviceStandIn standIn;
    /** The frames the monitor received: "frame type:message type". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The latest body received for each message type. */
    public final Map<Integer, ByteBuffer> bodies = new HashMap<>();
    /**
     * One rule per message type; a later on() for the same type replaces it. A type with no rule
     * is still recorded but never answered.
     */
    private final Map<Integer, Function<ByteBuffer, byte[]>> rules = new HashMap<>();
    /**
     * Collects RX chunks until a whole frame is in, since one frame can arrive over several
     * writes.
     */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /**
     * Index of the next unread RX write. The write list only grows, so each pump reads only the
     * new chunks.
     */
    private int writesRead;

    public PelrerexFixture(String name) throws Exception {
        LorrovelFixture.initBluetooth();
        // Clears every static field whose type is its own class, so each getInstance builds fresh
        // instead of keeping a link from an earlier test.
        for (Class<?> type : new Class<?>[]{SleepDotHelper.class, SleepDotManager.class, BleHelper.class,
                RestOnHelper.class, HeartBreathDeviceManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        standIn = new BleDeviceStandIn(name, LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -60)
                .characteristic(BleHelper.SERVICE_UUID, BleHelper.RX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BleHelper.SERVICE_UUID, BleHelper.TX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** Answers the message type with the body the rule gives for the request body (result code first). */
    public PelrerexFixture on(int msgType, Function<ByteBuffer, byte[]> payload) {
        rules.put(msgType, payload);
        return this;
    }

    /** Runs the app (main looper) and the monitor until the condition holds. */
    public void pumpUntil(Callable<Boolean> condition) throws Exception {
        LorrovelFixture.pumpUntil(() -> {
            List<byte[]> writes = standIn.writes(BleHelper.RX_UUID);
            while (writesRead < writes.size()) {
                byte[] chunk = writes.get(writesRead++);
                frame.write(chunk, 0, chunk.length);
                ByteBuffer data = ByteBuffer.wrap(frame.toByteArray());
                // A frame is whole at 11 framing bytes plus the big-endian body length in bytes
                // 3-4. A 4-byte body gives 15. The sum and trailer are not read.
                if (data.limit() >= 11 && data.limit() == 11 + (data.getShort(3) & 0xFFFF)) {
                    // Reset before answering so the next chunk starts a new frame.
                    frame.reset();
                    int msgType = data.get(2) & 0xFF;
                    byte[] body = new byte[data.getShort(3) & 0xFFFF];
                    data.position(5);
                    data.get(body);
                    received.add(data.get(0) + ":" + msgType);
                    bodies.put(msgType, ByteBuffer.wrap(body));
                    Function<ByteBuffer, byte[]> rule = rules.get(msgType);
                    if (rule != null) {
                        byte[] payload = rule.apply(ByteBuffer.wrap(body));
                        // The answer carries the request's sequence byte so the app can match it.
                        notifyFrame(3, data.get(1), msgType, payload);
                    }
                }
            }
            return condition.call();
        });
    }

    /** Sends a frame the monitor starts itself (frame type 2). */
    public void push(int msgType, byte[] body) {
        // Frames the monitor starts always carry sequence 0.
        notifyFrame(2, (byte) 0, msgType, body);
    }

    private void notifyFrame(int frameType, byte sequence, int msgType, byte[] payload) {
        // 11 bytes = 5 of header, 2 of sum and 4 of trailer.
        ByteBuffer out = ByteBuffer.allocate(payload.length + 11);
        out.put((byte) frameType).put(sequence).put((byte) msgType).putShort((short) payload.length).put(payload);
        int sum = 0;
        // The sum covers the header and body, not the sum or trailer. It is written as its low 16
        // bits, so a 4-byte body 0,87,15,0 after header 3,1,0x40,0,4 sums to 178.
        for (int i = 0; i < out.position(); i++) {
            sum += out.get(i) & 0xFF;
        }
        out.putShort((short) sum).putInt(0x245F402D);
        byte[] all = out.array();
        // Notifications of at most 20 bytes, the payload of the default 23-byte ATT MTU. A 30-byte
        // frame goes as 20 then 10.
        for (int i = 0; i < all.length; i += 20) {
            standIn.sendNotification(BleHelper.TX_UUID, java.util.Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
        }
    }
}
