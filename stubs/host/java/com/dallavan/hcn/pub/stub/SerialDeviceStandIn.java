package com.dallavan.hcn.pub.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a classic Bluetooth serial (RFCOMM) device, test scope, on Robolectric's
 * ShadowBluetoothSocket: the socket the app opens to the device's service record. Each time the app
 * writes to the socket, the device answers with the next of the {@link #answer answers} given, in
 * order (it holds no protocol). A device that takes text commands (e.g. the ECG recorder's "S VIEW ALL ON\r\n") is
 * given {@link #answer(String, byte[]...) answers per command} instead: each command the app writes (several may
 * arrive in one read) gets the next answer given for it; another command gets none. Discovery of the
 * device is BleDeviceStandIn.advertise's.
 */
public class SerialDeviceStandIn {

    private final ArrayDeque<byte[]> answers = new ArrayDeque<>();
    private final Map<String, ArrayDeque<byte[]>> commandAnswers = new LinkedHashMap<>();
    private String commands = "";
    private Thread device;

    public SerialDeviceStandIn answer(byte[]... packets) {
        synchronized (answers) {
            for (byte[] packet : packets) {
                answers.add(packet);
            }
        }
        return this;
    }

    /** When the app writes the text command {@code command}, answer the next of {@code packets} (one per command). */
    public SerialDeviceStandIn answer(String command, byte[]... packets) {
        synchronized (answers) {
            ArrayDeque<byte[]> queue = commandAnswers.get(command);
            if (queue == null) {
                queue = new ArrayDeque<>();
                commandAnswers.put(command, queue);
            }
            queue.addAll(Arrays.asList(packets));
        }
        return this;
    }

    /** The answers to the text commands in what the app wrote, taking the commands found off the text kept. */
    private List<byte[]> commandAnswers(String written) {
        List<byte[]> result = new ArrayList<>();
        commands += written;
        while (true) {
            String found = null;
            int at = -1;
            for (String command : commandAnswers.keySet()) {
                int index = commands.indexOf(command);
                if (index >= 0 && (at < 0 || index < at)) {
                    found = command;
                    at = index;
                }
            }
            if (found == null) {
                // keep what may be the start of a command still being written
                commands = commands.contains("\r\n") ? commands.substring(commands.lastIndexOf("\r\n") + 2) : commands;
                break;
            }
            byte[] answer = commandAnswers.get(found).poll();
            if (answer != null) {
                result.add(answer);
            }
            commands = commands.substring(at + found.length());
        }
        return result;
    }

    /** Starts listening on the socket the app gets for this device and service record. */
    public void listen(BluetoothDevice remote, UUID service) throws IOException {
        BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(service);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        final InputStream written = shadow.getOutputStreamSink();
        final OutputStream toApp = shadow.getInputStreamFeeder();
        device = new Thread("SerialDeviceStandIn") {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int n;
                    while (!isInterrupted() && (n = written.read(buffer)) > 0) {
                        List<byte[]> replies = new ArrayList<>();
                        synchronized (answers) {
                            if (!commandAnswers.isEmpty()) {
                                replies.addAll(commandAnswers(new String(buffer, 0, n, StandardCharsets.ISO_8859_1)));
                            } else if (!answers.isEmpty()) {
                                replies.add(answers.poll());
                            }
                        }
                        for (byte[] answer : replies) {
                            toApp.write(answer);
                            toApp.flush();
                        }
                    }
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        };
        device.setDaemon(true);
        device.start();
    }

    public void stop() {
        if (device != null) {
            device.interrupt();
        }
    }
}
