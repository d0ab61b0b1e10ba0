package com.dallavan.hcn.pub.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Stand-in for a classic Bluetooth serial (RFCOMM) device, test scope, on Robolectric's
 * ShadowBluetoothSocket: the socket the app opens to the device's service record. Each time the app
 * writes to the socket, the device answers with the next of the {@link #answer answers} given, in
 * order (it holds no protocol). Discovery of the device is BleDeviceStandIn.advertise's.
 */
public class SerialDeviceStandIn {

    private final ArrayDeque<byte[]> answers = new ArrayDeque<>();
    private Thread device;

    public SerialDeviceStandIn answer(byte[]... packets) {
        synchronized (answers) {
            for (byte[] packet : packets) {
                answers.add(packet);
            }
        }
        return this;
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
                    while (!isInterrupted() && written.read(buffer) > 0) {
                        byte[] answer;
                        synchronized (answers) {
                            answer = answers.poll();
                        }
                        if (answer != null) {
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
