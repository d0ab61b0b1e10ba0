/*
 * Plays the converter box's end of the classic SPP link inside tests. pumpUntil alternates the
 * app's main looper with serve(). serve drains the bytes the app wrote to the shadow socket and
 * splits them into commands by each code's fixed or length-prefixed parameter size. It records
 * each command and calls answer to write reply packets back. Bytes of an incomplete command wait
 * in pending until more arrive. Tests register characteristics before pumping, then inspect
 * commands and values afterwards.
 */
package com.gallalix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The converter box's side for the tests: it shows in classic discovery (device stand-in), takes the app's
 * commands ([0x5A][command][parameters][xor]) on the SPP socket and answers ([0xA5][length][type][...][xor])
 * for one BLE thermometer near it: its advert, a service 0xfff0 (handles 0x10..0x1f) whose characteristics
 * each have a handle and a value.
 */
final class ConverterBoxFixture {

    /**
     * reversedMac turns this address into the reversed bytes used in the advert report and
     * compared in code-5 commands.
     */
    static final String THERMOMETER = "11:22:33:44:55:66";
    /**
     * The two bytes sent back in every code-7 reply.
     */
    static final byte[] HANDLE = {0x21, 0x00};

    final BleDeviceStandIn box;
    /** The commands the box received: command code, then parameters. */
    final List<byte[]> commands = new ArrayList<>();
    /** Characteristic handle -> value (reads get it, writes set it). */
    final Map<Integer, byte[]> values = new HashMap<>();
    /**
     * Short UUID to handle, filled by characteristic() and looked up by code 9.
     */
    private final Map<Integer, Integer> handles = new HashMap<>();
    private final byte[] advert;
    private InputStream fromApp;
    private OutputStream toApp;
    /**
     * Holds the tail of a command whose bytes have not all arrived, between serve() calls.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    ConverterBoxFixture(byte[] advert) {
        this.advert = advert;
        box = new BleDeviceStandIn("Health Monitor 01", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -45);
    }

    /**
     * Chainable; registering a UUID or handle again replaces the earlier entry.
     */
    ConverterBoxFixture characteristic(int shortUuid, int handle, byte[] value) {
        handles.put(shortUuid, handle);
        values.put(handle, value);
        return this;
    }

    /** Runs the app's main looper and the box until the condition holds. */
    void pumpUntil(Callable<Boolean> condition) throws Exception {
        LorrovelFixture.pumpUntil(() -> {
            serve();
            return condition.call();
        });
    }

    private void serve() throws Exception {
        // The socket is created on the first serve(). Its output sink holds what the app wrote,
        // and its input feeder is what the app will read.
        if (fromApp == null) {
            BluetoothSocket socket = box.device().createRfcommSocketToServiceRecord(UUID.randomUUID());
            fromApp = shadowOf(socket).getOutputStreamSink();
            toApp = shadowOf(socket).getInputStreamFeeder();
        }
        // Reading exactly the available bytes does not block; with nothing available, zero bytes
        // are appended.
        byte[] buffer = new byte[fromApp.available()];
        pending.write(buffer, 0, fromApp.read(buffer, 0, buffer.length));
        byte[] data = pending.toByteArray();
        int start = 0;
        // A frame is marker, code, parameters and xor, so 3 bytes is the smallest; the code sits
        // at start + 1, and the marker and xor bytes are not checked.
        while (data.length - start >= 3) {
            int code = data[start + 1];
            int length = parameterLength(code, data, start + 2);
            // A negative length means the code-11 length byte has not arrived; in either case the
            // loop stops and the rest is kept.
            if (length < 0 || data.length - start < 3 + length) {
                break;
            }
            // The command keeps the code and parameters only. For example, code 5 with 6 bytes
            // takes a 9-byte frame and yields a 7-byte command.
            byte[] command = Arrays.copyOfRange(data, start + 1, start + 2 + length);
            start += 3 + length;
            commands.add(command);
            answer(command);
        }
        // Keeps only the unconsumed tail for the next call.
        pending.reset();
        pending.write(data, start, data.length - start);
    }

    private static int parameterLength(int code, byte[] data, int at) {
        switch (code) {
            case 3: case 4: return 0;
            case 1: case 6: return 2;
            case 5: return 6;
            case 7: case 12: return 5;
            case 8: case 10: return 4;
            case 9: return 8;
            // Code 11 has 5 fixed bytes plus the value length held in the fifth of them: a length
            // byte of 2 gives 7 parameter bytes. It returns -1 until that byte is present.
            case 11: return data.length > at + 4 ? 5 + (data[at + 4] & 0xFF) : -1;
            // Any other code fails the test at once.
            default: throw new AssertionError("unknown command " + code);
        }
    }

    private void answer(byte[] command) throws Exception {
        switch (command[0]) {
            case 3:
                // Code 3 gets an acknowledgement (type 1, echoing the code and 0), then a type-4
                // report for the thermometer, then type 5 with 1.
                send(1, 3, 0);
                // The report has 9 header bytes (reversed address, a 0 byte, a fixed byte and the
                // length 29) followed by the advert. An advert longer than 29 bytes makes
                // arraycopy throw, and a shorter one leaves trailing zeros.
                byte[] report = new byte[9 + 29];
                byte[] mac = reversedMac();
                System.arraycopy(mac, 0, report, 0, 6);
                report[6] = 0;
                report[7] = (byte) -60;
                report[8] = 29;
                System.arraycopy(advert, 0, report, 9, advert.length);
                send(4, report);
                send(5, 1);
                break;
            case 5:
                send(1, 5, 0);
                // Command bytes 1..6 are compared with the reversed address; the type-7 reply has
                // status 0 on a match and 1 otherwise, followed by HANDLE.
                boolean ours = Arrays.equals(Arrays.copyOfRange(command, 1, 7), reversedMac());
                send(7, ours ? 0 : 1, HANDLE[0], HANDLE[1]);
                break;
            case 8:
                // Type-11 reply with the service handle range 0x10..0x1f, low byte first.
                send(11, 0, 0x10, 0x00, 0x1F, 0x00);
                break;
            case 9:
                // command[7] is the low byte and command[8] the high byte of the short UUID: 0xf1,
                // 0xff gives 0xfff1. An unknown UUID gets status 1 and handle 0.
                Integer handle = handles.get((command[8] & 0xFF) << 8 | command[7] & 0xFF);
                send(12, handle == null ? 1 : 0, handle == null ? 0 : handle, 0);
                break;
            case 10:
                send(1, 10, 0);
                // command[3] is the handle's low byte, which must have been registered through
                // characteristic() before a read.
                byte[] value = values.get(command[3] & 0xFF);
                // Read payload: a 0 byte, then the value length, then the value.
                byte[] read = new byte[2 + value.length];
                read[1] = (byte) value.length;
                System.arraycopy(value, 0, read, 2, value.length);
                send(14, read);
                break;
            case 11:
                // Bytes from index 6 on are the written value, stored under the handle in
                // command[3]; it replaces any earlier value and is acknowledged with type 13.
                values.put(command[3] & 0xFF, Arrays.copyOfRange(command, 6, command.length));
                send(13, 0);
                break;
            default:
                break;
        }
    }

    private static byte[] reversedMac() {
        // "11:22:33:44:55:66" becomes {0x66, 0x55, 0x44, 0x33, 0x22, 0x11}.
        String[] parts = THERMOMETER.split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        return mac;
    }

    /**
     * Each int is cast to a byte and keeps only its low 8 bits, so a handle above 255 would be
     * cut.
     */
    private void send(int type, int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(type, bytes);
    }

    /** [0xA5][length of what follows][type][payload][xor of the bytes after the first] */
    private void send(int type, byte[] payload) throws Exception {
        // The packet is 4 bytes longer than the payload. For example, send(13, {0}) gives A5 03 0D
        // 00 0E, since 0x03 ^ 0x0D ^ 0x00 = 0x0E.
        byte[] packet = new byte[payload.length + 4];
        packet[0] = (byte) 0xA5;
        packet[1] = (byte) (payload.length + 2);
        packet[2] = (byte) type;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        byte xor = 0;
        for (int i = 1; i < packet.length - 1; i++) {
            xor ^= packet[i];
        }
        packet[packet.length - 1] = xor;
        // Flushing makes the packet readable by the app straight away.
        toApp.write(packet);
        toApp.flush();
    }
}
